/*
 * Keeps the service-call module's persistent flags and cached server values in the app's default
 * SharedPreferences, with one static getter and setter pair per key. Every getter supplies its own
 * default for a key that was never written, and callers rely on those defaults: true for the two
 * first-time flags, "1" for the version code, the literal "NULL" for the version check date, false
 * for never-ask and 0 for the notification date. Setters write with apply(), so later reads see
 * the value at once while the disk write happens in the background.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ServiceCall_Prefrences {

    /**
     * Key strings are public and not final, so reassigning one changes which stored entry its
     * getter and setter use; values already saved under the old text are then no longer seen.
     */
    public static String KEY_APP_INSTALLED = "App Installed First Time";

    public static String KEY_NOTIFICATION_ENABLE = "Notification enable/disable";

    public static String KEY_VERSION_CODE = "Version code";

    public static String KEY_VERSION_DETAIL = "Version details";

    public static String KEY_VERSION_CHECK_DATE = "Version call date";

    public static String KEY_APP_LINK_PACKAGE = "App Package Name";

    public static String KEY_DISPLAY_DATE_NOTI = "Notification date";

    public static String KEY_NEVER_ASK_UPADTE = "Never ask for updates";

    public static String KEY_APP_INSTALL_FIRST_TIME_MORE_APP = "More app Call first time";

    /**
     * Every accessor goes through the default preferences file for the given context, so these
     * values share storage with any other code that uses that default file.
     */
    static SharedPreferences getSharedPrf(Context pContext) {
        return PreferenceManager.getDefaultSharedPreferences(pContext);
    }

    /*-------App Installation------------*/

    public static void setIsFirstTimeInstalled(Context pContext,
                                               boolean is_first_time) {
        SharedPreferences.Editor editor = getSharedPrf(pContext).edit();
        editor.putBoolean(KEY_APP_INSTALLED, is_first_time);
        editor.apply();
    }

    public static boolean getIsFirstTimeInstalled(Context pContext) {
        // Defaults to true, so a fresh install reads as first-time until a successful user-detail
        // call stores false.
        return getSharedPrf(pContext).getBoolean(KEY_APP_INSTALLED, true);
    }

    /*-------Version Code ------------*/

    public static void setVersionCode(Context pContext, String version_code) {
        getSharedPrf(pContext).edit().putString(KEY_VERSION_CODE, version_code).apply();
    }

    public static String getVersionCode(Context pContext) {
        // Defaults to "1", which the update check parses as a number; with no stored value, a
        // dialog only shows for an app version below 1.
        return getSharedPrf(pContext).getString(KEY_VERSION_CODE, "1");
    }

    public static void setVersionDetail(Context pContext, String version_detail) {
        getSharedPrf(pContext).edit().putString(KEY_VERSION_DETAIL, version_detail).apply();
    }

    public static String getVersionDetail(Context pContext) {
        return getSharedPrf(pContext).getString(KEY_VERSION_DETAIL, "");
    }

    /*-------App Link------------*/

    public static void setAppLinkPackage(Context pContext, String app_link_package) {
        getSharedPrf(pContext).edit().putString(KEY_APP_LINK_PACKAGE, app_link_package).apply();
    }

    public static String getAppLinkPackage(Context pContext) {
        return getSharedPrf(pContext).getString(KEY_APP_LINK_PACKAGE, "");
    }

    public static void setVersionServiceCallDate(Context pContext, String last_called_date) {
        SharedPreferences.Editor pEdit = getSharedPrf(pContext).edit();
        pEdit.putString(KEY_VERSION_CHECK_DATE, last_called_date);
        pEdit.apply();
    }

    public static String getVersionServiceCallDate(Context pContext) {
        // The string "NULL" is a sentinel for no stored date, which the version service call
        // replaces with the current date before comparing.
        return getSharedPrf(pContext).getString(KEY_VERSION_CHECK_DATE, "NULL");
    }

    public static void setNeverAskUpdate(Context pContext, boolean never_ask) {
        SharedPreferences.Editor pEdit = getSharedPrf(pContext).edit();
        pEdit.putBoolean(KEY_NEVER_ASK_UPADTE, never_ask);
        pEdit.apply();
    }

    public static boolean getNeverAskUpdate(Context pContext) {
        return getSharedPrf(pContext).getBoolean(KEY_NEVER_ASK_UPADTE, false);
    }


    /*more app*/





    public static void setAppInstallFirstTime_MoreApp(Context pContext, boolean is_first_time) {
        SharedPreferences.Editor editor = getSharedPrf(pContext).edit();
        editor.putBoolean(KEY_APP_INSTALL_FIRST_TIME_MORE_APP, is_first_time);
        editor.apply();
    }

    public static boolean getAppInstallFirstTime_MoreApp(Context pContext) {
        return getSharedPrf(pContext).getBoolean(KEY_APP_INSTALL_FIRST_TIME_MORE_APP, true);
    }

    /******************* Notification *********************/

    public static void setLastDate(Context pContext, int last_date) {
        SharedPreferences.Editor editor = getSharedPrf(pContext).edit();
        editor.putInt(KEY_DISPLAY_DATE_NOTI, last_date);
        editor.apply();
    }

    public static int getLastDate(Context pContext) {
        return getSharedPrf(pContext).getInt(KEY_DISPLAY_DATE_NOTI, 0);
    }

}
