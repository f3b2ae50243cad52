/*
 * Sends Firebase-style intents to whichever service the manifest declares for their action, then
 * checks what those services leave behind. For a message, that is a badge count in the "pref"
 * shared preferences, a broadcast carrying that count, and a notification whose tap opens
 * MainActivity at the pushed "uri". For a token event, it is a log line. An empty message or one
 * with no data must leave no notification and no badge key.
 */
package kr.co.telnerex.bmwmini.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;

import kr.co.telnerex.bmwmini.MainActivity;
import kr.co.telnerex.bmwmini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushed messages and token events, delivered to the services that the manifest registers for them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Action by which the manifest's messaging service is resolved.
     */
    private static final String MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; these are the same preferences the messaging service counts badges
     * in.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pref", 0);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * The "from" extra becomes the RemoteMessage sender and every other extra a data entry;
     * setPackage limits resolution to this app's own services.
     */
    private void deliver(Intent event) throws Exception {
        event.setPackage(app.getPackageName()).putExtra("from", "club");
        String service = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // The class is loaded by its manifest name, so the test follows whatever the manifest
        // registers; startCommand calls onStartCommand, which turns the intent into a message and
        // calls onMessageReceived.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), event).create().startCommand(0, 1);
    }

    @Test
    public void pushNotification() throws Exception {
        deliver(new Intent(MESSAGE).putExtra("message", "새 글").putExtra("uri", "https://m.carclub.example/a"));
        // The stored badge count grows by one per shown message: 1 after the first delivery, 2
        // after the second.
        assertEquals(1, pref.getInt("badge", 0));
        deliver(new Intent(MESSAGE).putExtra("message", "새 일정").putExtra("uri", "https://m.carclub.example/b"));
        assertEquals(2, pref.getInt("badge", 0));
        // Index 1 is the broadcast sent for the second message, so its count is 2, and it names
        // the launcher activity.
        Intent badge = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        assertEquals("kr.co.telnerex.bmwmini.SplashActivity", badge.getStringExtra("badge_count_class_name"));

        // The notification under id 0 is the second message's, with the app name as title.
        Notification notification = notifications.getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("새 일정", shadowOf(notification).getContentText());
        // getSavedIntent gives the intent inside the PendingIntent: it targets MainActivity and
        // carries the "uri" extra that MainActivity loads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://m.carclub.example/b", tap.getStringExtra("uri"));
    }

    @Test
    public void emptyMessageOrNoDataShowsNothing() throws Exception {
        // Neither an empty "message" nor a message with no data shows a notification, and the
        // badge key is never written, not even as 0.
        deliver(new Intent(MESSAGE).putExtra("message", ""));
        deliver(new Intent(MESSAGE));
        assertEquals(0, notifications.size());
        assertFalse(pref.contains("badge"));
    }

    @Test
    public void tokenRefresh() throws Exception {
        // This action resolves to the token service, whose start calls onTokenRefresh; the first
        // log under the tag "AutoClub" must be "Refreshed token".
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        assertEquals("Refreshed token", ShadowLog.getLogsForTag("AutoClub").get(0).msg);
    }
}
