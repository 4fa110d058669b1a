/*
 * Turns an alarm broadcast from MyNotifier into a visible notification that opens the app's
 * launcher activity when tapped. It reads the extras notificationId, channelName, title, message
 * and soundOn. It creates a channel whose id is the notificationId written as text, and posts the
 * notification through that channel. Any exception is printed, and the broadcast is then dropped.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

public class MyNotifierReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity.
            // addCategory then throws, and the catch below handles it.
            Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage("com.gsoftteam.bubblebuster");
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PendingIntent pIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 is shared by every notification. FLAG_UPDATE_CURRENT therefore
                // refreshes a single PendingIntent instead of creating one per notification.
                pIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel;
            // soundOn defaults to true when the extra is missing. With sound, the channel gets
            // default importance and the default notification sound; without sound, it gets low
            // importance. For example, notificationId 7 gives channel id "7".
            if (intent.getBooleanExtra("soundOn", true)) {
                notificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);

                AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), att);
            }
            else
                notificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_LOW);

            // Creating a channel whose id already exists keeps its earlier sound and importance.
            // So soundOn only takes effect the first time a given notificationId is used.
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder notificationBuilder = new Notification.Builder(context, notificationChannel.getId());
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bblogof))
                .setSmallIcon(R.drawable.bblogof)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setColor(Color.GREEN)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
            Log.d("Bubble Buster: Android", "onReceive() "+intent.getStringExtra("message")+" "+intent.getStringExtra("title"));
            // Every notification is posted with id 0, so a new one replaces any notification shown
            // earlier.
            notificationManager.notify(0, notificationBuilder.build());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
