/*
 * Lists the device's MediaStore images whose display name starts with "PT_", newest first by date
 * taken, groups them into sections by the calendar day of each file's last-modified time, and
 * shows them in a sticky-header grid. Loading goes through getImageList once write-storage
 * permission is held, either at creation or after the permission result. Touches on the grid are
 * fed to a gesture detector: a long press starts a contextual action mode and selects an item,
 * later taps toggle items, and the delete action removes the selected images from MediaStore and
 * reloads. Adapter positions are mapped back to (section, item) pairs by walking all_file_nested,
 * so that list and the adapter must describe the same layout.
 */
package com.MelbeZa.PosterPhotoMaker.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Adapters.MyAlbum_stickyHeader_Adapter;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.Service_call.Constent_ServiceCall_Module;
import com.MelbeZa.PosterPhotoMaker.StickyHeader.StickyHeaderGridLayoutManager;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.MelbeZa.PosterPhotoMaker.Utilize.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCreationActivity extends AppCompatActivity implements RecyclerView.OnItemTouchListener, View.OnClickListener {

    String TAG = this.getClass().getName();
    Utils util;
    public LinearLayout ln_no_data_found;
    public RecyclerView rv_myalbum;
    Button btn_no_data_create_b;
    File all_b_path;
    /**
     * Flat list of matching files in query order; it is created once in Declaration and cleared
     * and refilled on every reload.
     */
    ArrayList<File> all_file;
    /**
     * One inner list per day, in the same order as all_file. It is rebuilt on each load, handed to
     * the adapter and read by GetSectionAndItem to decode positions.
     */
    ArrayList<ArrayList<File>> all_file_nested;
    MyAlbum_stickyHeader_Adapter recyclerAdapter;
    /**
     * Non-null only while selection mode is active. It is set on a long press and cleared in
     * onDestroyActionMode, and the tap and long-press handlers branch on it.
     */
    ActionMode actionMode;
    GestureDetectorCompat gestureDetector;
    private StickyHeaderGridLayoutManager mLayoutManager;

    /**
     * Static column count chosen from the orientation in Declaration and passed to both the layout
     * manager and the adapter.
     */
    public static int SPAN_SIZE;
    /**
     * Drives the contextual delete bar. The shared flag Constant.isItemSelected is true exactly
     * while this mode is open: it is set on create and reset on destroy.
     */
    ActionMode.Callback mCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            Constant.isItemSelected = true;
            MenuInflater inflater = mode.getMenuInflater();

            inflater.inflate(R.menu.delete_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.dm_delete) {
                DisplayDeleteDialog();
            }
            // Returning false leaves the mode open after the dialog is shown; the dialog's
            // positive button finishes it.
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing here means the next mode starts with nothing selected. Nulling actionMode
            // makes taps inert again and lets the next long press start a new mode.
            recyclerAdapter.clearSelections();
            Constant.isItemSelected = false;
            actionMode = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Declaration must run first because Initialization may call getImageList, which uses
        // all_file, rv_myalbum and ln_no_data_found assigned there.
        Declaration();
        Initialization();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void Declaration() {
        ln_no_data_found = findViewById(R.id.ln_no_data_found);
        btn_no_data_create_b = findViewById(R.id.btn_no_data_create_b);
        rv_myalbum = findViewById(R.id.rv_myalbum);
        rv_myalbum.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(MyCreationActivity.this, new RecyclerViewDemoOnGestureListener());
        all_file = new ArrayList<>();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SPAN_SIZE = Constent_ServiceCall_Module.PORTRAIT_COLUMNS;
        } else {
            SPAN_SIZE = Constent_ServiceCall_Module.LANDSCAPE_COLUMNS;
        }

        mLayoutManager = new StickyHeaderGridLayoutManager(SPAN_SIZE);
        rv_myalbum.setLayoutManager(mLayoutManager);

        util = new Utils(this);
        ActionBar actionBar = getSupportActionBar();
        util.setActionBar(actionBar, getResources().getString(R.string.hed_myCreation));
    }


    public void Initialization() {

        // Request code 20 is matched in onRequestPermissionsResult. Until the permission is
        // granted nothing is loaded, and both views keep their layout visibility.
        if (ActivityCompat.checkSelfPermission(MyCreationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MyCreationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
        } else {
            getImageList();
        }

        btn_no_data_create_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-state button only closes this screen.
                finish();
            }
        });
    }


    public void getImageList() {


        try {
            all_file_nested = new ArrayList<>();
            // Clearing prevents a reload, such as the one after a delete, from appending
            // duplicates.
            if (all_file.size() != 0) {
                all_file.clear();
            }

            // Newest first matters because the grouping below only merges adjacent files, so a day
            // whose files are not adjacent in this order yields more than one section.
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

            Cursor cursor = getContentResolver().query(uri, projection, null, null, orderBy);
            // On a fresh cursor, moveToNext moves to the first row; an empty result skips the loop
            // and falls through to the empty state.
            if (cursor != null && cursor.moveToNext()) {


                do {
                    // The per-row try skips a row that fails to read, such as one with a null name
                    // where startsWith throws, instead of aborting the whole scan.
                    try {
                        int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int displayNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);


                        String path = cursor.getString(dataColumnIndex);
                        String name = cursor.getString(displayNameColumnIndex);

                        if (name.startsWith("PT_")) {
                            all_file.add(new File(path));
                        }

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Example: files A and B modified on the same day, then C from an earlier day. j=0
            // starts group [A]; j=1 matches A's day and is appended; j=2 differs, so [A,B] is
            // stored and [C] started; j=2 is also the last index, so [C] is stored. Result:
            // [[A,B],[C]].
            if (all_file.size() > 0) {
                rv_myalbum.setVisibility(View.VISIBLE);
                ln_no_data_found.setVisibility(View.GONE);
                ArrayList<File> nested_file = new ArrayList<File>();
                for (int j = 0; j < all_file.size(); j++) {
                    if (j == 0) {
                        nested_file.add(all_file.get(j));

                    } else {
                        // Each file is compared with the first file of the open group, formatted
                        // as dd/MM/yyyy, so the time of day is ignored.
                        Date file_date = new Date(nested_file.get(0).lastModified());
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        if (sdf.format(file_date).equals(sdf.format(new Date(all_file.get(j).lastModified())))) {
                            nested_file.add(all_file.get(j));
                        } else {
                            all_file_nested.add(nested_file);
                            nested_file = new ArrayList<>();
                            nested_file.add(all_file.get(j));
                        }
                    }

                    // Flushes the open group on the last index; a single file gives [[file]]
                    // because j=0 is both first and last.
                    if (j + 1 == all_file.size()) {
                        all_file_nested.add(nested_file);
                    }
                }
                recyclerAdapter = new MyAlbum_stickyHeader_Adapter(this, all_file_nested, SPAN_SIZE);
                rv_myalbum.setAdapter(recyclerAdapter);
            } else {
                rv_myalbum.setVisibility(View.GONE);
                ln_no_data_found.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rv_myalbum.setVisibility(View.GONE);
            ln_no_data_found.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.ln_adpter_helper) {
                // This is the adapter position, which counts section headers, so it goes through
                // GetSectionAndItem before reaching the adapter.
                int position = rv_myalbum.getChildPosition(view);
                if (actionMode != null) {
                    myToggleSelection(position);
                    // Deselecting the last item ends the mode, which clears selections through
                    // onDestroyActionMode.
                    if (recyclerAdapter.getSelectedItemCount() == 0) {
                        actionMode.finish();
                    }
                    return;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant loads the list. A refusal that still allows asking again shows a snackbar that can
        // retry with the same code 20. Otherwise a snackbar points to the app settings.
        if (requestCode == 20) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageList();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Utils.showPermissionRationaleSnackBar(MyCreationActivity.this, 20,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getResources().getString(R.string.permission_require));
            } else {
                Utils.permissionSettingSnackBar(MyCreationActivity.this, getResources().getString(R.string.permission_intent_setting));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return with request code 10, the permission is requested again if still missing;
        // otherwise MainActivity is opened with the KEY_POSTER action and this screen closes.
        if (requestCode == 10) {
            if (ActivityCompat.checkSelfPermission(MyCreationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //not granted
                ActivityCompat.requestPermissions(MyCreationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        20);
            } else {
                startActivity(new Intent(MyCreationActivity.this, MainActivity.class).putExtra(Constant.KEY_INTENT_ACTION, Constant.KEY_POSTER));
                finish();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        // Every intercepted event goes to the gesture detector. Returning false keeps normal
        // scrolling and child touch handling.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = rv_myalbum.findChildViewUnder(e.getX(), e.getY());
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = rv_myalbum.findChildViewUnder(e.getX(), e.getY());
            // A long press during selection is ignored so a second mode is never started on top of
            // the first.
            if (actionMode != null) {
                return;
            }
            if (view != null) {
                // The mode is started before toggling because myToggleSelection writes the count
                // into actionMode's title.
                actionMode = startActionMode(mCallback);
                int position = rv_myalbum.getChildPosition(view);
                myToggleSelection(position);
            }
            super.onLongPress(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, not only Up.
        return true;
    }

    private void DisplayDeleteDialog() {
        // The selection is read once, when the dialog is built; the positive button acts on this
        // list.
        final List<File> selected_list = recyclerAdapter.GetSelectedItem();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.delete_confirmation));
        alertDialog.setPositiveButton("delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            final String[] projection = {MediaStore.Images.Media._ID};
                            long id;
                            Cursor cursor = null;

                            if (selected_list != null && selected_list.size() > 0) {
                                for (int i = 0; i < selected_list.size(); i++) {
                                    if (!selected_list.get(i).getAbsolutePath().equals("")) {
                                        String file_path = new File(selected_list.get(i).getAbsolutePath()).getAbsolutePath();
                                        final String[] selectionArgs = {file_path};
                                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                        // Looks up the MediaStore row whose DATA column equals the
                                        // file path to get its _ID, because deletion goes through
                                        // the content Uri built from that id.
                                        cursor = getContentResolver().query(uri, projection, MediaStore.Images.Media.DATA + " = ?", selectionArgs, null);
                                    }
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                                        id = cursor.getLong(columnIndex);
                                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                        getContentResolver().delete(deleteUri, null, null);
                                        // The list is reloaded after each successful delete, which
                                        // rebuilds the grid and adapter every time.
                                        getImageList();

                                    }
                                    cursor.close();
                                }
                            }

                            try {

                                // Finishing the mode clears selections and the shared flag through
                                // onDestroyActionMode; the toast is shown once for the whole
                                // batch.
                                actionMode.finish();
                                Toast.makeText(MyCreationActivity.this, "delete successfully", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Walks the sections as one header slot followed by their items. Example with section sizes
     * [2,1]: position 0 is header 0, 1 gives "0,0", 2 gives "0,1", 3 is header 1, and 4 gives
     * "1,0". Header positions never match and return ",".
     */
    private String GetSectionAndItem(int position) {
        int count = 0;
        for (int i = 0; i < all_file_nested.size(); i++) {
            count++;
            for (int j = 0; j < all_file_nested.get(i).size(); j++) {
                if (count == position) {
                    return String.valueOf(i) + "," + String.valueOf(j);
                }
                count++;
            }
        }
        return "" + "," + "";
    }

    private void myToggleSelection(int position) {
        try {
            // For a header position, parsing the "," result throws, and the catch below makes
            // header taps toggle nothing.
            String[] header_file = GetSectionAndItem(position).split(",");
            int section = Integer.parseInt(header_file[0]);
            int file = Integer.parseInt(header_file[1]);
            recyclerAdapter.toggleSelection(section, file, position);

            // The title shows the running count in white, for example "3 Selected".
            actionMode.setTitle(Html.fromHtml("<font color=\"#ffffff\">" + recyclerAdapter.getSelectedItemCount() + " Selected</font>"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
