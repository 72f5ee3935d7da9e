/* Stand-in for Firebase Instance ID and Cloud Messaging (a host that cannot be reached here): written from the app's callers; the token is made locally and no message ever arrives from outside. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;

/** One id and token per process, made locally. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    private final String token;

    private FirebaseInstanceId() {
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder(id).append(':');
        for (byte x : b) sb.append(String.format("%02x", x));
        token = sb.toString();
    }

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getId() { return id; }

    /**
     * Always returns the local token at once; the real getToken() can give null while a token is
     * still being fetched.
     */
    public String getToken() { return token; }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() { return id; }

            @Override
            public String getToken() { return token; }
        });
    }
}
