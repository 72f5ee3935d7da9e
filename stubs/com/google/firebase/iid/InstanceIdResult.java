/* Stand-in for Firebase Instance ID and Cloud Messaging (a host that cannot be reached here): written from the app's callers; the token is made locally and no message ever arrives from outside. */
package com.google.firebase.iid;

/** The instance id and its push token. */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
