// Stand-in for Firebase's RemoteMessage: b() is the sender, a() the data payload.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public Map<String, String> a() {
        return data;
    }

    public String b() {
        return from;
    }
}
