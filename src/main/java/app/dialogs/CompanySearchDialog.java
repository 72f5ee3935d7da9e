/*
 * Full-screen company search with a text box, six radio buttons choosing the field searched, and a
 * result list backed by EmpresaAdapter3. The constructor wires the views. show() fills the list
 * with an empty filter, restores the shared search type into the radios and opens the dialog.
 * Typing is debounced before filtering, and switching a radio stores the new type in
 * AppUtils.customerSearchType and re-runs the search. Tapping a row hands the company to the
 * listener and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lannotro.vendas.global.R;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;
import app.sales.ui.EmpresaAdapter3;
import app.util.AppUtils;

public class CompanySearchDialog {

    public final Dialog dialog;
    public final Activity activity;
    public EmpresaAdapter3 adapter;
    public EditText searchInput;
    public RadioButton nameRadio;
    public RadioButton fantasiaRadio;
    public RadioButton addressRadio;
    public RadioButton cityRadio;
    public RadioButton referenceRadio;
    public RadioButton phoneRadio;
    public ListView listView;

    // Construtor
    public CompanySearchDialog(final Activity activity, String title, final ClientSelectListener listener) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored; the code here closes the dialog only after a row is picked
        // with a listener set.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(R.layout.buscar_empresas_dialog);
        if (this.dialog.getWindow() != null) {
            Window window = this.dialog.getWindow();
            // The dialog fills the screen and opens the keyboard.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        listView = (ListView) this.dialog.findViewById(R.id.lvBuscaEmpres);
        adapter = new EmpresaAdapter3(activity, 0);
        listView.setAdapter(adapter);
        searchInput = (EditText) this.dialog.findViewById(R.id.txt_busca_empresa);
        // searchWatcher is a field initializer, so it already exists when the constructor body
        // runs.
        searchInput.addTextChangedListener(searchWatcher);
        nameRadio = (RadioButton) dialog.findViewById(R.id.rbDesc);
        fantasiaRadio = (RadioButton) dialog.findViewById(R.id.rbFanEmpr);
        addressRadio = (RadioButton) dialog.findViewById(R.id.rbEnderecoEmpr);
        cityRadio = (RadioButton) dialog.findViewById(R.id.rbCidadeEmpr);
        referenceRadio = (RadioButton) dialog.findViewById(R.id.rbReferEmpr);
        phoneRadio = (RadioButton) dialog.findViewById(R.id.rbFoneEmpr);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        view.setSelected(true);
                        // With a null listener the tap only highlights the row and the dialog
                        // stays open.
                        if (listener != null) {
                            Company2 emp = (Company2)adapterView.getItemAtPosition(position);
                            listener.onClientSelected(emp);
                            dialog.dismiss();
                        }
                    }
                });
    }
    
    public void show() {
        // An empty filter string fills the list before the dialog appears.
        adapter.new CompanyFilter().filter("");
        dialog.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchInput.setText("");
                    }
                });
        // The radios are set from the stored type before the check listener is attached, so
        // restoring them does not fire it and re-run the search.
        AppUtils.customerSearchType = AppUtils.getCustomerSearchType();
        nameRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.NOME);
        fantasiaRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.FANTASIA);
        addressRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.ENDERECO);
        cityRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.CIDADE);
        referenceRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.REFERENCIA);
        phoneRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.FONE);
        nameRadio.setOnCheckedChangeListener(checkListener);
        fantasiaRadio.setOnCheckedChangeListener(checkListener);
        addressRadio.setOnCheckedChangeListener(checkListener);
        cityRadio.setOnCheckedChangeListener(checkListener);
        referenceRadio.setOnCheckedChangeListener(checkListener);
        phoneRadio.setOnCheckedChangeListener(checkListener);
        dialog.show();
    }


    public TextWatcher searchWatcher = new TextWatcher() {
        private CountDownTimer timer;

        @Override
        public void afterTextChanged(final Editable editable) {
            if (timer != null) {
                timer.cancel();
            }
            // Debounce: each change cancels the pending timer and starts a new 600 ms one, so
            // typing three letters 200 ms apart runs the filter once, 600 ms after the last
            // letter.
            timer = new CountDownTimer(600, 500) {
                @Override
                public void onTick(long l) {
                    // Nothing
                }

                @Override
                public void onFinish() {
                    // The Editable itself is passed, so the filter gets the text as it stands when
                    // the timer ends.
                    adapter.new CompanyFilter().filter(editable);
                }
            }.start();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Nothing
        }

    };

    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            // Unchecking also fires this listener, so only the button turning on is handled; the
            // text is then set to itself, which fires the watcher and re-runs the search under the
            // new type.
            if (value) {
                if (compoundButton == nameRadio) {
                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.NOME;
                } else if (compoundButton == fantasiaRadio) {
                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.FANTASIA;
                } else if (compoundButton == addressRadio) {
                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.ENDERECO;
                } else if (compoundButton == cityRadio) {
                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.CIDADE;
                } else if (compoundButton == phoneRadio) {
                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.FONE;
                } else {
                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.REFERENCIA;
                }
                // Executa o filtro
                searchInput.setText(searchInput.getText());
                // setText leaves the cursor at the start, so it is moved back to the end.
                searchInput.setSelection(searchInput.getText().length());
                searchInput.requestFocus();
            }
        }
    };
}
