/*
 * Builds a non-cancelable dialog for registering a new company (tax ID, names, contacts and
 * address) and saves it locally. The constructor inflates the layout, binds every field and wires
 * the listener fields, which are therefore initialised before it runs. The document-type picker
 * stores its choice as the button's tag, and the CNPJ lookup reads that tag. Lookups fill fields
 * in place. Submit validates the name and rejects a tax ID already stored, then passes collectData
 * into saveEmpresa. saveEmpresa reports success through the OrderSendListener and closes the
 * dialog; on failure the dialog stays open.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.core.period.AccountLoader;
import app.listener.EmailFieldsListener;
import app.listener.OrderSendListener;
import app.sales.db.AppConfig;
import app.sales.db.CnpjResult;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Tag;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;

public class AddEmpresaDialog {
  public final AlertDialog dialog;
  public final Activity activity;
  public OrderSendListener callback;
  public EditText cnpjField;
  public Button tipoDocButton;
  public EditText nomeField;
  public EditText fantasiaField;
  public EditText telefoneField;
  public EditText emailField;
  public EditText abertura;
  public EditText situacao;
  public EditText cepField;
  public EditText bairro;
  public EditText logradouro;
  public EditText numero;
  public EditText complemento;
  public EditText municipio;
  public EditText ufField;
  public CheckBox clienteCheck;
  public CheckBox fornecedorCheck;
  public CheckBox transportadoraCheck;
  public View optionsLayout;
  public ImageButton buscarCnpjButton;
  public ImageButton buscarCepButton;
  public TextView cnpjNotFoundLabel;

  /**
   * Shows the stored document types as a single-choice list. The chosen name becomes both the
   * button's tag and its text, and the tag is what buscarCnpjClickListener and collectData read
   * later.
   */
  public View.OnClickListener tipoDocClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      final ArrayList<Tag> tiposDoctos = (ArrayList<Tag>) DatabaseHelper.getInstance(activity).listTiposDoctos(true);
      final String[] items = new String[tiposDoctos.size()];
      for (int i = 0; i < tiposDoctos.size(); i++) { items[i] = tiposDoctos.get(i).name; }
      // Index 0 is preselected. Picking it clears the tag and text to "", so the first entry means
      // "no type" rather than a real type.
      new androidx.appcompat.app.AlertDialog.Builder(activity).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ListView lv = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
          int checkedItemPosition = lv.getCheckedItemPosition();
          view.setTag(checkedItemPosition == 0 ? "" : items[checkedItemPosition]);
          ((Button) view).setText(checkedItemPosition == 0 ? "" : items[checkedItemPosition]);
          // The last entry does not act as a normal type. It also opens DocTypeDialog, and its
          // name is still stored as the tag and text above.
          if (checkedItemPosition == items.length - 1) {
            DocTypeDialog docTypeDlg = new DocTypeDialog(activity, null);
            docTypeDlg.dialog.show();
          }
          dialog.dismiss();
        }
      }).show();
    }
  };

  /**
   * Online lookup runs only for a CNPJ. A free license gets the AlertBuilder dialog instead of a
   * query.
   */
  public View.OnClickListener buscarCnpjClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Object tag = tipoDocButton.getTag();
      // The comparison is exact and case-sensitive, so only a tag of "CNPJ" set by the type picker
      // passes; a null tag (nothing picked yet) is rejected too.
      if (tag == null || !tag.toString().equals("CNPJ")) {
        AppUtils.showMessage(activity, VMApp.resString(R.string.consulta_online_disponivel_apenas_para_o_cnpj));
        return;
      }
      if (AppConfig.isFreeLicense()) {
        AlertBuilder alertBuilder = new AlertBuilder(activity);
        alertBuilder.dialog.show();
      } else {
        // Formatting is stripped first, so a formatted 14-digit number passes. The regex then
        // rejects an empty string, because "+" needs at least one digit.
        String cnpj = AppUtils.keepDigits(cnpjField.getText().toString());
        if (!cnpj.matches("[0-9]+")) {
          AppUtils.showMessage(activity, VMApp.resString(R.string.cnpj_invalido));
          return;
        }
        if (cnpj.length() != 14) {
          AppUtils.showMessage(activity, VMApp.resString(R.string.cnpj_invalido));
          return;
        }
        CnpjSearchTask findCnpjAsync = new CnpjSearchTask(activity, cnpj) {
          // Runs after the search. Any open progress indicator is closed first, then one of three
          // outcomes applies: null shows the label with its existing text, status "error" (any
          // case) shows the server message, and anything else overwrites every field with the
          // result.
          @Override public void onPostExecute(CnpjResult res) {
            if (context != null) {
              if (progress.isShowing()) { progress.dismiss(); }
            }
            if (res == null) {
              cnpjNotFoundLabel.setVisibility(View.VISIBLE);
            } else {
              if (res.status.toLowerCase().equals("error")) {
                cnpjNotFoundLabel.setText(res.message);
                cnpjNotFoundLabel.setVisibility(View.VISIBLE);
              } else {
                cnpjField.setText(res.cnpj);
                nomeField.setText(res.nome);
                fantasiaField.setText(res.fantasia);
                telefoneField.setText(res.telefone);
                situacao.setText(res.situacao);
                abertura.setText(res.abertura);
                emailField.setText(res.email);
                cepField.setText(res.cep);
                bairro.setText(res.bairro);
                logradouro.setText(res.logradouro);
                numero.setText(res.numero);
                complemento.setText(res.complemento);
                municipio.setText(res.municipio);
                ufField.setText(res.uf);
              }
            }
          }
        };
        findCnpjAsync.execute();
      }
    }
  };

  public View.OnClickListener buscarCepClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Checks the typed postal code the same way as the CNPJ. Non-digits are dropped, an empty
      // result is rejected by the regex, and only exactly 8 digits open the confirm dialog.
      String cep = AppUtils.keepDigits(cepField.getText().toString());
      if (!cep.matches("[0-9]+")) {
        AppUtils.showMessage(activity, VMApp.resString(R.string.cep_invalido));
        return;
      }
      // Cep only contains digits and has 8 numerals. Now try to confirm it
      if (cep.length() == 8) {
        // The confirm dialog writes back street, district, complement, city and state only. The
        // number and postal code fields keep what the user typed.
        CepConfirmDialog confirmDlg = new CepConfirmDialog(activity, cep, new EmailFieldsListener() {
          @Override
          public void onFieldsChanged(String textLogradouro, String textBairro, String textComplemento, String textCidade,
                                      String textEstado) {
            logradouro.setText(textLogradouro);
            bairro.setText(textBairro);
            complemento.setText(textComplemento);
            municipio.setText(textCidade);
            ufField.setText(textEstado);
          }
        });
        String title = activity.getString(R.string.title_activity_confirma_cep_dialog);
        confirmDlg.builder.setTitle(title);
        confirmDlg.builder.show();
      } else if (cep.length() == 0) {
        AppUtils.showMessage(activity, activity.getString(R.string.cep_invalido));
      } else {
        AppUtils.showMessage(activity, activity.getString(R.string.cep_invalido_o_cep_deve_possuir_8_numerais));
      }
    }
  };

  /**
   * Flips the options panel's visibility on every change without reading isChecked. The panel
   * stays in step with the toggle only if both start in matching states.
   */
  public CompoundButton.OnCheckedChangeListener optionsCheckListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      optionsLayout.setVisibility(optionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  };

  public View.OnClickListener submitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      DatabaseHelper dbHelper;
      // The name is the only required field. Any non-empty text passes, including spaces only.
      if (!(nomeField.getText().toString().length() > 0)) {
        nomeField.setError(activity.getString(R.string.nome_invalido));
        nomeField.requestFocus();
      } else {
        String cnpj = cnpjField.getText().toString();
        if (cnpj.length() > 0) {
          dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
          long empresa = 0;
          SQLiteDatabase db = dbHelper.getReadableDatabase();
          // Duplicate check on the tax ID. Dots, dashes and slashes are removed from the stored
          // value, and every non-digit from the input, before comparing. For example, stored
          // "12.345.678/0001-90" matches typed "12345678000190". Only the first matching row is
          // read.
          Cursor cursor = db.rawQuery("select idempresa from empresas where replace(replace( replace(cnpj_cpf, '.', ''), '-',''), '/', '') = ?",
                                      new String[]{cnpj.replaceAll("[^0-9]", "")});
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              empresa = cursor.getLong(cursor.getColumnIndex("idempresa"));
            } else {
              cursor.close();
            }
          }
          // A match blocks the save and shows the existing company's trade name on the tax ID
          // field. An empty tax ID skips this check entirely.
          if (empresa > 0) {// Verificar duplicidade para cnpj
            Company2 e = Company2.load(empresa);
            cnpjField.setError(activity.getString(R.string.o_cnpj_ja_esta_cadastrado, e.displayNameTrade()));
            cnpjField.requestFocus();
            return;
          }
        }
        // Nothing is saved while no callback is set, so the dialog just stays open.
        if (callback != null) {
          saveEmpresa(collectData());
        }
      }
    }
  };

  public View.OnClickListener cancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dialog.dismiss();
    }
  };

  /**
   * The cnpj argument prefills the tax ID field. Both search buttons start hidden, so their
   * listeners only run if something makes the buttons visible.
   */
  public AddEmpresaDialog(final Activity activity, String cnpj, final OrderSendListener callback) {
    this.activity = activity;
    this.callback = callback;

    // setCancelable(false) stops back and outside taps from closing the dialog. It closes only
    // through the cancel button or a successful save.
    this.dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.activity_dialog_add_empresas, null);
    dialog.setView(dialogView);
    Button submitButton = (Button) dialogView.findViewById(R.id.submitButton);
    Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
    ToggleButton moreButton = (ToggleButton) dialogView.findViewById(R.id.optionsButton);
    submitButton.setOnClickListener(submitClickListener);
    cancelButton.setOnClickListener(cancelClickListener);
    moreButton.setOnCheckedChangeListener(optionsCheckListener);
    optionsLayout = dialogView.findViewById(R.id.ll_opcoes);
    clienteCheck = (CheckBox) dialogView.findViewById(R.id.chk_tipo_cli);
    fornecedorCheck = (CheckBox) dialogView.findViewById(R.id.chk_tipo_forn);
    transportadoraCheck = (CheckBox) dialogView.findViewById(R.id.chk_tipo_transp);
    cnpjNotFoundLabel = (TextView) dialogView.findViewById(R.id.lbl_cnpj_sem_dados);
    cnpjField = (EditText) dialogView.findViewById(R.id.edt_cnpj);

    tipoDocButton = (Button) dialogView.findViewById(R.id.btn_tipo_doc);
    nomeField = (EditText) dialogView.findViewById(R.id.edt_nome);
    fantasiaField = (EditText) dialogView.findViewById(R.id.edt_fantasia);
    telefoneField = (EditText) dialogView.findViewById(R.id.edt_telefone);
    emailField = (EditText) dialogView.findViewById(R.id.edt_email);
    situacao = (EditText) dialogView.findViewById(R.id.edt_situacao);
    abertura = (EditText) dialogView.findViewById(R.id.edt_abertura);
    cepField = (EditText) dialogView.findViewById(R.id.edt_cep);
    bairro = (EditText) dialogView.findViewById(R.id.edt_bairro);
    logradouro = (EditText) dialogView.findViewById(R.id.edt_logradouro);
    numero = (EditText) dialogView.findViewById(R.id.edt_numero);
    complemento = (EditText) dialogView.findViewById(R.id.edt_complemento);
    municipio = (EditText) dialogView.findViewById(R.id.edt_municipio);
    ufField = (EditText) dialogView.findViewById(R.id.edt_uf);
    buscarCnpjButton = (ImageButton) dialogView.findViewById(R.id.btn_buscar_cnpj);
    buscarCepButton = (ImageButton) dialogView.findViewById(R.id.btn_buscar_cep);
    cnpjField.setText(cnpj);

    tipoDocButton.setOnClickListener(tipoDocClickListener);
    buscarCnpjButton.setVisibility(View.GONE);
    buscarCnpjButton.setOnClickListener(buscarCnpjClickListener);
    buscarCepButton.setVisibility(View.GONE);
    buscarCepButton.setOnClickListener(buscarCepClickListener);
  }

  /**
   * Copies the current text of every field into a CnpjResult, the same type the online lookup
   * fills. The document type comes from the picker's tag, and is "" when no type was picked.
   */
  private CnpjResult collectData() {
    CnpjResult res = new CnpjResult();
    Object tag = this.tipoDocButton.getTag();
    res.tipoDoc = tag != null ? tag.toString() : "";
    res.cnpj = this.cnpjField.getText().toString();
    res.nome = this.nomeField.getText().toString();
    res.fantasia = this.fantasiaField.getText().toString();
    res.telefone = this.telefoneField.getText().toString();
    res.email = this.emailField.getText().toString();
    res.abertura = this.abertura.getText().toString();
    res.situacao = this.situacao.getText().toString();
    res.cep = this.cepField.getText().toString();
    res.bairro = this.bairro.getText().toString();
    res.logradouro = this.logradouro.getText().toString();
    res.numero = this.numero.getText().toString();
    res.complemento = this.complemento.getText().toString();
    res.municipio = this.municipio.getText().toString();
    res.uf = this.ufField.getText().toString();
    return res;
  }

  // Saves the company; on success notifies the callback and closes the dialog
  private void saveEmpresa(CnpjResult res) {
    DatabaseHelper dbHelper;
    Company2 empresa = new Company2();
    empresa.docType = res.tipoDoc;
    empresa.taxId = res.cnpj;
    empresa.name = res.nome;
    // Each role checkbox is stored as "S" when checked and "N" otherwise.
    empresa.typeEmployer = this.clienteCheck.isChecked() ? "S" : "N";
    empresa.typeSupplier = this.fornecedorCheck.isChecked() ? "S" : "N";
    empresa.typeCarrier = this.transportadoraCheck.isChecked() ? "S" : "N";
    empresa.tradeName = res.fantasia;
    empresa.phone = res.telefone;
    empresa.email = res.email;
    empresa.zipCode = res.cep;
    empresa.district = res.bairro;
    empresa.address = res.logradouro;
    empresa.addressNumber = res.numero;
    empresa.complement = res.complemento;
    empresa.cityName = res.municipio;
    empresa.stateCode = res.uf;
    dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

    // The company reference depends on the active profile. If isNotTipoAtivo is true, a random
    // UUID is set only when the profile has no document number, and otherwise reference is left
    // unset. In all other cases the next company code is peeked, varying with hasAgency.
    Profile entry = AppUtils.getActiveProfile();
    if (entry.isNotTipoAtivo()) {
      if (TextUtils.isEmpty(entry.documentNumber)) { empresa.reference = AppUtils.randomUuid(); }
    } else {
      empresa.reference = dbHelper.peekCompanyCode(entry.hasAgency());
    }
    dbHelper.save(empresa);
    // Success is judged by reloading the company by its id after save. A null result is treated as
    // a reference collision: the user is told, the "empresas" sequence is advanced so a retry can
    // get a new code, and the dialog stays open.
    if (dbHelper.getEmpresa(empresa.companyId) == null) {
      Toast.makeText(activity, String.format(VMApp.resString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outro_cliente),
                                             empresa.reference), Toast.LENGTH_LONG).show();
      dbHelper.nextSequence("empresas", true);
    } else {
      // On success a broadcast is sent, then the listener gets both the saved company and the raw
      // field data.
      AccountLoader.broadcastAction("com.lannotro.vendas.CHANGE_VERSAO_ONLINE");
      OrderSendListener listener = this.callback;
      if (listener != null) {
        listener.onSendRequested(empresa, res);
      }
      this.dialog.dismiss();
    }
  }
}
