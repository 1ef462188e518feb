/*
 * Turns each incoming Firebase data message into one system notification that opens an image link,
 * then plays a bundled sound. onMessageReceived hands the "message" data value to
 * handleDataMessage, which splits it, builds a big-picture-style notification and posts it before
 * calling playNotificationSound. clearNotifications is a separate static entry point that removes
 * every notification the app has posted.
 */
package com.wp.smilee.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.wp.smilee.R;
import com.wp.smilee.Utils;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null) {
            // A missing "message" key passes null here, and the split in handleDataMessage then
            // throws into its catch, so nothing is posted.
            handleDataMessage(remoteMessage.getData().get("message"));
        }
    }

    private void handleDataMessage(String message) {
        try {
            String[] messageArray = message.split("#");
            String title = messageArray[1];
            String description = messageArray[0];
            String imagePath = messageArray[2];
            // Tapping the notification opens the third part with a plain view intent, and the
            // description travels along as the "message" extra.
            Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imagePath));
            resultIntent.putExtra("message", description);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext());
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, resultIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // Points at the raw resource named notification inside this app's own package.
            Uri soundUri = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/raw/notification");
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            // Only the expanded summary goes through Utils.fromHtml; the collapsed content text
            // below shows the description as received.
            bigPictureStyle.setSummaryText(Utils.fromHtml(description).toString());

            Notification notification = builder
                    .setSmallIcon(R.drawable.ic_android)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setSound(soundUri)
                    .setStyle(bigPictureStyle)
                    .setContentText(description).build();

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 101 makes each new message replace the previous notification instead of
            // adding another.
            notificationManager.notify(101, notification);

            // Playing notification sound
            playNotificationSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playNotificationSound() {
        try {
            Uri alarmSound = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            // RingtoneManager.getRingtone can return null for an unplayable URI; the resulting
            // exception lands in the catch and is only logged.
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so any caller with a Context can clear the app's notifications, including the one
     * posted with id 101.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
