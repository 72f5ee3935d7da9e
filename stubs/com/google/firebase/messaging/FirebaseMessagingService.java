/* Stand-in for Firebase Instance ID and Cloud Messaging (a host that cannot be reached here): written from the app's callers; the token is made locally and no message ever arrives from outside. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's push receiver; the stand-in never delivers messages by itself. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) { }

    public void onNewToken(String token) { }

    public void onDeletedMessages() { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
