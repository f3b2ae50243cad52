// Stand-in for Firebase's RemoteMessage: the sender and the data payload.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
