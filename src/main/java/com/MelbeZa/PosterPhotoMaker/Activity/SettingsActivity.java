/*
 * Settings screen that shows a notification switch saved through SaveSharedPreference and opens
 * feedback mail, rate, privacy and Play Store pages through ACTION_VIEW intents. Update
 * availability comes from comparing BuildConfig.VERSION_CODE with a version string read from
 * ServiceCall_Prefrences. The same three-part test decides both the update badge in Declaration
 * and which package the update link opens in onClick. Declaration must run before Initialisation,
 * which uses the views and sharedPreference it assigns.
 */
package com.MelbeZa.PosterPhotoMaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.MelbeZa.PosterPhotoMaker.BuildConfig;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.Service_call.ServiceCall_Prefrences;
import com.MelbeZa.PosterPhotoMaker.SharePrefrence_general.SaveSharedPreference;
import com.MelbeZa.PosterPhotoMaker.adclass.AdConfigNative;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each entry gets this activity as its click listener, and onClick tells them apart by view
     * id.
     */
    View[] view_array;
    TextView tv_version_name, tv_rate_us, tv_privacy, tv_update_check, tv_new_version;
    LinearLayout ll_notification, ll_ad_setting;
    View v_rate_us_divider;
    Context context;
    SwitchCompat switch_notification;
    int REQ_STORAGE = 34;
    SaveSharedPreference sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Declaration();
        Initialisation();
        InitAd();
    }


    private void Declaration() {
        context = this;
        ll_notification = findViewById(R.id.ll_notification);
        switch_notification = findViewById(R.id.switch_notification);
        tv_version_name = findViewById(R.id.tv_version_name);
        tv_rate_us = findViewById(R.id.tv_rate_us);
        tv_privacy = findViewById(R.id.tv_privacy);
        tv_update_check = findViewById(R.id.tv_update_check);
        tv_new_version = findViewById(R.id.tv_new_version);
        ll_ad_setting = findViewById(R.id.ll_ad_setting);
        v_rate_us_divider = findViewById(R.id.v_2);

        view_array = new View[3];
        view_array[0] = findViewById(R.id.tv_feedback);
        view_array[1] = ll_notification;
        view_array[2] = findViewById(R.id.tv_update_check);

        for (View views : view_array) {
            views.setOnClickListener(this);
        }

        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        sharedPreference = new SaveSharedPreference(this);

        // Mark the update entry when a newer version than 9 is announced
        if (!ServiceCall_Prefrences.getVersionCode(context).equals(""))
            if (BuildConfig.VERSION_CODE < Float.parseFloat(ServiceCall_Prefrences.getVersionCode(context)))
                if (!ServiceCall_Prefrences.getAppLinkPackage(context).equals("")) {
                    // The badge and label appear only when the stored version string is non-empty,
                    // parses to more than VERSION_CODE, and a package name is also stored. For
                    // example, a stored "12" against a VERSION_CODE of 11 with a package set shows
                    // both.
                    tv_update_check.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vec_one, 0);
                    tv_new_version.setVisibility(View.VISIBLE);
                }
    }

    private void Initialisation() {
        // A boolean resource hides the rate entry and its divider together.
        if (!getResources().getBoolean(R.bool.is_rateus_active)) {
            v_rate_us_divider.setVisibility(View.GONE);
            tv_rate_us.setVisibility(View.GONE);
        }

        // The notification row is hidden on Android O and later, but the switch below is still
        // initialised and wired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ll_notification.setVisibility(View.GONE);
        }
        switch_notification.setChecked(sharedPreference.getIsNotificationEnable());
        // Each toggle is saved at once, so the switch and the preference never drift apart.
        switch_notification.setOnCheckedChangeListener((buttonView, isChecked) -> sharedPreference.setIsNotificationEnable(isChecked));
        // The hard-coded 9 also appears in the feedback mail. Change both together with
        // BuildConfig.VERSION_CODE.
        tv_version_name.setText("Version 9");
        // The rate link is the play_store_link string with the package name appended.
        tv_rate_us.setOnClickListener(view -> rate_or_Update());
        tv_privacy.setOnClickListener(v -> {
            Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
            privacy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(privacy);
        });
    }

    private void InitAd() {
        // Loads a large native ad into the container at the bottom of the layout.
        new AdConfigNative().ShowNativeAd(this, ll_ad_setting, AdConfigNative.AD_SIZE.NATIVE_BIG);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_feedback) {
            // The mail body carries the device brand, model, the SDK level in string form and the
            // version text, so feedback identifies the device.
            String device = "Device: " + Build.BRAND;
            String model = "Model: " + Build.MODEL;
            String version = "SDK: " + Build.VERSION.SDK;
            Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + getResources().getString(R.string.Send_to)));
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback" + " to " + getResources().getString(R.string.app_name) + " v9");
            mailIntent.putExtra(Intent.EXTRA_TEXT, "Hello Admin, \n \n \n \n" + device + ", " + model + "\nApp Version: 9\n" + version);

            // With no app able to handle the mailto intent, startActivity throws and a toast is
            // shown instead.
            try {
                startActivity(mailIntent);
            } catch (Exception exception) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.tv_update_check) {
            Intent intent;
            // The stored package is opened only when the newer-version test passes and a package
            // is stored. Every other branch, including an empty version string, opens this app's
            // own store page.
            if (!ServiceCall_Prefrences.getVersionCode(context).equals(""))
                if (BuildConfig.VERSION_CODE < Float.parseFloat(ServiceCall_Prefrences.getVersionCode(context))) {
                    if (!ServiceCall_Prefrences.getAppLinkPackage(context).equals("")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ServiceCall_Prefrences.getAppLinkPackage(context)));
                    } else
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                } else
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }

    }

    /**
     * Same store link as the rate entry, built from the play_store_link string and the
     * application's package name.
     */
    public void rate_or_Update() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_link) + getApplication().getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
