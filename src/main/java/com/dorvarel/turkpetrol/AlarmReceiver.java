/*
 * Posts a notification whenever this broadcast arrives. Its title and text come from the intent's
 * "Title" and "Message" extras, its sound from a raw resource, and tapping it opens
 * ReminderActivity.
 */
package com.dorvarel.turkpetrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentAlarm = new Intent(context, ReminderActivity.class);
        // Together these flags bring back an existing ReminderActivity at the top of the task
        // instead of stacking a second copy.
        intentAlarm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = intent.getStringExtra("Title");
        String mesaj = intent.getStringExtra("Message");
        String uriPath = "android.resource://" + context.getPackageName() + "/" + R.raw.warning;
        Uri alarmSound = Uri.parse(uriPath);
        // Each setDefaults call replaces the earlier flags, so only the default lights remain and
        // the custom sound given to setSound is the one used.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setSound(alarmSound)
                .setContentText(mesaj).setDefaults(Notification.DEFAULT_LIGHTS).setContentIntent(pendingIntent).setContentInfo("Info");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new alarm replace the previous notification rather than add
        // another.
        notificationManager.notify(1, builder.build());


    }

}
