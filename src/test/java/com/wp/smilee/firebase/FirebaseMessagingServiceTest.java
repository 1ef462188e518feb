/*
 * Tests the app's FirebaseMessagingService by starting it with a message extra, which the base
 * class turns into RemoteMessage data and passes to onMessageReceived. A message has the form
 * text#title#imageUrl. The tests check the posted notification's fields and view intent, and that
 * messages with fewer than three parts post nothing. They also check that starting MainActivity
 * clears what was posted.
 */
package com.wp.smilee.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wp.smilee.App;
import com.wp.smilee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * The image URL only has to come back unchanged as the view intent's data.
     */
    private static final String IMAGE = "http://localhost:8080/category_list/logo/1/sunrise.jpg";

    private static void deliver(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirebaseMessagingService.class)
                .putExtra("message", message);
        // create and then startCommand run onStartCommand, which hands the extras on as a
        // RemoteMessage.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aMessagePostsTheNotification() {
        deliver("Old news#Yesterday#" + IMAGE);
        deliver("Fresh <b>wallpapers</b>#New today#" + IMAGE);
        // Two deliveries leave one notification, because both are posted under id 101 and the
        // second replaces the first.
        assertEquals(1, notifications().size());
        Notification notification = notifications().getNotification(101);
        assertEquals("New today", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh <b>wallpapers</b>", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The body and the intent keep the raw markup, while the summary holds the text with the
        // tags rendered away.
        assertEquals("Fresh wallpapers", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("New today", notification.tickerText.toString());
        assertEquals(R.drawable.ic_android, notification.icon);
        assertEquals(Uri.parse("android.resource://com.wp.smilee/raw/notification"), notification.sound);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(IMAGE), intent.getData());
        assertEquals("Fresh <b>wallpapers</b>", intent.getStringExtra("message"));
    }

    @Test
    public void aMessageWithoutThreePartsPostsNothing() {
        deliver("Fresh wallpapers#New today");
        deliver("Fresh wallpapers");
        // Neither message splits into three parts, so the manager stays empty.
        assertEquals(0, notifications().size());
    }

    @Test
    public void openingTheAppClearsTheNotifications() {
        deliver("Fresh wallpapers#New today#" + IMAGE);
        assertEquals(1, notifications().size());
        App.start();
        // MainActivity.onResume calls clearNotifications, which must empty the manager.
        assertEquals(0, notifications().size());
    }
}
