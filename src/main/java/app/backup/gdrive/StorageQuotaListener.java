/*
 * Takes the About from StorageQuotaCallable and computes the used share of the quota as a whole
 * percent. The configuration activity's bar and text are filled, and the panel revealed, only when
 * under 5% is free; otherwise the panel is hidden.
 */
package app.backup.gdrive;

import com.google.api.services.drive.model.About;

import com.google.android.gms.tasks.OnSuccessListener;

import android.view.View;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.global.R;

import app.util.AnimationHelper;

/**
 * Shows the Drive storage usage when less than 5% of it is free
 */
public class StorageQuotaListener implements OnSuccessListener<Object> {

	public final GDriveConfigurarActivity activity;

    public StorageQuotaListener(GDriveConfigurarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        About about = (About) value;
        try {
            // When no limit is reported, nothing changes and the panel keeps its current
            // visibility.
            if (about.getStorageQuota().getLimit() != null) {
                long usedStorage = about.getStorageQuota().getUsage();
                long totalQuota = about.getStorageQuota().getLimit();

                // A zero limit becomes 1 to avoid division by zero. Any usage then exceeds 100%,
                // which the clamp below caps.
                if (totalQuota == 0) {
                    totalQuota = 1;
                }
                // Integer math truncates. For example, 14.6 GB used of 15 GB gives 1460/15 = 97
                // percent used and 3 free, so the panel shows.
                long usedPercent = ( usedStorage * 100) / totalQuota;
                if (usedPercent > 100) {
                    usedPercent = 100;
                }

                long freePercent = (100 - usedPercent);
                // The panel appears from 96% used upward, since 95% used leaves 5 free and hides
                // it.
                if (freePercent < 5) {
                    activity.usageProgress.setProgress((int)usedPercent);
                    activity.quotaUsedText.setText(activity.getString(R.string.armazenamento_perc_usado, String.valueOf(usedPercent)));
                    // The fade runs only when the panel was GONE, so repeated low readings do not
                    // replay the animation.
                    if (activity.freeSpaceLayout.getVisibility() == View.GONE) {
                        AnimationHelper.fadeIn(activity, activity.freeSpaceLayout);
                    }
                    activity.freeSpaceLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.freeSpaceLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any error, such as a missing usage value, is only logged and leaves the views as
            // they were.
            e.printStackTrace();
        }
    }
}
