package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.MelbeZa.PosterPhotoMaker.Activity.SettingsActivity;
import com.MelbeZa.PosterPhotoMaker.Notification.DailyAlarmReceiver;
import com.MelbeZa.PosterPhotoMaker.Service_call.ServiceCall_Prefrences;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (jobs S1-S6), opened from Home's Settings button after its "ad". */
public class SettingsTest extends AppTest {

    private static SettingsActivity openSettings() throws Exception {
        SettingsActivity settings = open(R.id.rl_Settings);
        idle();
        return settings;
    }

    /** Clicks the view and returns the intent that the click started. */
    private static Intent clickIntent(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** S1: feedback opens a mailto intent with the device details; without a mail app a toast says so. */
    @Test
    public void feedbackSendsMailToIntent() throws Exception {
        SettingsActivity settings = openSettings();
        screenshot(settings, "settings");
        Intent mail = clickIntent(settings, R.id.tv_feedback);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:" + settings.getString(R.string.Send_to), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(settings.getString(R.string.app_name)));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 9"));

        shadowOf(app()).checkActivities(true);
        settings.findViewById(R.id.tv_feedback).performClick();
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /** S2: the switch stores the flag that the daily alarm reads (its row is hidden from API 26 on). */
    @Test
    public void notificationSwitchDecidesDailyNotification() throws Exception {
        SettingsActivity settings = openSettings();
        assertFalse(settings.findViewById(R.id.ll_notification).isShown());
        SwitchCompat toggle = settings.findViewById(R.id.switch_notification);
        assertTrue(toggle.isChecked());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        toggle.performClick();
        new DailyAlarmReceiver().onReceive(app(), new Intent(app(), DailyAlarmReceiver.class));
        assertEquals(0, shadowOf(notifications).size());

        toggle.performClick();
        new DailyAlarmReceiver().onReceive(app(), new Intent(app(), DailyAlarmReceiver.class));
        assertEquals(1, shadowOf(notifications).size());
    }

    /** S3: Home's monthly version check finds version 10 on the stand-in; Settings shows the badge and opens the store. */
    @Test
    public void updateCheckShowsBadgeAndOpensStore() throws Exception {
        ServiceCall_Prefrences.setVersionServiceCallDate(app(), daysAgo(31));
        Activity home = launch().get();
        waitFor(() -> ServiceCall_Prefrences.getVersionCode(app()).equals("10"));

        SettingsActivity settings = AppTest.<SettingsActivity>clickAndFollow(home, R.id.rl_Settings).get();
        assertTrue(settings.findViewById(R.id.tv_new_version).isShown());
        screenshot(settings, "settings_update");
        assertEquals(STORE + app().getPackageName(), clickIntent(settings, R.id.tv_update_check).getDataString());
    }

    /** The badge rule: a stored version above 9 with a stored package; the check opens that package, else this app. */
    @Test
    public void updateBadgeNeedsNewerVersionAndPackage() throws Exception {
        String[][] cases = {{"9", "com.other.app", "", app().getPackageName()},
                {"10", "", "", app().getPackageName()},
                {"10", "com.other.app", "badge", "com.other.app"}};
        for (String[] c : cases) {
            ServiceCall_Prefrences.setVersionCode(app(), c[0]);
            ServiceCall_Prefrences.setAppLinkPackage(app(), c[1]);
            SettingsActivity settings = openSettings();
            assertEquals(c[0] + c[1], !c[2].isEmpty(), settings.findViewById(R.id.tv_new_version).isShown());
            assertEquals(STORE + c[3], clickIntent(settings, R.id.tv_update_check).getDataString());
        }
    }

    /** S4 and S5: rate us opens this app's store page, privacy the policy link. */
    @Test
    public void rateAndPrivacyOpenTheirPages() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals(STORE + app().getPackageName(), clickIntent(settings, R.id.tv_rate_us).getDataString());
        assertEquals(settings.getString(R.string.privacy_policy_link), clickIntent(settings, R.id.tv_privacy).getDataString());
    }

    /** S6: with ads switched on, both networks answer no fill; Home's and Settings' holders stay empty and usable. */
    @Test
    public void nativeAdWithoutFillLeavesScreensUsable() throws Exception {
        app().getSharedPreferences("AdSettings", Context.MODE_PRIVATE).edit()
                .putString("is_ad_show", "true").putString("ad_show_sequence", "3").commit();
        Activity home = launch().get();
        SettingsActivity settings = AppTest.<SettingsActivity>clickAndFollow(home, R.id.rl_Settings).get();
        idle();
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_ad_home)).getChildCount());
        assertEquals(0, ((LinearLayout) settings.findViewById(R.id.ll_ad_setting)).getChildCount());
        // Sequence 3 tries the first network, then falls back once to the second: two loads a holder.
        assertEquals(4, app().getSharedPreferences("AdSettings", Context.MODE_PRIVATE).getInt("ad_load_count_all_banner", 0));
        assertEquals(STORE + app().getPackageName(), clickIntent(settings, R.id.tv_rate_us).getDataString());
    }
}
