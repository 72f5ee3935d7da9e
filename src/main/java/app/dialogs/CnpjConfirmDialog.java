/*
 * Shows a form for a company's CNPJ registration data, fills it from a CnpjSearchTask lookup and
 * hands the edited values to an OrderSendListener. The constructor inflates the form into a
 * non-cancelable AlertDialog and puts the given number in the CNPJ field. When that number is not
 * empty, the constructor starts a search at once. The search listener checks the digits and then
 * either fills every field or shows the error label. The confirm listener requires a name, copies
 * each field into a new CnpjResult and passes it to the callback. The dialog is created but not
 * shown here, so callers show it through the public dialog field.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.OrderSendListener;
import app.sales.db.CnpjResult;
import app.util.AppUtils;

public class CnpjConfirmDialog {
    public final Activity activity;
    public final AlertDialog dialog;
    public OrderSendListener callback;

    public TextView errorLabel;
    public EditText cnpjField;
    public EditText nameField;
    public EditText tradeNameField;
    public EditText phoneField;
    public EditText emailField;
    public EditText statusField;
    public EditText openingDateField;
    public EditText zipField;
    public EditText neighborhoodField;
    public EditText streetField;
    public EditText numberField;
    public EditText complementField;
    public EditText cityField;
    public EditText stateField;
    public ImageButton searchButton;

    public CnpjConfirmDialog(Activity activity, String cnpjNumber, OrderSendListener callback) {
        this.activity = activity;
        this.callback = callback;
        // setCancelable(false) keeps Back and outside touches from closing the dialog. The OK and
        // Cancel buttons get null listeners, so each of them just closes it.
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        View view = activity.getLayoutInflater().inflate(R.layout.confirma_cnpj_dialog, null);
        dialog.setView(view);

        errorLabel = (TextView) view.findViewById(R.id.lbl_cnpj_sem_dados);
        cnpjField = (EditText) view.findViewById(R.id.edt_cnpj);
        nameField = (EditText) view.findViewById(R.id.edt_nome);
        tradeNameField = (EditText) view.findViewById(R.id.edt_fantasia);
        phoneField = (EditText) view.findViewById(R.id.edt_telefone);
        emailField = (EditText) view.findViewById(R.id.edt_email);
        statusField = (EditText) view.findViewById(R.id.edt_situacao);
        openingDateField = (EditText) view.findViewById(R.id.edt_abertura);
        zipField = (EditText) view.findViewById(R.id.edt_cep);
        neighborhoodField = (EditText) view.findViewById(R.id.edt_bairro);
        streetField = (EditText) view.findViewById(R.id.edt_logradouro);
        numberField = (EditText) view.findViewById(R.id.edt_numero);
        complementField = (EditText) view.findViewById(R.id.edt_complemento);
        cityField = (EditText) view.findViewById(R.id.edt_municipio);
        stateField = (EditText) view.findViewById(R.id.edt_uf);
        searchButton = (ImageButton) view.findViewById(R.id.btn_buscar_cnpj);
        int highlightColor = AppUtils.highlightColor;
        // cnpjNumber must be non-null, because its length is read below.
        cnpjField.setText(cnpjNumber);
        searchButton.setOnClickListener(searchClickListener);

        // searchClickListener is an instance field initializer, and Java runs those before the
        // constructor body, so it is already set here although it is declared below. The null view
        // does no harm because onClick never reads its argument.
        if (cnpjNumber.length() > 0) {
            searchClickListener.onClick(null);
        }
    }

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty name blocks confirmation: the field shows the error text, takes focus, and
            // the dialog stays open.
            if (nameField.getText().toString().length() == 0) {
                nameField.setError(activity.getString(R.string.nome_invalido));
                nameField.requestFocus();
            } else {
                // With no callback, nothing is built and the dialog stays open.
                if (callback != null) {
                    CnpjResult searchResult = new CnpjResult();
                    searchResult.cnpj = cnpjField.getText().toString();
                    searchResult.nome = nameField.getText().toString();
                    searchResult.fantasia = tradeNameField.getText().toString();
                    searchResult.telefone = phoneField.getText().toString();
                    searchResult.email = emailField.getText().toString();
                    searchResult.abertura = openingDateField.getText().toString();
                    searchResult.situacao = statusField.getText().toString();
                    searchResult.cep = zipField.getText().toString();
                    searchResult.bairro = neighborhoodField.getText().toString();
                    searchResult.logradouro = streetField.getText().toString();
                    searchResult.numero = numberField.getText().toString();
                    searchResult.complemento = complementField.getText().toString();
                    searchResult.municipio = cityField.getText().toString();
                    searchResult.uf = stateField.getText().toString();
                    // The first argument is null in this call, so the CnpjResult carries all the
                    // data. The dialog closes only after the callback returns.
                    callback.onSendRequested(null, searchResult);
                    dialog.dismiss();
                }
            }
        }
    };

    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String cnpjText = AppUtils.keepDigits(cnpjField.getText().toString());
            // The pattern needs at least one digit, so an empty result fails here, as does any
            // non-digit left by keepDigits. A result of 11 digits passes this test and is then
            // rejected by the length check.
            if (!cnpjText.matches("[0-9]+")) {
                AppUtils.showMessage(activity, VMApp.getResourceString(R.string.cnpj_invalido));
            } else if (cnpjText.length() != 14) {
                AppUtils.showMessage(activity, VMApp.getResourceString(R.string.cnpj_invalido));
            } else {
                new CnpjSearchTask(activity, cnpjText) {
                    @Override
                    public void onPostExecute(CnpjResult info) {

                        // The progress indicator comes from CnpjSearchTask. It is closed only when
                        // a context is still set and the indicator is showing.
                        if (context != null && progress.isShowing())
                            progress.dismiss();

                        // A null result shows the error label with whatever text it already holds.
                        if (info == null) {
                            errorLabel.setVisibility(View.VISIBLE);
                        } else if (info.status.toLowerCase().equals("error")) {
                            errorLabel.setText(info.message);
                            errorLabel.setVisibility(View.VISIBLE);
                        } else {
                            // On success every form field is overwritten, including the CNPJ
                            // field, which takes the value from the result.
                            cnpjField.setText(info.cnpj);
                            nameField.setText(info.nome);
                            tradeNameField.setText(info.fantasia);
                            phoneField.setText(info.telefone);
                            statusField.setText(info.situacao);
                            openingDateField.setText(info.abertura);
                            emailField.setText(info.email);
                            zipField.setText(info.cep);
                            neighborhoodField.setText(info.bairro);
                            streetField.setText(info.logradouro);
                            numberField.setText(info.numero);
                            complementField.setText(info.complemento);
                            cityField.setText(info.municipio);
                            stateField.setText(info.uf);
                        }
                    }
                }.execute();
            }
        }
    };
}
