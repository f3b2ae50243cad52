/*
 * Receives Firebase data messages, reads their "message" and "uri" fields, and posts a system
 * notification for each message that is not the empty string. Before posting, it raises a badge
 * counter kept in the "pref" shared preferences and broadcasts the new count for launchers that
 * listen for the badge update action. Tapping the notification opens MainActivity with the "uri"
 * value as an extra. Every notification uses the same id, so a newer one replaces the one on
 * screen while the badge count keeps rising.
 */
package kr.co.telnerex.bmwmini.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.telnerex.bmwmini.MainActivity;
import kr.co.telnerex.bmwmini.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private void showNotification(String message, String url) {
        // set the badge count
        SharedPreferences sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The missing key defaults to 0, so the first message gives 1; nothing here lowers the
        // count.
        int badgeCount = sharedPref.getInt("badge", 0) + 1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("badge", badgeCount);
        // commit writes synchronously, so the stored count is saved before the broadcast announces
        // it.
        editor.commit();
        // The broadcast names this package and its SplashActivity, so a launcher that reads this
        // action can put the count on that icon.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", "kr.co.telnerex.bmwmini");
        intent.putExtra("badge_count_class_name", "kr.co.telnerex.bmwmini.SplashActivity");
        sendBroadcast(intent);

        // prepare to build the notification
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("uri", url);
        // FLAG_ONE_SHOT lets this intent be used once; FLAG_UPDATE_CURRENT gives it this "uri".
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // build the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_account_balance)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0: after three messages one notification is shown, carrying the latest text,
        // while the badge reads 3.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MotorClub", "From: " + remoteMessage.getFrom());

        // Only the data payload is read; a message without data fields gets just the "From" log
        // entry.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MotorClub", "Message data payload: " + remoteMessage.getData());
            String msg = remoteMessage.getData().get("message");
            String url = remoteMessage.getData().get("uri");

            // Only the exact empty string is skipped; a missing "message" key gives null, which
            // passes this check, and a missing "uri" gives a null extra.
            if (!"".equals(msg)) {
                showNotification(msg, url);
            }
        }
    }
}
