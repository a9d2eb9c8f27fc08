/*
 * Manages a SQLite database with one table, More_Apps, that stores app entries keyed by
 * Assignapp_ID. Callers insert MoreAppsModel rows one at a time, read them all back by column
 * position, count them, test whether an id exists, or clear the table. CheckUpgraddataBase
 * compares the live schema with the parallel arrays Tablename_array, Create_Table_Array,
 * All_Table_Column_Array and All_Table_DataType_Array, then creates any missing table or adds any
 * missing column, so those arrays must stay index-aligned. Each method opens the database through
 * getReadableDatabase or getWritableDatabase, but only add_MoreApp_Detail closes it.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;

import java.util.ArrayList;
import java.util.Arrays;

public class DB_PosterPixLabText extends SQLiteOpenHelper {

    private static final String TAG = "DB_PosterPixLabText";

    private static final String DATABASE_NAME = "PosterPixLabText.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Each type suffix starts with a space so it can be joined straight after a column name; for
     * example, "App_Name" + KEY_TEXT gives "App_Name TEXT".
     */
    private static final String KEY_TEXT = " TEXT";
    private static final String KEY_REAL = " REAL";
    private static final String KEY_INT = " INTEGER";
    private static final String KEY_NUMERIC = " NUMERIC";
    private static final String KEY_BLOB = " BLOB";


    //MORE APP TABLE
    private static final String TABLE_NAME_MORE_APP = "More_Apps";
    private static final String M_ASSIGN_ID = "Assignapp_ID";
    private static final String M_ASSIGN_PACKAGE = "Assignapp_Package";
    private static final String M_APP_NAME = "App_Name";
    private static final String M_APP_ICON = "App_Icon";
    private static final String M_DESCRIPTION = "Description";

    /**
     * Expands to CREATE TABLE IF NOT EXISTS More_Apps(Assignapp_ID TEXT primary key,
     * Assignapp_Package TEXT, App_Name TEXT, App_Icon TEXT, Description TEXT);. The IF NOT EXISTS
     * clause lets Add_new_Table reuse this statement without failing on a table that is already
     * there.
     */
    String Table_More_App_str_query = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MORE_APP + "(" +
            M_ASSIGN_ID + KEY_TEXT + " primary key, " +
            M_ASSIGN_PACKAGE + KEY_TEXT + ", " +
            M_APP_NAME + KEY_TEXT + ", " +
            M_APP_ICON + KEY_TEXT + ", " +
            M_DESCRIPTION + KEY_TEXT + ")" + ";";


    /**
     * In both 2D arrays the outer index is a table's position in Tablename_array and the inner
     * index is a column. The datatype array must have the same shape, because Add_new_Column pairs
     * name [i][j] with type [i][j].
     */
    String[] More_app_table_column_array = new String[]{M_ASSIGN_ID, M_ASSIGN_PACKAGE, M_APP_NAME, M_APP_ICON, M_DESCRIPTION};
    String[][] All_Table_Column_Array = {More_app_table_column_array};

    String[] More_App_Datatype = new String[]{KEY_TEXT, KEY_TEXT, KEY_TEXT, KEY_TEXT, KEY_TEXT};
    String[][] All_Table_DataType_Array = {More_App_Datatype};


    /**
     * Kept in the same order as Create_Table_Array, since Add_new_Table runs Create_Table_Array[i]
     * when Tablename_array[i] is missing.
     */
    String[] Tablename_array = new String[]
            {TABLE_NAME_MORE_APP
            };

    String[] Create_Table_Array = new String[]{
            Table_More_App_str_query
    };

    public DB_PosterPixLabText(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Table_More_App_str_query);
    }

    /**
     * Runs when DATABASE_VERSION is raised above the stored version. It drops the table with all
     * its rows and recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MORE_APP);
        onCreate(db);
    }


    /**
     * This is a plain insert. Because Assignapp_ID is the primary key, a duplicate id makes
     * SQLiteDatabase.insert log the error and return -1 instead of throwing, so the existing row
     * is kept. check_M_ID_Available can be used beforehand to test for the id.
     */
    public void add_MoreApp_Detail(MoreAppsModel m_model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_ASSIGN_ID, m_model.getAssignAppID());
        values.put(M_ASSIGN_PACKAGE, m_model.getAssignAppPackage());
        values.put(M_APP_NAME, m_model.getAssignAppName());
        values.put(M_APP_ICON, m_model.getAssignAppIcon());
        values.put(M_DESCRIPTION, m_model.getAssignAppDescription());

        db.insert(TABLE_NAME_MORE_APP, null, values);
        // Closes the helper's database; the next getReadableDatabase or getWritableDatabase call
        // reopens it.
        db.close();
    }


    /**
     * Reads every row with SELECT * and maps columns by position 0 to 4, in the order of the
     * CREATE statement. Add_new_Column appends any new column after existing ones, so these
     * positions still hold. An empty table gives an empty list.
     */
    public ArrayList<MoreAppsModel> getAll_moreApp_Detail() {
        ArrayList<MoreAppsModel> mArray_list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_NAME_MORE_APP;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                MoreAppsModel model = new MoreAppsModel();
                model.setAssignAppID(cursor.getString(0));
                model.setAssignAppPackage(cursor.getString(1));
                model.setAssignAppName(cursor.getString(2));
                model.setAssignAppIcon(cursor.getString(3));
                model.setAssignAppDescription(cursor.getString(4));

                mArray_list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mArray_list;
    }


    public void Delete_moreapp_table_Data() {
        // Removes every row but keeps the table itself. getReadableDatabase normally returns the
        // same writable database, so the DELETE can run.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_MORE_APP);
    }


    /**
     * Returns true only when a row matches the id and App_Name of the last matching row is not the
     * empty string; the primary key allows at most one match. A null id is bound as the text
     * "null".
     */
    public boolean check_M_ID_Available(String id) {
        boolean present = false;

        String selectQuery = "select * from " + TABLE_NAME_MORE_APP + " where " + M_ASSIGN_ID + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        String data = "";
        if (cursor.moveToFirst()) {
            do {
                data = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (!data.equals("")) {
            present = true;
        }

        return present;
    }


    /**
     * Counts rows by selecting just the id column and taking the cursor's row count.
     */
    public int count_moreApp_row() {
        String selectQuery = "SELECT " + M_ASSIGN_ID + " FROM " + TABLE_NAME_MORE_APP;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Order matters here: tables are created first so that Add_new_Column can query every table in
     * Tablename_array, because querying a missing table would throw.
     */
    public void CheckUpgraddataBase() {
        Add_new_Table();
        Add_new_Column();
    }

    public void Add_new_Table() {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<String> tables = new ArrayList<>();
        // Lists the tables from sqlite_master, skipping android_metadata, which Android creates
        // itself.
        Cursor cTables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cTables.moveToNext()) {
            String currentTable = cTables.getString(0);
            if (!currentTable.equals("android_metadata")) {
                tables.add(currentTable);
            }

        }
        cTables.close();


        for (int i = 0; i < Tablename_array.length; i++) {
            String tname = Tablename_array[i];

            if (!tables.contains(tname)) {
                db.execSQL(Create_Table_Array[i]);
            }
        }
    }

    public void Add_new_Column() {
        SQLiteDatabase db = getReadableDatabase();

        for (int i = 0; i < All_Table_Column_Array.length; i++) {
            // A query with all arguments null selects the whole table, but it is used only to read
            // the column names, and the cursor is closed right away.
            Cursor dbCursor = db.query(Tablename_array[i], null, null, null, null, null, null);
            String[] columnNames = dbCursor.getColumnNames();
            dbCursor.close();
            for (int j = 0; j < All_Table_Column_Array[i].length; j++) {
                if (Arrays.asList(columnNames).contains(All_Table_Column_Array[i][j])) {
                    Log.d("tag", "checkData:  present");
                } else {
                    // For example, if Description were missing, this would run ALTER TABLE
                    // More_Apps ADD COLUMN Description TEXT. SQLite places the new column after
                    // the existing ones.
                    db.execSQL("ALTER TABLE " + Tablename_array[i] + " ADD COLUMN " + All_Table_Column_Array[i][j] + All_Table_DataType_Array[i][j]);
                }
            }
        }
    }


}
