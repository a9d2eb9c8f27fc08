/*
 * In onCreate the activity reads the missing names from its Intent and requests them once. The
 * permission result, the dialog's close button and the return from settings each end in report.
 * report hands the static pendingListener one outcome and closes the screen. Every path recomputes
 * the denied list from the current grants.
 */
package com.MelbeZa.PosterPhotoMaker.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.MelbeZa.PosterPhotoMaker.R;

import java.util.ArrayList;

/**
 * Transparent screen started by TedPermission: it requests the missing permissions, on denial
 * shows the denied message with a button to the app's settings, then reports to the listener and
 * closes.
 */
public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "tedPermissions";
    static final String EXTRA_DENIED_MESSAGE = "tedDeniedMessage";
    private static final int REQ_PERMISSIONS = 10;
    private static final int REQ_SETTINGS = 11;

    /** The listener of the running check; the Intent can't carry it. */
    static PermissionListener pendingListener;

    private ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        // A recreated activity has saved state, so only the first creation sends the request and
        // the user is not asked twice.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQ_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        // Denials are re-read from the current grants instead of from grantResults, so every path
        // uses the same getDenied check.
        ArrayList<String> denied = getDenied();
        if (denied.isEmpty()) {
            report(denied);
            return;
        }
        // Not cancelable, so back or an outside tap cannot close the dialog without a button
        // reaching report or settings.
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getIntExtra(EXTRA_DENIED_MESSAGE, 0))
                .setCancelable(false)
                .setNegativeButton(R.string.tedpermission_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(getDenied());
                    }
                })
                .setPositiveButton(R.string.tedpermission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(settings, REQ_SETTINGS);
                    }
                })
                .show();
    }

    /** Back from the settings screen: report what is granted now. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings return reports here. The user may have granted or still refused there,
        // and getDenied shows which.
        if (requestCode == REQ_SETTINGS) {
            report(getDenied());
        }
    }

    private ArrayList<String> getDenied() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void report(ArrayList<String> denied) {
        // The listener is taken and cleared before it is called, so it hears once. A later report
        // finds null and only closes the screen.
        PermissionListener listener = pendingListener;
        pendingListener = null;
        finish();
        // The 0, 0 pair drops the closing animation, so the transparent screen goes away with no
        // visible transition.
        overridePendingTransition(0, 0);
        if (listener == null) return;
        if (denied.isEmpty()) listener.onPermissionGranted();
        else listener.onPermissionDenied(denied);
    }
}
