/*
 * Click handler that starts a PublishTask for the held SiteSyncDialog, then requests garbage
 * collection, and swallows any exception thrown along the way.
 */
package app.dialogs;

import android.view.View;

public class CacheClearListener implements View.OnClickListener
{
    public final SiteSyncDialog host;

    public CacheClearListener(SiteSyncDialog host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View view)
    {
        try {
            new PublishTask(host).execute();
            System.gc();
        } catch (Exception ignored) {}
    }
}
