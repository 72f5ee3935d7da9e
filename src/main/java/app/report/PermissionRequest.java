/*
 * Refreshable hook that, on refresh, asks Android for the permissions in the activity's
 * cameraPermissions array on behalf of the given Activity, using request code 199.
 */
package app.report;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import app.dialogs.Refreshable;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity2;

public class PermissionRequest implements Refreshable {

    public final HomeLstProdutosActivity2 activity;
    public final Activity context;

    public PermissionRequest(HomeLstProdutosActivity2 homeLstProdutosActivity2, Activity activity2) {
        this.activity = homeLstProdutosActivity2;
        this.context = activity2;
    }

    @Override
    public void refresh() {
        // The outcome comes back to the context activity's onRequestPermissionsResult under
        // request code 199.
        ActivityCompat.requestPermissions(context, activity.cameraPermissions, 199);
    }

}
