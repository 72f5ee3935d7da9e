/*
 * Screen that switches the app to online mode from a seller code, which is either typed into a
 * dialog or read from a QR scan. It also shows the current profile state. refreshStatus reads
 * isActivated from the app config and the current profile from DatabaseHelper, then sets the
 * status section, the profile label and both activation buttons. activateWithCode rejects short
 * codes, asks whether to clear data first, and starts either ClearDataTask or ActivationTask with
 * the code. ActivateSellerTask fetches and applies the license in the background and, on success,
 * chains into ActivationFinishTask, while the menu's exit option blanks the user sids and
 * refreshes the status.
 */
package com.lannotro.vendas.drawer;

import com.google.zxing.integration.android.IntentIntegrator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.report.ActivateCodeListener;
import app.report.ActivationTask;
import app.report.ClearDataTask;
import app.report.DismissClickListener;
import app.ui2.ClearDatabaseTask;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.dialogs.ConfirmCheckDialog;
import app.listener.BooleanCallback;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FinanceQueries;

import org.json.JSONObject;

/*
 * Esta classe está depreciada.
 */
@Deprecated
public class AtivarCodVendedorOnlineActivity extends AppCompatActivity {

  /**
   * Disabled by refreshStatus while online mode is active, together with
   * mActivate2WithSellerCodeButton, so neither activation path can be started twice.
   */
  public Button                mActivateWithSellerCodeButton;
  public Button                mActivate2WithSellerCodeButton;
  public TextView            mCurrentLicenseText;
  /**
   * Status section that refreshStatus shows only while online mode is active and hides with GONE
   * otherwise.
   */
  public View                mSidSectionView;

  /**
   * Only read in this class: onResume hides it if it is showing and onStop dismisses it, and both
   * skip a null value.
   */
  public ProgressDialog progressDialog;


  /**
   * Rebuilds every status widget from persisted state, so it must run after anything that changes
   * online mode or the profile. onCreate and the exit dialog call it. The label reads GERENTE when
   * the current profile's isTipoAtivo is true, otherwise VENDEDOR.
   */
  public void refreshStatus() {
    this.mSidSectionView.setVisibility(this.isActivated() ? View.VISIBLE : View.GONE);
    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
    mCurrentLicenseText.setText(  databaseHelper.loadProfile(databaseHelper.getCurrentProfileId()).isTipoAtivo() ? "GERENTE" : "VENDEDOR"  );
    mActivateWithSellerCodeButton.setEnabled(!this.isActivated());
    mActivate2WithSellerCodeButton.setEnabled(!this.isActivated());
  }

  /**
   * Checks whether the online mode is enabled in the configuration.
   *
   * @return true if the online mode is enabled, false otherwise
   */
  public boolean isActivated() {
    return AppUtils.getConfig(this).isOnlineEnabled();
  }

  /**
   * Ativa dados para trabalhar online
   *
   * @param seller_code o código do vendedor
   */
  public void activateWithCode(final String seller_code) {

    // Only the length is checked here, so a 9-character code shows the message and no dialog
    // opens. A null code, for example a scan result without SCAN_RESULT, throws
    // NullPointerException on this line.
    if ( seller_code.length() < 10 ) {
      AppUtils.showMessage(this, "Código do vendedor inválido.");
      return;
    }

    // The dialog opens with the clear-data box checked but not required, so the user can continue
    // either way.
    ConfirmCheckDialog diag = new ConfirmCheckDialog(this);
    diag.messageView.setText("É recomendado excluir os dados para evitar problemas de sincronização.");
    diag.checkBox.setText("Excluir dados.");
    diag.setSubmitEnabled(true);
    diag.submitButton.setText("Continuar");
    diag.setCheckVisible(true);
    diag.setChecked(true);
    diag.setRequireCheck(false);
    diag.submitCallback = new BooleanCallback() {

      @Override
      public void onResult(Boolean respon) {
        // True hands seller_code to ClearDataTask along with the names from
        // ClearDatabaseTask.getTableNames; false passes the same code straight to ActivationTask.
        if ( respon ) {
          new ClearDataTask(AtivarCodVendedorOnlineActivity.this, AtivarCodVendedorOnlineActivity.this, ClearDatabaseTask.getTableNames(), seller_code).execute(new String[0]);
        }
        else {
          new ActivationTask( AtivarCodVendedorOnlineActivity.this, AtivarCodVendedorOnlineActivity.this, seller_code).execute(new Void[0]);
        }
      }
    };
    diag.dialog.show();
  }

  /**
   * Starts a ZXing scan limited to QR codes, in portrait with the orientation locked and a beep.
   * Request code 0 is the value onActivityResult matches before reading SCAN_RESULT.
   */
  public void clickAtivarQRCode(View view) {
    IntentIntegrator integrator = new IntentIntegrator(this);
    integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
    integrator.setCaptureActivity(PortraitCaptureActivity.class);
    integrator.setOrientationLocked(true);
    integrator.setBeepEnabled(true);
    startActivityForResult(integrator.createScanIntent(), 0);
  }

  /**
   * ActivateCodeListener receives this activity and the EditText so it can read the pasted code
   * when OK is pressed; DismissClickListener handles cancel.
   */
  public void clickAtivarVendedor(View view) {

    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Cole o código do vendedor");

    // Set up the input
    final EditText mCodeLicenseEdit = new EditText(this);
    mCodeLicenseEdit.setHint("código do vendedor");
    builder.setView(mCodeLicenseEdit);

    // Set up the buttons
    builder.setPositiveButton(android.R.string.ok, new ActivateCodeListener(this, mCodeLicenseEdit));
    builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));

    builder.create().show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only request 0, the QR scan, is handled. A cancelled scan returns a result other than
    // RESULT_OK and does nothing.
    if(requestCode == 0) {
      if (resultCode == RESULT_OK) {
        // The scanned text goes through the same length check and confirm dialog as a typed code.
        String code      = intent.getStringExtra("SCAN_RESULT");
        activateWithCode(code);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cod_vendedor_online);

    // All four views must be bound before refreshStatus, which dereferences each of them.
    mSidSectionView               = this.findViewById(R.id.ll_status);
    mCurrentLicenseText           = (TextView) this.findViewById(R.id.txt_perfil_atual);
    mActivateWithSellerCodeButton = (Button) this.findViewById(R.id.btn_ativar_vendedor);
    mActivate2WithSellerCodeButton = (Button) this.findViewById(R.id.btn_ativar_qr_code);

    refreshStatus();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_opcoes_online, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch ( item.getItemId() ) {
      case R.id.menu_sair_integracao:
        (new AlertDialog.Builder(this))
                      .setTitle("Sair")
                      .setMessage("Deseja sair do perfil?")
                      .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                    // Writes empty sids for the config's customerId; refreshStatus
                                    // then re-reads isActivated and the profile to redraw the
                                    // screen.
                                    DatabaseHelper.getInstance(AtivarCodVendedorOnlineActivity.this)
                                                  .setUserSids(AppUtils.getConfig(AtivarCodVendedorOnlineActivity.this).customerId, "", "");
                                    AtivarCodVendedorOnlineActivity.this.refreshStatus();
                                  }
                                })
                      .setNegativeButton(android.R.string.cancel, null)
                      .show();
      break;
    }
    // Returns true for every item id, including ones not handled by the switch.
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu (Menu menu) {
    // Exit is enabled only while online mode is active, and this is recomputed each time the menu
    // is prepared.
    menu.findItem(R.id.menu_sair_integracao).setEnabled(this.isActivated());
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // hide keeps the dialog object so it can be shown again, whereas onStop dismisses it for good.
    if ( progressDialog != null && progressDialog.isShowing() )
      progressDialog.hide();
  }

  @Override
  public void onStop() {
    super.onStop();
    if ( progressDialog != null )
      progressDialog.dismiss();
  }

  /**
   * Activates one code: onPreExecute blocks the UI with a dialog that cannot be cancelled and
   * calls AppUtils.prepareLicenseRequest, doInBackground fetches and stores the license, and
   * onPostExecute dismisses the dialog and either chains the next task or reports the failure.
   */
  public class ActivateSellerTask extends AsyncTask<String, Void, Boolean> {

    public ProgressDialog progressDialog;
    public Context        context;
    public String         code;
    /**
     * Set only for a null response or a server error; it stays empty when an exception was caught,
     * so the user then sees only the generic text.
     */
    public String         resultMessage = "";

    public ActivateSellerTask(Context context, String code) {
      this.context = context;
      this.code = code;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();

      // The context must be an Activity, because onPostExecute casts it to one to show the failure
      // message.
      progressDialog = ProgressDialog.show(context, "", VMApp.getResString(R.string.favor_aguarde) );
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);

      AppUtils.prepareLicenseRequest();
    }

    @Override
    public Boolean doInBackground( String... args ) {

      Boolean  result = false;
      ApiClient apiClient = new ApiClient();
      try {
        // Three outcomes: a null response fails with a local message, error=true fails with the
        // server's msg, and otherwise the lic object is used. Any exception, including the
        // JSONException that getJSONObject throws when lic is absent, yields false.
        JSONObject json = apiClient.fetchLicense(this.code);
        if ( json == null ) {
          this.resultMessage = "Não foi possível realizar a consulta.";
          result = false;
        }
        else if ( json.optBoolean("error") ) {
          this.resultMessage = json.optString("msg");
          result = false;
        }
        else {
          json = json.getJSONObject("lic");
          // The finance data is applied before the profile is saved, so if applyOnlineLicense
          // throws, Profile.saveFromJson is never reached.
          FinanceQueries.applyOnlineLicense(json);
          Profile.saveFromJson(json);
          result = true;
        }

      } catch ( Exception e ) {
        e.printStackTrace();
        result = false;
      }

      return result;
    }

    @Override
    public void onPostExecute( Boolean result ) {
      // The dialog is dismissed before either branch, so it never stays on screen after the task
      // ends.
      progressDialog.dismiss();

      if ( result ) {
        // Success continues in ActivationFinishTask, which receives this activity twice.
        new ActivationFinishTask(         AtivarCodVendedorOnlineActivity.this
                                                  ,AtivarCodVendedorOnlineActivity.this
                         ).execute(new Void[0]);
      }
      else
        AppUtils.showMessage((Activity) context, "Não foi possível completar a operação.\r\n" + resultMessage);
    }
  }

  /**
   * Started by app.report.ActivationTask once the code is confirmed unique: the seller-code
   * activation itself, i.e. ActivateSellerTask for that code.
   */
  public class ActivateCodeTask extends ActivateSellerTask {
    public ActivateCodeTask(AtivarCodVendedorOnlineActivity activity, String code) {
      super(activity, code);
    }
  }
}
