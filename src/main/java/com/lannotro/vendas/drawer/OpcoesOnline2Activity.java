/*
 * Screen for online and manager options. It shows sections based on whether online mode is enabled
 * and whether the active profile has an agency. Its buttons open the seller list, the monitoring
 * screen, a site sync dialog, or a login or manager-activation prompt. The menu can leave the
 * profile by clearing the stored session ids, after which the sections are recalculated.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.report.InternetCheckListener;
import app.util.AppUtils;
import app.dialogs.RemoteSync;
import app.dialogs.SiteSyncDialog;

public class OpcoesOnline2Activity extends AppCompatActivity {

    public View activateManagerLayout;
    public View statusLayout;
    public View publishLayout;
    public View addDeviceLayout;
    public View monitLayout;

    /**
     * Hide or show user interface components according
     * to instance manager state.
     */
    public void refreshVisibility() {

        boolean hasManager = AppUtils.getConfig(this).isOnlineEnabled();

        // The agency check depends on hasManager, so the site sections can only appear together
        // with the status section.
        boolean enableSite = hasManager && AppUtils.getActiveProfile().hasAgency();

        activateManagerLayout.setVisibility(hasManager ? View.GONE : View.VISIBLE);

        statusLayout.setVisibility(hasManager ? View.VISIBLE : View.GONE);
        publishLayout.setVisibility(enableSite ? View.VISIBLE : View.GONE);
        addDeviceLayout.setVisibility(enableSite ? View.VISIBLE : View.GONE);

        monitLayout.setVisibility(enableSite ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.lannotro.vendas.global.R.layout.activity_opcoes_online2);

        activateManagerLayout = findViewById(R.id.ll_ativar_gerente);
        statusLayout = findViewById(R.id.ll_status_perfil);
        publishLayout = findViewById(R.id.ll_perf_publicar);
        addDeviceLayout = findViewById(R.id.ll_perf_add_device);
        monitLayout = findViewById(R.id.ll_perf_monit);

        // Must run after every layout is looked up, because refreshVisibility uses them all.
        refreshVisibility();
    }

    public void clickAddDevice(View v) {

        // Opens the seller list screen.
        Context context = this.getApplicationContext();
        Intent intent = new Intent(
                context,
                ListaVendedoresActivity.class);

        startActivity(intent);
    }

    public void clickPublicar(View v) {

        SiteSyncDialog dialog = new SiteSyncDialog(this);

        // The publish dialog uses the RemoteSync.FLAGS counter.
        dialog.counter = RemoteSync.FLAGS;

        dialog.dialog.show();
    }

    public void clickMonit(View v) {

        Context context = this.getApplicationContext();
        Intent intent = new Intent(
                context,
                HomeMonitActivity.class);

        startActivity(intent);
    }

    public void clickAtivarGerente(View v) {

        // A logged-out user is sent to the login screen after a confirmation. Otherwise the OK
        // button of the manager confirmation goes to InternetCheckListener.
        boolean canLogin = Login2Activity.isLoggedOut();

        final Context context = this;

        if (canLogin) {

                new AlertDialog.Builder(this)
                    .setTitle(getString(com.lannotro.vendas.global.R.string.login_titulo_entrar))
                    .setMessage(getString(com.lannotro.vendas.global.R.string.mensagem_entrar))
                    .setPositiveButton(getString(com.lannotro.vendas.global.R.string.continuar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent intent = new Intent(
                                            context,
                                            Login2Activity.class);

                                    context.startActivity(intent);
                                }
                            }
                    ).setNegativeButton(android.R.string.cancel, null).show();

        } else {



            new AlertDialog.Builder(this)
                .setTitle("Definir gerente")
                .setMessage("Confirma que este aparelho funcione como gerente?")
                .setPositiveButton(getString(android.R.string.ok),
                        new InternetCheckListener(
                                this
                        )
                )
                .setNegativeButton(android.R.string.cancel, null).show();
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_opcoes_online, menu);

        MenuItem item = menu.findItem(R.id.menu_integrar_produtos);

        // The product integration item is always hidden.
        item.setVisible(false);

        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, so leaving the profile is possible only while
        // online mode is enabled.
        menu.findItem(R.id.menu_sair_integracao)
                .setEnabled(AppUtils.getConfig(this).isOnlineEnabled());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SiteSyncDialog dialog;
        int counter, id = item.getItemId();

        switch (id) {
            case R.id.menu_sair_integracao:

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("Vers\u00e3o ONLINE");

                alert.setMessage("Deseja sair do perfil?");

                alert.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // clear user session.
                                //
                                DatabaseHelper.getInstance(OpcoesOnline2Activity.this)
                                        .setUserSids(
                                                AppUtils.getConfig(OpcoesOnline2Activity.this).customerId,
                                                "",
                                                ""
                                        );

                                // Recalculates the sections from the current config once the
                                // session has been cleared.
                                refreshVisibility();
                            }
                        }).
                        setNegativeButton(android.R.string.cancel, null).show();


                break;

            case R.id.menu_integrar_produtos:

                dialog = new SiteSyncDialog(this);
                counter = RemoteSync.FLAGS;

                // The integration dialog gets the fixed counter 16.
                dialog.counter = 16;

                dialog.dialog.show();

                break;

        }

        // Every item reports as handled, including ids not matched by the switch.
        return true;
    }

}
