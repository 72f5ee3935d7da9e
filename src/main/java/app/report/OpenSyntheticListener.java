/*
 * Click handler that opens the HomeLstLancSintetico screen from the accounts activity; the intent
 * is built with the application context but started through the activity itself.
 */
package app.report;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.HomeLstLancSintetico;

public class OpenSyntheticListener implements View.OnClickListener {
    public final HomeContasActivity activity;

    public OpenSyntheticListener(HomeContasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), HomeLstLancSintetico.class);
        this.activity.startActivity(intent);
    }
}
