/*
 * Handles Firebase instance ID token refreshes by requesting the current token and writing a debug
 * log line saying the token was refreshed.
 */
package kr.co.telnerex.bmwmini.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        Log.d("AutoClub", "Refreshed token");
    }
}
