/*
 * Stand-in for the Firebase Cloud Messaging library's service, which is not served on Maven
 * Central. Like the library, it turns each delivered intent into a RemoteMessage and hands it to
 * onMessageReceived; here the delivery is a plain start of the service with the message's data as
 * string extras.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
