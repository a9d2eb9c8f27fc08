package com.MelbeZa.PosterPhotoMaker.tedpermission;

import java.util.ArrayList;

/**
 * Result of a TedPermission check: all permissions granted, or the list of those denied.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
