/* Stand-in for Firebase Instance ID and Cloud Messaging (a host that cannot be reached here): written from the app's callers; the token is made locally and no message ever arrives from outside. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: sender and data pairs. */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * Built from sender and map here; the real class takes a Bundle.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return Collections.unmodifiableMap(data); }
}
