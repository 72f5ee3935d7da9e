package app.util;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

/**
 * Keeps one SelectionCallback, fixed at construction.
 */
public final class CallbackHolder implements AppUpdaterUtils.UpdateListener {
    public final SelectionCallback callback;

    public CallbackHolder(SelectionCallback checkedChangedCallback) {
        this.callback = checkedChangedCallback;
    }

    /** Passes on whether a newer version exists, with its version code (0 when unknown). */
    @Override
    public void onSuccess(Update update, Boolean isUpdateAvailable) {
        Integer code = update == null ? null : update.getLatestVersionCode();
        callback.onChanged(Boolean.TRUE.equals(isUpdateAvailable), code == null ? 0 : code);
    }

    /** A failed check is silent. */
    @Override
    public void onFailed(AppUpdaterError error) {
    }
}
