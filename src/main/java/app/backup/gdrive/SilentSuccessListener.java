package app.backup.gdrive;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Shared, stateless listener that discards task results. A single INSTANCE serves every caller,
 * such as each delete task.
 */
public final class SilentSuccessListener implements OnSuccessListener<Object> {
    public static final SilentSuccessListener INSTANCE = new SilentSuccessListener();

    @Override
    public final void onSuccess(Object value) {
        // the result is ignored
    }
}
