package com.MelbeZa.PosterPhotoMaker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.Activity.HomeActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Application.MyApplication;
import com.MelbeZa.PosterPhotoMaker.ExceptionHandler.ExceptionHandler;
import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;
import com.MelbeZa.PosterPhotoMaker.Notification.DailyAlarmReceiver;
import com.MelbeZa.PosterPhotoMaker.Service_call.DB_PosterPixLabText;
import com.MelbeZa.PosterPhotoMaker.Service_call.ServiceCall_Prefrences;
import com.MelbeZa.PosterPhotoMaker.Service_call.Service_Call_Main;
import com.MelbeZa.PosterPhotoMaker.SharePrefrence_general.SaveSharedPreference;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jakarta.mail.internet.MimeMessage;

import standin.MailStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application's start-up and background jobs (B1-B9), run from the launcher intent against the
 * maker-server stand-in (and GreenMail for the error mail).
 */
public class AppStartTest extends AppTest {

    static final String PKG = "com.MelbeZa.PosterPhotoMaker";

    // B3: each time the app comes to the foreground it reaches the app-open hook.
    @Test
    public void foregroundReachesAppOpenHook() throws Exception {
        // The process-lifecycle provider of the manifest, which the system starts with the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> home = launch();
        // The process owner is one for the whole test run: earlier tests' managers hear it too.
        int hooks = ShadowLog.getLogsForTag("AppOpenManager").size();
        assertTrue(hooks > 0);
        home.pause().stop();
        runFor(1000);
        home.restart().resume();
        idle();
        assertEquals(2 * hooks, ShadowLog.getLogsForTag("AppOpenManager").size());
    }

    // B1, B2, B4: the application looks up its public address at start; the first Home registers
    // the user with it, once.
    @Test
    public void startUpLooksUpAddressAndRegistersUserOnce() throws Exception {
        int before = server.users().size();
        launch();
        finishServiceCalls();
        assertEquals("127.0.0.1", MyApplication.Get().GetIp());
        assertEquals(before + 1, server.users().size());
        assertEquals("127.0.0.1", server.users().get(before).get("Ia"));
        assertEquals(PKG, server.users().get(before).get("Ap"));
        assertFalse(ServiceCall_Prefrences.getIsFirstTimeInstalled(app()));
        launch();
        finishServiceCalls();
        assertEquals(before + 1, server.users().size());
    }

    // B5: after 30 days the version is asked for; the next start offers the update.
    @Test
    public void versionCheckOffersUpdate() throws Exception {
        ServiceCall_Prefrences.setVersionServiceCallDate(app(), daysAgo(31));
        launch();
        finishServiceCalls();
        assertEquals("10", ServiceCall_Prefrences.getVersionCode(app()));

        Activity home = launch().get();
        List<Dialog> update = dialogsWith(R.id.dup_btnUpdate);
        assertEquals(1, update.size());
        Dialog dialog = update.get(0);
        assertEquals("New poster templates and a faster export.",
                ((TextView) dialog.findViewById(R.id.dup_descrp_tv)).getText().toString());
        screenshot(dialog.getWindow().getDecorView(), "update_dialog");
        dialog.findViewById(R.id.dup_btnUpdate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + PKG, store.getDataString());
        assertFalse(dialog.isShowing());
    }

    // B5 rule: no request within 30 days of the last one (a first start counts as one).
    @Test
    public void versionCheckWaitsThirtyDays() throws Exception {
        launch();
        finishServiceCalls();
        assertFalse(ServiceCall_Prefrences.getVersionServiceCallDate(app()).equals("NULL"));
        ServiceCall_Prefrences.setVersionServiceCallDate(app(), daysAgo(29));
        launch();
        finishServiceCalls();
        assertEquals("1", ServiceCall_Prefrences.getVersionCode(app()));
        assertTrue(dialogsWith(R.id.dup_btnUpdate).isEmpty());
    }

    // B5 branch: "don't ask again" hides the offer until the server answers again.
    @Test
    public void neverAskHidesUpdateUntilNextReply() throws Exception {
        ServiceCall_Prefrences.setVersionCode(app(), "10");
        launch();
        Dialog dialog = dialogsWith(R.id.dup_btnCancel).get(0);
        ((CheckBox) dialog.findViewById(R.id.dup_checkBox)).setChecked(true);
        dialog.findViewById(R.id.dup_btnCancel).performClick();
        assertFalse(dialog.isShowing());

        ShadowDialog.reset();
        launch();
        assertTrue(dialogsWith(R.id.dup_btnUpdate).isEmpty());

        ServiceCall_Prefrences.setVersionServiceCallDate(app(), daysAgo(40));
        launch();
        finishServiceCalls();
        launch();
        assertEquals(1, dialogsWith(R.id.dup_btnUpdate).size());
    }

    // B6: the maker's apps are stored in the More_Apps table, the first page once.
    @Test
    public void moreAppsAreStoredInDatabase() throws Exception {
        launch();
        finishServiceCalls();
        List<MoreAppsModel> rows = new DB_PosterPixLabText(app()).getAll_moreApp_Detail();
        assertEquals(20, rows.size());
        assertEquals("101", rows.get(0).getAssignAppID());
        assertEquals("Collage Grid", rows.get(0).getAssignAppName());
        assertEquals("com.example.apps.collagegrid", rows.get(0).getAssignAppPackage());
        assertEquals("icon_01.png", rows.get(0).getAssignAppIcon());
        assertFalse(ServiceCall_Prefrences.getAppInstallFirstTime_MoreApp(app()));
    }

    // B6 upgrade: a table from an older version gains its missing column before the apps arrive.
    @Test
    public void olderDatabaseIsUpgradedBeforeSync() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("PosterPixLabText.db"), null);
        old.execSQL("CREATE TABLE More_Apps(Assignapp_ID TEXT primary key, Assignapp_Package TEXT, App_Name TEXT, App_Icon TEXT)");
        old.setVersion(1);
        old.close();
        launch();
        finishServiceCalls();
        SQLiteDatabase db = new DB_PosterPixLabText(app()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Description FROM More_Apps WHERE Assignapp_ID = ?", new String[]{"102"})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).startsWith("Photo Frames"));
        }
        assertEquals("9", new SaveSharedPreference(app()).getAPP_Version_splash());
    }

    // B6 branch: past the end of the list nothing is stored and the fetch is tried again later.
    @Test
    public void noRecordLeavesFetchPending() throws Exception {
        Service_Call_Main.OFFSET = 25;
        try {
            launch();
            finishServiceCalls();
        } finally {
            Service_Call_Main.OFFSET = 0;
        }
        assertTrue(new DB_PosterPixLabText(app()).getAll_moreApp_Detail().isEmpty());
        assertTrue(ServiceCall_Prefrences.getAppInstallFirstTime_MoreApp(app()));
    }

    // B7: Home sets the daily alarm once; when it fires, the reminder notification is posted.
    @Test
    public void dailyAlarmPostsNotification() throws Exception {
        launch();
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));

        alarm.operation.send();
        idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app().getString(R.string.app_name), shadowOf(posted.get(0)).getContentTitle().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    }

    // B7 rule: the Settings switch (S2) turned off stops the reminder: no alarm, and a pending one posts nothing.
    @Test
    public void notificationSwitchOffPostsNothing() throws Exception {
        new SaveSharedPreference(app()).setIsNotificationEnable(false);
        launch();
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        app().sendBroadcast(new Intent(app(), DailyAlarmReceiver.class));
        idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    // B8: after a crash Home is restarted with the report; it goes to the log service and by mail.
    @Test
    public void crashReportReachesLogAndMail() throws Exception {
        Activity home = launch().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        GreenMail mail = MailStandIn.startFromSettings();
        try {
            // The restart that ExceptionHandler.uncaughtException asks for (it then ends the process).
            Intent restart = new Intent(home, HomeActivity.class)
                    .putExtra("error", "***** CAUSE OF ERROR ******\njava.lang.IllegalStateException: boom")
                    .putExtra("is_error", true);
            int before = server.logEntries().size();
            Robolectric.buildActivity(HomeActivity.class, restart).setup();
            finishServiceCalls();

            Map<String, String> entry = server.logEntries().get(before);
            assertEquals("E", entry.get("Ty"));
            assertEquals("9 " + PKG, entry.get("Ap"));
            assertTrue(entry.get("Ds").contains("IllegalStateException: boom"));

            assertTrue(mail.waitForIncomingEmail(30000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("ERROR:APP - 9 " + PKG, message.getSubject());
            assertEquals("errors@mailhost.example", message.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(message).contains("IllegalStateException: boom"));
        } finally {
            mail.stop();
        }
    }

    // B8 second trigger: a server reply that cannot be read is mailed.
    @Test
    public void unreadableReplyIsMailed() throws Exception {
        Activity home = launch().get();
        finishServiceCalls();
        GreenMail mail = MailStandIn.startFromSettings();
        try {
            new Service_Call_Main(home, PKG, "Poster Photo Maker", 9.0F).OnTaskComplete("Server Error", "Version Code");
            finishServiceCalls();
            assertTrue(mail.waitForIncomingEmail(30000, 1));
            assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("Version Code OnTaskComplete"));
        } finally {
            mail.stop();
        }
    }

    /** Answers the system's permission dialog for the request with this code, as the user taps. */
    static void answerPermission(Activity activity, int requestCode, String permission, boolean grant) {
        if (grant) {
            shadowOf(app()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    // B9: without storage permission Home asks for it; a button asks again and goes on once granted.
    @Test
    public void storagePermissionIsAskedThenActionRuns() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = (HomeActivity) launch().get();
        assertEquals(32, shadowOf(home).getLastRequestedPermission().requestCode);
        answerPermission(home, 32, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(R.id.rl_create_poster).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(HomeActivity.REQUEST_POSTER, shadowOf(home).getLastRequestedPermission().requestCode);
        answerPermission(home, HomeActivity.REQUEST_POSTER, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Constant.KEY_POSTER, editor.getStringExtra(Constant.KEY_INTENT_ACTION));
    }

    // B9 branch: a refusal for good offers the app's settings page.
    @Test
    public void refusalForGoodOffersSettings() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = (HomeActivity) launch().get();
        answerPermission(home, 32, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        home.findViewById(R.id.iv_myCreation).performClick();
        answerPermission(home, HomeActivity.REQUEST_MY_CREATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        shadowOf(home).clearNextStartedActivities();
        screenshot(home, "home_permission_settings");
        TextView action = home.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Go", action.getText().toString());
        action.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());
    }
}
