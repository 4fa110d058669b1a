/*
 * Schedules and cancels one-shot alarms that broadcast to MyNotifierReceiver, with each alarm
 * keyed by notifyID. notify packs the notification fields into intent extras and sets an RTC alarm
 * delay milliseconds ahead. cancelNotification rebuilds a PendingIntent with the same request code
 * and target class, so it matches the one that was scheduled.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyNotifier {
    /**
     * No extras are set here because PendingIntent matching ignores extras; notifyID and
     * MyNotifierReceiver alone identify the alarm. Both the PendingIntent and the alarm are
     * cancelled, so the pending delivery stops.
     */
    public static void cancelNotification(Context context, int notifyID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MyNotifierReceiver.class);
        PendingIntent pIntent = null;
        // FLAG_IMMUTABLE is added only from Android 12 (S) on, where a mutability flag is
        // required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getBroadcast(context, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pIntent = PendingIntent.getBroadcast(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        pIntent.cancel();
        alarmManager.cancel(pIntent);
    }

    public static void notify(Context context, int notifyID /*What notification*/, String notiChannelName, String title, String message, boolean alarmOn, int delay /*In milliseconds*/) {
        try {
            // Set alarm to send the notification
            Intent intent = new Intent(context, MyNotifierReceiver.class);
            intent.putExtra("notificationId", notifyID);
            intent.putExtra("channelName", notiChannelName);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("soundOn", alarmOn);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = null;

            Log.d("Bubble Buster: Android", "MyNotifier-notify-setUpAlarm"+title+" "+message+" "+delay);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, notifyID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // RTC uses wall-clock time and does not wake the device. For example, a delay of 60000
            // fires about one minute after the call.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
