/*
 * Holds app-wide service constants and a few static helpers: a date stamp, a connectivity check,
 * recursive delete, screen width and two permission snackbars. Static initialization loads
 * "native-lib" first, and then the string fields below are filled by calling its native functions,
 * so that load must come before any of them. Other classes read these fields directly; for
 * example, EmailRequest reads sender, password and recipient from here, and IpServiceCallTask
 * reads GET_IP.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.MelbeZa.PosterPhotoMaker.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Constent_ServiceCall_Module {

    static {
        // Java runs static initializers in textual order, so this block loads the library before
        // the field initializers below call the native functions. A field moved above this block
        // would call into a library that is not yet loaded and fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }


    /**
     * Each of these native functions is implemented in native-lib and is called once, at class
     * initialization, to fill a public static field below.
     */
    public static native String GetIp();

    public static native String GetSender();

    public static native String GetRecipiant();

    public static native String GetPass();

    public static native String AddLogRecordDetail();

    public static native String version();

    public static native String user();

    public static native String more();

    public static native String more_Icon();

    /**
     * Each value is computed once, when the class is initialized. Later reads see this cached
     * string, not a fresh native call, and since the fields are not final, any class can reassign
     * them.
     */
    public static String ADD_LOG_RECORD_DETAIL = AddLogRecordDetail();
    public static String GET_IP = GetIp();
    public static String SENDER_EMAIL = GetSender();
    public static String RECIPEANT_EMAIL = GetRecipiant();
    public static String PASSWORD = GetPass();
    public static String EMAIL_SUBJECT_ERROR = "ERROR:APP - ";

    public static String get_user_details_url = user();
    public static String get_version_update_url = version();
    public static String get_more_app_url = more();
    public static String get_more_apps_icon_url = more_Icon();
    /**
     * IpServiceCallTask compares this string exactly against "GET" and "POST" to pick the request
     * type.
     */
    public static String GET_METHOD = "GET";

    /**
     * These labels are passed to ServiceCall_Asynktask and handed back unchanged in
     * OnTaskComplete, so one delegate can tell which call a reply belongs to.
     */
    public static String KEY_SERVICE_TYPE_USER = "User Detail";
    public static String KEY_SERVICE_TYPE_VERSION = "Version Code";
    public static String KEY_SERVICE_MORE_APP = "More Apps";

    public static int more_app_service_call_LIMIT = 20;

    public static final String moreApp_icon_Folder_Name = ".more_app_pixLabText";
    /**
     * Built once at class initialization from the external storage root. For example, a root of
     * /storage/emulated/0 gives /storage/emulated/0/.more_app_pixLabText/, with a trailing slash
     * so file names can be appended directly.
     */
    public static final String more_app_icon_folder_path = Environment.getExternalStorageDirectory() + "/" + moreApp_icon_Folder_Name + "/";

    public static int REQUEST_STORAGE_MORE_APP = 10;
    /**
     * Passed to startActivityForResult in permissionSettingSnackBar_module, so the activity's
     * onActivityResult can recognize the return from the settings screen.
     */
    public static int REQUEST_SETTING = 20;

    public static final int PORTRAIT_COLUMNS = 4;
    public static final int LANDSCAPE_COLUMNS = 6;


    /**
     * Uses the 12-hour hour field hh with no AM/PM marker, so a time of 14:05:09 is printed as
     * 02:05:09 after the date.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.getDefault());
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns false when there is no active network at all, because getActiveNetworkInfo then
     * gives null. It returns true only when an active network exists and reports itself connected.
     */
    public static boolean isConnectingToInternet(Context mContext) {

        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Deletes depth-first so each directory is emptied before its own delete. Returns false for
     * null, for a directory that cannot be listed, or as soon as a child returns false. A plain
     * file is deleted directly, and true is returned once delete has been called.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        if (dir != null) {
            dir.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns only the x value in pixels; the y value is filled on the fallback path but is not
     * used.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();

        // Fall back on platforms without Display.getSize
        try {
            display.getSize(screenSize);
        } catch (java.lang.NoSuchMethodError ignore) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }

        return screenSize.x;
    }


    /**
     * Shows a snackbar with no timeout on the activity's content view. Its OK action requests the
     * given permissions with REQUEST_CODE, and the outcome then arrives in the activity's
     * onRequestPermissionsResult under that same code.
     */
    public static void showPermissionRationaleSnackBar_module(final Activity activity, final int REQUEST_CODE, final String[] permission, String message) {
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE);
            }
        });

        View sbView = snackbar.getView();
        // Restyles the Material snackbar's own message view, which changes only this snackbar
        // instance.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(activity.getResources().getColor(R.color.white));
        textView.setTypeface(Typeface.SERIF);
        snackbar.show();
    }


    /**
     * Works like the rationale snackbar, but its Go action opens this app's page in the system
     * settings, where permissions can be changed by hand; the return is tagged with
     * REQUEST_SETTING.
     */
    public static void permissionSettingSnackBar_module(final Activity activity, String message) {
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.SERIF);
        snackbar.setAction("Go", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts yields a URI such as package:com.example.app, which points the
                // details screen at this app.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, REQUEST_SETTING);
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();

    }


}
