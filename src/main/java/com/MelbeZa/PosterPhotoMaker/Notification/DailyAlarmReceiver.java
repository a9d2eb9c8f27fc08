/*
 * On each alarm broadcast, checks the notification setting and a stored day stamp, then records
 * today. It then makes sure the notification channel exists and posts one auto-cancelling
 * notification whose tap opens Home. The stamp is written before posting, so any later broadcast
 * on the same day stops at the comparison.
 */
package com.MelbeZa.PosterPhotoMaker.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.MelbeZa.PosterPhotoMaker.Activity.HomeActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.SharePrefrence_general.SaveSharedPreference;

import java.util.Calendar;

/**
 * Target of Home's daily alarm: posts the reminder notification that opens Home. Nothing is posted
 * while notifications are switched off in Settings (the alarm itself keeps running), nor a second
 * time on the same day.
 */
public class DailyAlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "daily_reminder";
    public static final int NOTIFICATION_ID = 123;

    @Override
    public void onReceive(Context context, Intent intent) {
        SaveSharedPreference pref = new SaveSharedPreference(context);
        if (!pref.getIsNotificationEnable()) {
            return;
        }
        // The date as yyyyDDD, so one notification per calendar day.
        Calendar calendar = Calendar.getInstance();
        // Day 45 of year Y gives Y*1000+45; DAY_OF_YEAR never exceeds 366, so stamps from
        // different years cannot collide.
        int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        if (pref.getLastDate() == today) {
            return;
        }
        // Saved before posting, so a repeat broadcast later today returns early.
        pref.setLastDate(today);

        // Notification channels exist only from Android 8.0 on; creating the same channel id again
        // is allowed, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        Intent home = new Intent(context, HomeActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP reuses
        // an existing Home by removing the activities above it.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
        // this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, home, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.daily_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id makes a new reminder replace one still showing rather than add a second.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
