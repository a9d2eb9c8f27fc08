/*
 * Home screen of the poster app, wiring its menu buttons, startup background work, ads and two
 * promotional dialogs together. onCreate runs Declaration, Inititalization and InitAd in that
 * order, because the later two use the views, helpers and preference objects the first one
 * creates. Menu taps for image, poster, creations and more-apps pass a storage-permission check
 * before navigating, and onRequestPermissionsResult and onActivityResult replay the same
 * navigation by request code. Settings and exit go through ShowAd, which stores the choice in
 * SELECTED_TAG and lets ChangeFragment act on it once an ad completes, or at once when offline.
 * The more-app list read from the local database feeds both the random promo dialog and the exit
 * dialog's grid.
 */
package com.MelbeZa.PosterPhotoMaker.Activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Adapters.MoreApps_RecyclerAdapter;
import com.MelbeZa.PosterPhotoMaker.Application.MyApplication;
import com.MelbeZa.PosterPhotoMaker.BuildConfig;
import com.MelbeZa.PosterPhotoMaker.ExceptionHandler.ExceptionHandler;
import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;
import com.MelbeZa.PosterPhotoMaker.Notification.DailyAlarmReceiver;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.Service_call.AddLogServiceCallTask;
import com.MelbeZa.PosterPhotoMaker.Service_call.Constent_ServiceCall_Module;
import com.MelbeZa.PosterPhotoMaker.Service_call.DB_PosterPixLabText;
import com.MelbeZa.PosterPhotoMaker.Service_call.SendEmailTask;
import com.MelbeZa.PosterPhotoMaker.Service_call.Service_Call_Main;
import com.MelbeZa.PosterPhotoMaker.SharePrefrence_general.SaveSharedPreference;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.MelbeZa.PosterPhotoMaker.Utilize.Utils;
import com.MelbeZa.PosterPhotoMaker.adclass.AdConfig;
import com.MelbeZa.PosterPhotoMaker.adclass.AdConfigNative;
import com.MelbeZa.PosterPhotoMaker.ratting.EasyRatingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_ad_home;
    RelativeLayout iv_selectImage, iv_myCreation, rl_create_poster, rl_Settings;
    ImageView iv_more_app;
    /**
     * More-app entries read from the local database in Declaration; the promo dialog and the exit
     * dialog both read this field, and getSixList trims it in place.
     */
    ArrayList<MoreAppsModel> list = new ArrayList<>();
    Utils utils;
    DB_PosterPixLabText helper;
    Handler mHandler;
    Runnable mRunnable;
    /**
     * True only during the two-second window after a first back press, when a second press
     * finishes the activity.
     */
    boolean doubleBackToExitPressedOnce;
    EasyRatingDialog easyRatingDialog;
    MyApplication app;
    Service_Call_Main service_call_main;
    DB_PosterPixLabText db;
    SaveSharedPreference pref;
    /**
     * Request codes shared by the permission flow and onActivityResult, so either route resumes
     * the same action for a given code.
     */
    public static final int REQUEST_Image_Intent = 60;
    public static final int REQUEST_MY_CREATION = 44;
    public static final int REQUEST_MORE_APP = 24;
    public static final int REQUEST_POSTER = 77;
    String TAG = "_home_activity_";

    /**
     * Pending action for ChangeFragment, set by ShowAd to TAG_SETTING or TAG_EXIT and reset to 0
     * once acted on.
     */
    int SELECTED_TAG;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other setup, so exceptions thrown during the rest of onCreate also
        // reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_home);

        Declaration();
        Inititalization();
        InitAd();

        // Resource flag gating the startup promo dialog; any exception from it is only printed, so
        // the home screen still opens.
        if (getResources().getBoolean(R.bool.is_more_aap_dialog_active)) {
            try {
                ShowMoreAppDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds views and builds the helpers, service client and preferences that later setup depends
     * on, then loads the more-app list and forwards any error passed in through the intent.
     */
    public void Declaration() {
        app = (MyApplication) getApplication();
        context = HomeActivity.this;
        ll_ad_home = findViewById(R.id.ll_ad_home);

        iv_selectImage = findViewById(R.id.iv_selectImage);
        iv_myCreation = findViewById(R.id.iv_myCreation);
        rl_create_poster = findViewById(R.id.rl_create_poster);
        rl_Settings = findViewById(R.id.rl_Settings);
        iv_more_app = findViewById(R.id.iv_more_app);

        // helper and db are two separate instances of the same database class; helper supplies the
        // more-app list and db runs the schema upgrade check.
        helper = new DB_PosterPixLabText(context);
        utils = new Utils(this);

        service_call_main = new Service_Call_Main(this, getApplication().getPackageName(), getResources().getString(R.string.app_name), BuildConfig.VERSION_CODE);
        pref = new SaveSharedPreference(getApplicationContext());
        db = new DB_PosterPixLabText(this);
        list = helper.getAll_moreApp_Detail();

        // When the intent carries is_error, the error text is forwarded only while online and only
        // when it is non-empty.
        if (getIntent().getBooleanExtra("is_error", false)) {
            String error = getIntent().getStringExtra("error");
            if (utils.isInternetConnection() && error.length() > 0) {
                // For Service  call if create Error
                new AddLogServiceCallTask(app.GetIp(), "E", "" + BuildConfig.VERSION_CODE + " " + getPackageName(), context.getClass().toString(), error, "", "", "", "");
                new SendEmailTask(Constent_ServiceCall_Module.EMAIL_SUBJECT_ERROR + "" + BuildConfig.VERSION_CODE + " " + getPackageName(), utils.GetFullStringWithPackage(this, error).toString());
            }
        }
    }

    /**
     * Registers click handlers, shows the rating prompt, starts the background service requests,
     * runs the database upgrade check, schedules the daily notification alarm and applies the
     * more-apps visibility flag.
     */
    public void Inititalization() {
        iv_selectImage.setOnClickListener(this);
        iv_myCreation.setOnClickListener(this);
        rl_create_poster.setOnClickListener(this);
        rl_Settings.setOnClickListener(this);
        iv_more_app.setOnClickListener(this);
        easyRatingDialog = new EasyRatingDialog(this, getApplication().getPackageName(), getResources().getString(R.string.app_name), "" + BuildConfig.VERSION_CODE);
        ratingForApp_Dialog();

        // All three service requests are issued on every creation of this activity.
        service_call_main.Call_UserDetail_Service();
        service_call_main.Call_Version_Code_Service();
        service_call_main.Call_More_App_Service();

        // The stored version code is parsed as a number and compared to the build; e.g. stored "5"
        // with VERSION_CODE 6 stores "6" and sets the upgrade flag, so the upgrade below runs once
        // per new version.
        if (Float.valueOf(pref.getAPP_Version_splash()) < BuildConfig.VERSION_CODE) {
            pref.setAPP_Version_splash(String.valueOf(BuildConfig.VERSION_CODE));
            pref.setUpdatedataBaseCall(true);
        }
        // The flag is cleared only after CheckUpgraddataBase returns, so the upgrade runs again on
        // the next launch if it throws first.
        if (pref.getUpdatedataBaseCall()) {
            db.CheckUpgraddataBase();
            pref.setUpdatedataBaseCall(false);
        }
        if (pref.getIsNotificationEnable()) {
            //For notification
            Intent alarmIntent = new Intent(this, DailyAlarmReceiver.class);
            // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent for request
            // code 123 exists, which tells whether the daily alarm is already scheduled.
            boolean alarmRunning = (PendingIntent.getBroadcast(this, 123, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);

            if (!alarmRunning) {
                Log.d(TAG, "to be working");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 123, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);// actual call for notification
                // Calendar keeps today's date, so the trigger is today at 1:00:00 AM; AlarmManager
                // delivers a trigger time already in the past at once, then repeats every
                // INTERVAL_DAY.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.AM_PM, Calendar.AM);
                calendar.set(Calendar.HOUR, 1);
                calendar.set(Calendar.MINUTE, 00);
                calendar.set(Calendar.SECOND, 00);
                AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                Log.d(TAG, "Working well");
            }

        }

        if (!getResources().getBoolean(R.bool.is_moreApp_active))
            iv_more_app.setVisibility(View.GONE);

        Utils.CheckOrRequestPermission(this, 32);
    }

    private void InitAd() {
        AdConfigNative adConfigNative = new AdConfigNative();
        // Fills ll_ad_home, which must already have been found by Declaration.
        adConfigNative.ShowNativeAd(HomeActivity.this, ll_ad_home, AdConfigNative.AD_SIZE.NATIVE_BIG);
    }

    /**
     * Picks one more-app entry at random and shows it in a no-title dialog with install and
     * dismiss actions; a null or empty list shows nothing.
     */
    private void ShowMoreAppDialog() {
        if (list != null && list.size() > 0) {

            Random rand = new Random();

            // One index in 0..size-1 is drawn and reused for name, description, icon and package,
            // so every field in the dialog describes the same entry.
            final int number = rand.nextInt(list.size());
            final Dialog dialog = new Dialog(this);
            // FEATURE_NO_TITLE must be requested before setContentView. The transparent
            // ColorDrawable lets the layout's own background show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_more_app);

            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog.setCancelable(true);

            TextView tv_app_name = dialog.findViewById(R.id.tv_app_name);
            TextView tv_description = dialog.findViewById(R.id.tv_description);
            TextView tv_rating = dialog.findViewById(R.id.tv_rating);
            TextView tv_install_now = dialog.findViewById(R.id.tv_install_now);
            TextView tv_not_now = dialog.findViewById(R.id.tv_not_now);
            ImageView iv_aap_icon = dialog.findViewById(R.id.iv_aap_icon);

            tv_app_name.setText(list.get(number).getAssignAppName());
            tv_description.setText(getString(R.string.app_description, list.get(number).getAssignAppName()));

            // The icon is read from the downloaded icon folder and set only if that file exists;
            // otherwise the layout's own image stays.
            File img = new File(Constent_ServiceCall_Module.more_app_icon_folder_path, list.get(number).getAssignAppIcon());
            if (img.exists()) {
                iv_aap_icon.setImageURI(Uri.parse(img.getAbsolutePath()));
            }


            tv_install_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store URL is the play_store_link string followed by the chosen entry's
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_link) + list.get(number).getAssignAppPackage())));
                    dialog.dismiss();
                }
            });

            tv_not_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Random r = new Random();
            // nextInt(9)+1 gives 1..9, so the shown rating is a random value from "4.1" to "4.9".
            tv_rating.setText("4." + (r.nextInt(9) + 1));

            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_selectImage:
                // Each storage-gated button navigates here only when the check returns true;
                // otherwise the matching request code later resumes the same action from the
                // permission or activity result handler.
                if (Utils.myRequestForTask(this, REQUEST_Image_Intent, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage Permission Require")) {
                    selectImageIntent();
                }
                break;

            case R.id.rl_create_poster:
                if (Utils.myRequestForTask(this, REQUEST_POSTER, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage Permission Require")) {
                    CreatePoster();
                }
                break;

            case R.id.iv_myCreation:
                if (Utils.myRequestForTask(this, REQUEST_MY_CREATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage Permission Require")) {
                    myCreationIntent();
                }
                break;

            case R.id.rl_Settings:
                // Settings needs no permission; it goes through the ad path, which opens
                // SettingsActivity afterwards.
                ShowAd(TAG_SETTING);
                break;

            case R.id.iv_more_app:
                if (Utils.myRequestForTask(this, REQUEST_MORE_APP, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage Permission Require")) {
                    moreAppIntent();
                }
                break;
        }
    }

    private static final int TAG_SETTING = 13;
    private static final int TAG_EXIT = 15;

    /**
     * Records the action and opens it after an ad, or directly when offline; if
     * MyApplication.Get() returns null while online, nothing happens.
     */
    public void ShowAd(int selectedTag) {
        SELECTED_TAG = selectedTag;
        Log.d(TAG, "ShowAd: ");
        if (!utils.isConnectingToInternet()) {
            ChangeFragment();
            return;
        }
        if (MyApplication.Get() != null) {
            MyApplication.Get().GetAdConfig().ShowAd(this, new AdConfig.AdListenerInterface() {
                @Override
                public void OnAdComplete() {
                    Log.d(TAG, "OnAdComplete: ");
                    ChangeFragment();
                }
            });
        }
    }

    /**
     * Acts on the action saved by ShowAd and then clears it; a SELECTED_TAG of 0 matches no case
     * and does nothing.
     */
    private void ChangeFragment() {
        Log.d(TAG, "ChangeFragment: ");
        switch (SELECTED_TAG) {
            case TAG_EXIT:
                ShowExitDialog();
                SELECTED_TAG = 0;
                break;
            case TAG_SETTING:
                startActivity(new Intent(this, SettingsActivity.class));
                SELECTED_TAG = 0;
                break;
        }
    }

    /**
     * Opens MainActivity in image mode with the default transition animation disabled.
     */
    public void selectImageIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constant.KEY_INTENT_ACTION, Constant.KEY_HOME);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens MainActivity in poster mode with the normal transition.
     */
    public void CreatePoster() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constant.KEY_INTENT_ACTION, Constant.KEY_POSTER);
        startActivity(intent);
    }

    public void myCreationIntent() {
        startActivity(new Intent(this, MyCreationActivity.class));
    }

    public void moreAppIntent() {
        // Passes this app's own package name to MoreAppsActivity as app_package.
        startActivity(new Intent(this, MoreAppsActivity.class).putExtra("app_package", getPackageName()));
    }

    public void ratingForApp_Dialog() {
        // onStart is called before showIfNeeded, from Inititalization, on each creation.
        easyRatingDialog.onStart();
        easyRatingDialog.showIfNeeded();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested per code, so grantResults[0] holds its result. A
        // cancelled request delivers none and counts as a denial. On denial, a rationale snackbar
        // is shown while the system still allows asking again. Otherwise the user is sent to the
        // settings snackbar.
        switch (requestCode) {
            case REQUEST_MORE_APP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    moreAppIntent();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showPermissionRationaleSnackBar(this, REQUEST_MORE_APP, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Permission Require");
                    } else {
                        Utils.permissionSettingSnackBar(this, "Go to settings and enable permission");
                    }
                }
                break;
            case REQUEST_MY_CREATION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myCreationIntent();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showPermissionRationaleSnackBar(this, REQUEST_MY_CREATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Permission Require");
                    } else {
                        Utils.permissionSettingSnackBar(this, "Go to settings and enable permission");
                    }
                }
                break;
            case REQUEST_Image_Intent:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImageIntent();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showPermissionRationaleSnackBar(this, REQUEST_Image_Intent, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Permission Require");
                    } else {
                        Utils.permissionSettingSnackBar(this, "Go to settings and enable permission");
                    }
                }
                break;
            case REQUEST_POSTER:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CreatePoster();

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utils.showPermissionRationaleSnackBar(this, REQUEST_POSTER, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Permission Require");
                    } else {
                        Utils.permissionSettingSnackBar(this, "Go to settings and enable permission");
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; for the four navigation codes a success
        // re-runs the matching action, with exceptions only printed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MORE_APP:
                    try {
                        moreAppIntent();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case REQUEST_MY_CREATION:
                    try {
                        myCreationIntent();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case REQUEST_Image_Intent:
                    try {
                        selectImageIntent();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case REQUEST_POSTER:
                    try {
                        CreatePoster();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                // Request code 10: if storage permission is still missing it is requested again
                // with code 10, otherwise the home screen is restarted as a fresh instance and
                // this one finishes.
                case 10:
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

                        } else {
                            startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Resource flag choosing the exit flow: the ad plus exit dialog when true, the
        // double-press-back rule when false.
        if (getResources().getBoolean(R.bool.is_exit_aap_dialog_active)) {
            ShowAd(TAG_EXIT);
        } else {

            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;

            // The first press only arms the flag and shows the toast; e.g. a press at 0 ms and
            // another at 1500 ms finishes, while a second press after 2000 ms finds the flag
            // cleared and arms it again.
            Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            };
            mHandler.postDelayed(mRunnable, 2000);

        }
    }

    /**
     * Runs the framework's back handling directly, skipping the override above, so the exit dialog
     * can close the activity without reopening the ad and dialog.
     */
    public void SuperBackPress() {
        super.onBackPressed();
    }

    /**
     * Removes entries from the front of the given list, recursing until at most six remain, and
     * returns that same list; e.g. nine entries lose the first three and the last six stay, and
     * the caller's field shrinks with it.
     */
    private ArrayList<MoreAppsModel> getSixList(ArrayList<MoreAppsModel> list) {
        if (list.size() > 6) {
            list.remove(0);
            list = getSixList(list);
        }
        return list;
    }

    //Exiting
    private void ShowExitDialog() {
        if (list == null && list.size() <= 0)
            return;

        // Trimming this to six makes exactly two full rows in the three-column grid set up below.
        final ArrayList<MoreAppsModel> btnList = getSixList(list);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_exit);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RecyclerView rv_more_app = dialog.findViewById(R.id.rv_more_app);


        // The rating bar and the rate text both open this app's store page and then leave through
        // the framework back handling.
        dialog.findViewById(R.id.ratingbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String storeLink = getString(R.string.play_store_link) + getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                SuperBackPress();
            }
        });
        dialog.findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String storeLink = getString(R.string.play_store_link) + getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                SuperBackPress();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Exit dismisses the dialog before the framework back handling closes the activity; cancel
        // only dismisses it.
        dialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SuperBackPress();
            }
        });

        rv_more_app.setLayoutManager(new GridLayoutManager(this, 3));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Cells are a quarter of the screen width, and height adds a further quarter of that; e.g.
        // 1080 px gives width 270 and height 270 + 67 = 337 with integer division.
        int height = displayMetrics.widthPixels / 4;
        height += height / 4;
        MoreApps_RecyclerAdapter moreApps_recyclerAdapter = new MoreApps_RecyclerAdapter(this, btnList, displayMetrics.widthPixels / 4, height);
        rv_more_app.setAdapter(moreApps_recyclerAdapter);

        dialog.setCancelable(true);
        dialog.show();
    }
}
