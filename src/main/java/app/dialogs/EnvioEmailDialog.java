/*
 * Edits per-user e-mail sending preferences in a non-cancelable dialog. Those preferences cover
 * attachment formats, whether the company address gets a copy, optional alternative addresses, and
 * hiding prices. The constructor inflates the layout, binds every control and loads the stored
 * values through Prefs under the logged-in user's id. The segmented group swaps between two
 * profile panes. OK and Cancel are created with null listeners. The confirm and cancel handlers
 * are exposed as fields to be attached to the buttons, which lets confirm keep the dialog open
 * when it has to.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lannotro.vendas.global.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import app.listener.ErrorListener;
import app.sales.db.AppConfig;
import app.sales.db.Prefs;
import app.util.AppUtils;

public class EnvioEmailDialog {

    public final Activity activity;
    public final AlertDialog dialog;
    /**
     * Chooses which of the two profile panes, ll_perfil1 or ll_perfil2, is visible.
     */
    public SegmentedGroup perfilGroup;
    public CheckBox anexaPdfCheck;
    public CheckBox anexaExcelCheck;
    public CheckBox anexaCsvCheck;
    public CheckBox anexaJsonCheck;
    public CheckBox envioEmpresaCheck;
    public CheckBox ccEnvioEmpresaCheck;
    public CheckBox envioAlternativoCheck;
    public CheckBox ccEnvioAlternativoCheck;
    public EditText emailAlternativoField;
    public EditText ccEmailAlternativoField;
    /**
     * Controls ending in 2 read and write the preference keys that end in 2.
     */
    public CheckBox anexaPdf2Check;
    public CheckBox anexaExcel2Check;
    public CheckBox anexaCsv2Check;
    public CheckBox anexaJson2Check;
    public CheckBox ocultarPrecoCheck;
    public EditText emailAlternativo2Field;
    public EditText ccEmailAlternativo2Field;

    public EnvioEmailDialog(Activity activity, ErrorListener listener) {
        this.activity = activity;

        // create() is used rather than show(), so the caller decides when the dialog appears.
        this.dialog = new AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.envio_de_e_mails))
            .setPositiveButton(activity.getString(android.R.string.ok), null)
            .setNegativeButton(activity.getString(android.R.string.cancel), null)
            .setCancelable(false)
            .create();

        View view = activity.getLayoutInflater()
            .inflate(R.layout.activity_dialog_config_envio_emails, null);

        this.dialog.setView(view);

        this.perfilGroup = (SegmentedGroup) view.findViewById(R.id.segmented_perfil);
        this.anexaPdfCheck = (CheckBox) view.findViewById(R.id.chk_anexa_pdf);
        this.anexaExcelCheck = (CheckBox) view.findViewById(R.id.chk_anexa_excel);
        this.anexaCsvCheck = (CheckBox) view.findViewById(R.id.chk_anexa_csv);
        this.anexaJsonCheck = (CheckBox) view.findViewById(R.id.chk_anexa_json);
        this.envioEmpresaCheck = (CheckBox) view.findViewById(R.id.chk_envio_empresa);
        this.ccEnvioEmpresaCheck = (CheckBox) view.findViewById(R.id.chk_cc_envio_empresa);
        this.envioAlternativoCheck = (CheckBox) view.findViewById(R.id.chk_envio_alternativo);
        this.ccEnvioAlternativoCheck = (CheckBox) view.findViewById(R.id.chk_cc_envio_alternativo);
        this.emailAlternativoField = (EditText) view.findViewById(R.id.txt_email_alternativo);
        this.ccEmailAlternativoField = (EditText) view.findViewById(R.id.txt_cc_email_alternativo);
        this.anexaPdf2Check = (CheckBox) view.findViewById(R.id.chk_anexa_pdf2);
        this.anexaExcel2Check = (CheckBox) view.findViewById(R.id.chk_anexa_excel2);
        this.anexaCsv2Check = (CheckBox) view.findViewById(R.id.chk_anexa_csv2);
        this.anexaJson2Check = (CheckBox) view.findViewById(R.id.chk_anexa_json2);
        this.ocultarPrecoCheck = (CheckBox) view.findViewById(R.id.chk_ocultar_preco);
        this.emailAlternativo2Field = (EditText) view.findViewById(R.id.txt_email_alternativo2);
        this.ccEmailAlternativo2Field = (EditText) view.findViewById(R.id.txt_cc_email_alternativo2);

        // Only the two profile ids switch panes, and any other id leaves visibility unchanged. The
        // initial visibility comes from the layout.
        perfilGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.email_perfil1:
                        view.findViewById(R.id.ll_perfil1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.ll_perfil2).setVisibility(View.GONE);
                        break;
                    case R.id.email_perfil2:
                        view.findViewById(R.id.ll_perfil1).setVisibility(View.GONE);
                        view.findViewById(R.id.ll_perfil2).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Defaults apply when nothing is stored: PDF and the company address start checked, and
        // the other formats and the company copy start unchecked.
        final long userId = AppUtils.getLoggedUserId(activity);
        anexaPdfCheck.setChecked(Prefs.getBooleanForUser("envia_pdf", true, userId));
        anexaExcelCheck.setChecked(Prefs.getBooleanForUser("envia_xls", false, userId));
        anexaCsvCheck.setChecked(Prefs.getBooleanForUser("envia_csv", false, userId));
        anexaJsonCheck.setChecked(Prefs.getBooleanForUser("envia_json", false, userId));
        envioEmpresaCheck.setChecked(Prefs.getBooleanForUser("envia_email_empresa", true, userId));
        ccEnvioEmpresaCheck.setChecked(Prefs.getBooleanForUser("envia_cc_email_empresa", false, userId));

        // Each alternative address has no boolean of its own. Its checkbox starts checked exactly
        // when a non-empty address is stored.
        String emailAlternativo = Prefs.getStringForUser("envia_email_alternativo", "", userId);
        String ccEmailAlternativo = Prefs.getStringForUser("envia_cc_email_alternativo", "", userId);
        envioAlternativoCheck.setChecked(!emailAlternativo.isEmpty());
        ccEnvioAlternativoCheck.setChecked(!ccEmailAlternativo.isEmpty());

        emailAlternativoField.setText(emailAlternativo);
        ccEmailAlternativoField.setText(ccEmailAlternativo);

        // These second-set defaults mirror the first set: PDF is on and Excel, CSV and JSON are
        // off.
        anexaPdf2Check.setChecked(Prefs.getBooleanForUser("envia_pdf2", true, userId));
        anexaExcel2Check.setChecked(Prefs.getBooleanForUser("envia_xls2", false, userId));
        anexaCsv2Check.setChecked(Prefs.getBooleanForUser("envia_csv2", false, userId));
        anexaJson2Check.setChecked(Prefs.getBooleanForUser("envia_json2", false, userId));

        // Hiding prices defaults to on.
        ocultarPrecoCheck.setChecked(Prefs.getBooleanForUser("ocultar_preco", true, userId));

        // The second pair of addresses has no checkboxes and is stored exactly as typed.
        emailAlternativo2Field.setText(Prefs.getStringForUser("envia_email_alternativo2", "", userId));
        ccEmailAlternativo2Field.setText(Prefs.getStringForUser("envia_cc_email_alternativo2", "", userId));

    }


    public View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unchecked box stores "", which discards any typed address. On the next opening
            // the box then starts unchecked and the field empty.
            String emailAlternativo = envioAlternativoCheck.isChecked()
                ? emailAlternativoField.getText().toString()
                : "";

            String ccEmailAlternativo = ccEnvioAlternativoCheck.isChecked()
                ? ccEmailAlternativoField.getText().toString()
                : "";

            // Every preference is written before the license check, so the choices are saved even
            // when the dialog stays open below.
            final long userId = AppUtils.getLoggedUserId(activity);
            Prefs.putBooleanForUser("envia_pdf", anexaPdfCheck.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_xls", anexaExcelCheck.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_csv", anexaCsvCheck.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_json", anexaJsonCheck.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_email_empresa", envioEmpresaCheck.isChecked(), userId, "");

            Prefs.putBooleanForUser("envia_cc_email_empresa", ccEnvioEmpresaCheck.isChecked(), userId, "");
            Prefs.putStringForUser("envia_email_alternativo", emailAlternativo, userId, "");
            Prefs.putStringForUser("envia_cc_email_alternativo", ccEmailAlternativo, userId, "");

            Prefs.putBooleanForUser("envia_pdf2", anexaPdf2Check.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_xls2", anexaExcel2Check.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_csv2", anexaCsv2Check.isChecked(), userId, "");
            Prefs.putBooleanForUser("envia_json2", anexaJson2Check.isChecked(), userId, "");
            Prefs.putBooleanForUser("ocultar_preco", ocultarPrecoCheck.isChecked(), userId, "");

            Prefs.putStringForUser("envia_email_alternativo2", emailAlternativo2Field.getText().toString(), userId, "");
            Prefs.putStringForUser("envia_cc_email_alternativo2", ccEmailAlternativo2Field.getText().toString(), userId, "");

            // On a free license, choosing JSON in either set shows an AlertBuilder dialog and
            // returns without dismissing, so the user stays in this dialog.
            if (AppConfig.isFreeLicense()) {
                if (anexaJsonCheck.isChecked() || anexaJson2Check.isChecked()) {
                    new AlertBuilder(activity).dialog.show();
                    return;
                }
            }

            dialog.dismiss();
        }
    };

    /**
     * Closes without writing anything, so any edits made in the dialog are dropped.
     */
    public View.OnClickListener onCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };
}
