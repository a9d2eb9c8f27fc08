/*
 * Keeps all rating-prompt state in one private preferences file, which onStart, showIfNeeded and
 * both button handlers share. Call onStart before showIfNeeded on each launch. showIfNeeded only
 * reads the launch count and first-launch time that onStart writes. Either dialog button ends the
 * cycle by setting the done flag.
 */
package com.MelbeZa.PosterPhotoMaker.ratting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.MelbeZa.PosterPhotoMaker.R;

/**
 * Asks the user to rate the app on its store page. onStart counts a launch; showIfNeeded shows the
 * prompt once the app has been launched LAUNCHES_UNTIL_PROMPT times over at least
 * DAYS_UNTIL_PROMPT days, unless the user has rated or declined. A new version code starts the
 * count again, and asks again even after a rating or a refusal.
 */
public class EasyRatingDialog {

    static final String PREF_NAME = "easy_rating_dialog";
    static final String KEY_VERSION = "version";
    static final String KEY_FIRST_LAUNCH = "first_launch";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_DONE = "rated_or_declined";

    public static final int LAUNCHES_UNTIL_PROMPT = 3;
    public static final int DAYS_UNTIL_PROMPT = 2;

    Context context;
    String packageName;
    String appName;
    String versionCode;
    SharedPreferences pref;

    public EasyRatingDialog(Context context, String packageName, String appName, String versionCode) {
        this.context = context;
        this.packageName = packageName;
        this.appName = appName;
        this.versionCode = versionCode;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void onStart() {
        // If the stored version differs or is absent (the first run reads null), every key is
        // wiped, including the done flag and the count, so the count below restarts from 0.
        if (!versionCode.equals(pref.getString(KEY_VERSION, null))) {
            pref.edit().clear().putString(KEY_VERSION, versionCode).apply();
        }
        // A value of 0 means no time is stored, as right after the wipe above, so the first launch
        // of each version is stamped once.
        if (pref.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            pref.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
        }
        pref.edit().putInt(KEY_LAUNCH_COUNT, pref.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
    }

    public void showIfNeeded() {
        if (pref.getBoolean(KEY_DONE, false)) {
            return;
        }
        // Gives whole days since the first launch, rounded down. With no stored time, the default
        // is now, giving 0. For example, 47 hours gives 47 / 24 = 1 day, still under
        // DAYS_UNTIL_PROMPT.
        long days = (System.currentTimeMillis() - pref.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())) / (24L * 60 * 60 * 1000);
        // Both limits must hold. Three launches within days 0 and 1 show nothing, while a third
        // launch on day 2 shows the prompt.
        if (pref.getInt(KEY_LAUNCH_COUNT, 0) >= LAUNCHES_UNTIL_PROMPT && days >= DAYS_UNTIL_PROMPT) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.rate_dialog_title, appName))
                    .setMessage(context.getString(R.string.rate_dialog_message, appName))
                    .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marked done before leaving, so later calls return at once.
                            pref.edit().putBoolean(KEY_DONE, true).apply();
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_link) + packageName)));
                        }
                    })
                    .setNegativeButton(R.string.rate_dialog_never, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pref.edit().putBoolean(KEY_DONE, true).apply();
                        }
                    })
                    .show();
        }
    }
}
