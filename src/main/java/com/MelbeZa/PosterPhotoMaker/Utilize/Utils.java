package com.MelbeZa.PosterPhotoMaker.Utilize;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.MelbeZa.PosterPhotoMaker.BuildConfig;
import com.MelbeZa.PosterPhotoMaker.ModelClass.RequestParameter;
import com.MelbeZa.PosterPhotoMaker.Service_call.Constent_ServiceCall_Module;
import com.MelbeZa.PosterPhotoMaker.Service_call.SendEmailTask;

import java.util.ArrayList;

/**
 * Connection checks, runtime-permission prompts, the action-bar title and the error mail shared
 * by the screens. The context may be an Activity or the application context.
 */
public class Utils {

    Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return Constent_ServiceCall_Module.isConnectingToInternet(context);
    }

    /**
     * Same check as isConnectingToInternet, under the name the application and Home use.
     */
    public boolean isInternetConnection() {
        return isConnectingToInternet();
    }

    /**
     * The error text followed by the app's package and version and the device, as sent in the
     * error mail.
     */
    public StringBuilder GetFullStringWithPackage(Context context, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append(error).append("\n\n");
        sb.append("Package: ").append(context.getPackageName()).append("\n");
        sb.append("App Version: ").append(BuildConfig.VERSION_CODE).append("\n");
        sb.append("Device: ").append(Build.BRAND).append(", Model: ").append(Build.MODEL).append("\n");
        sb.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
        return sb;
    }

    /**
     * Mails a failure in a server reply. The send runs in the background (SendEmailTask starts
     * itself), so this must be called on the main thread, as onPostExecute does.
     */
    public void SendErrorMail(String ip, String error, String where, RequestParameter request) {
        StringBuilder message = new StringBuilder();
        message.append("Where: ").append(where).append("\n");
        message.append("IP: ").append(ip).append("\n");
        message.append("URL: ").append(request.getReqUrl()).append("\n");
        message.append("Response code: ").append(request.getResponseCode()).append("\n");
        message.append(error);
        new SendEmailTask(Constent_ServiceCall_Module.EMAIL_SUBJECT_ERROR + BuildConfig.VERSION_CODE + " " + context.getPackageName(),
                GetFullStringWithPackage(context, message.toString()).toString());
    }

    public void setActionBar(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * True when the permission is already held. Otherwise it shows the rationale snackbar, or
     * asks for the permission directly, and the answer comes back to the activity's
     * onRequestPermissionsResult under reqCode.
     */
    public static boolean myRequestForTask(Activity activity, int reqCode, String permission, String message) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showPermissionRationaleSnackBar(activity, reqCode, permission, message);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, reqCode);
        }
        return false;
    }

    public static void showPermissionRationaleSnackBar(Activity activity, int reqCode, String permission, String message) {
        Constent_ServiceCall_Module.showPermissionRationaleSnackBar_module(activity, reqCode, new String[]{permission}, message);
    }

    /**
     * Offers the app's system settings page; the return comes to onActivityResult under
     * Constent_ServiceCall_Module.REQUEST_SETTING.
     */
    public static void permissionSettingSnackBar(Activity activity, String message) {
        Constent_ServiceCall_Module.permissionSettingSnackBar_module(activity, message);
    }

    /**
     * Asks at once for the storage permissions that are not yet held.
     */
    public static void CheckOrRequestPermission(Activity activity, int reqCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), reqCode);
        }
    }
}
