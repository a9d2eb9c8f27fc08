/*
 * The setters store the listener, the permission names and a message resource, and check reads
 * them, so call the setters before check. A listener is needed on every path, since check calls it
 * directly or hands it on. The list starts empty, so calling check with no permissions reports
 * granted at once.
 */
package com.MelbeZa.PosterPhotoMaker.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Builder that checks runtime permissions. When all are granted the listener hears it at once;
 * otherwise TedPermissionActivity asks the user and reports back to the listener.
 */
public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private int deniedMessage;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shown with a settings button when the user denies. */
    public TedPermission setDeniedMessage(@StringRes int deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are passed on, so the activity never asks for one
            // already held.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // Set just before the start so the activity finds it. A second check started before the
        // first one reports would replace this listener.
        TedPermissionActivity.pendingListener = listener;
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putStringArrayListExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing);
        intent.putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, deniedMessage);
        context.startActivity(intent);
    }
}
