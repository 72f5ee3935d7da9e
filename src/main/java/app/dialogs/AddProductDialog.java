/*
 * Shows a form for a new product, checks its fields when OK is pressed, and saves it through
 * DatabaseHelper only if no other product already uses its reference. The constructor builds the
 * dialog and pre-fills the code field, and show() must come after it because show() attaches the
 * two button listeners that hold the logic. A failed check shows a message and leaves the dialog
 * open. A successful save notifies the OrderSavedListener with the new product and then dismisses
 * the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.OrderSavedListener;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sales.db.Profile;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class AddProductDialog
{
    /**
     * The checks run in a fixed order and stop at the first failure, so each click shows at most
     * one message. For example, a blank reference is reported even when the price is also
     * negative.
     */
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Product product = new Product();
            product.reference = AddProductDialog.this.codeField.getText().toString();
            product.description = AddProductDialog.this.descriptionField.getText().toString();
            product.unitId = AddProductDialog.this.unitField.getText().toString();
            // readDouble converts each numeric field. The checks below only reject values under
            // zero, so zero is accepted for margin, cost and price.
            product.commissionPercent = AppHelpers.readDouble(AddProductDialog.this.commissionField);
            product.margin = AppHelpers.readDouble(AddProductDialog.this.profitField);
            product.cost = AppHelpers.readDouble(AddProductDialog.this.costField);
            product.salePrice = AppHelpers.readDouble(AddProductDialog.this.priceField);
            if (TextUtils.isEmpty(product.reference)) {
                AppUtils.showMessage(AddProductDialog.this.activity, VMApp.getResourceString(R.string.codigo_invalido));
            }
            else if (TextUtils.isEmpty(product.description)) {
                AppUtils.showMessage(AddProductDialog.this.activity, VMApp.getResourceString(R.string.descricao_do_produto_invalida));
            }
            else if (product.margin < 0.0) {
                AppUtils.showMessage(AddProductDialog.this.activity, VMApp.getResourceString(R.string.percentual_de_lucro_invalido));
            }
            else if (product.cost < 0.0) {
                AppUtils.showMessage(AddProductDialog.this.activity, VMApp.getResourceString(R.string.vlr_do_custo_invalido));
            }
            else if (product.salePrice < 0.0) {
                AppUtils.showMessage(AddProductDialog.this.activity, VMApp.getResourceString(R.string.preco_de_venda_invalido));
            }
            else {
                final DatabaseHelper db = DatabaseHelper.getInstance(AddProductDialog.this.activity.getApplicationContext());
                // The lookup gets the new product's id together with its reference. When the
                // reference is taken, the message inserts it through %s and nothing is saved.
                if (db.existsProductRef(product.id, product.reference)) {
                    AppUtils.showMessage(AddProductDialog.this.activity, String.format(VMApp.getResourceString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outro_produto), product.reference));
                }
                else {
                    // The product is saved first, so the callback and the dismissal happen only
                    // after saveProduto returns.
                    db.saveProduto(product, Boolean.FALSE);
                    final OrderSavedListener callback = AddProductDialog.this.callback;
                    if (callback != null) {
                        callback.onOrderSaved(product);
                    }
                    AddProductDialog.this.dialog.dismiss();
                }
            }
        }
    };
    
    /**
     * Closes the dialog without saving and without calling the callback.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            AddProductDialog.this.dialog.dismiss();
        }
    };
    
    public final Activity activity;
    public OrderSavedListener callback;
    public final AlertDialog dialog;
    public EditText codeField;
    public EditText descriptionField;
    public EditText priceField;
    public EditText unitField;
    public EditText commissionField;
    public EditText profitField;
    public EditText costField;
    
    public AddProductDialog(final Activity activity, final OrderSavedListener callback) {
        this.activity = activity;
        this.callback = callback;
        // Both buttons get null listeners here so they exist on the dialog, and show() attaches
        // their real handlers. setCancelable(false) blocks closing by back press or by touching
        // outside, so the dialog closes only through its buttons.
        this.dialog = new AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
        final View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_add_produto, null);
        this.dialog.setView(view);
        this.codeField = (EditText)view.findViewById(R.id.edt_referencia);
        this.descriptionField = (EditText)view.findViewById(R.id.edt_ds_mat);
        this.priceField = (EditText)view.findViewById(R.id.edt_vlr_unit);
        this.unitField = (EditText)view.findViewById(R.id.txt_unid_med);
        this.commissionField = (EditText)view.findViewById(R.id.edt_perc_comissao);
        this.profitField = (EditText)view.findViewById(R.id.edt_perc_lucro);
        this.costField = (EditText)view.findViewById(R.id.edt_vlr_custo);
        final DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        final Profile activeBalanceRecord = AppUtils.getActiveProfile();
        String s;
        // This sets the default reference. When isNotTipoAtivo() is true, the code is a random
        // UUID if the profile has no document number, or empty otherwise. In every other case the
        // code comes from describeProdutos, called with whether the customer has an agent.
        if (activeBalanceRecord.isNotTipoAtivo()) {
            if (TextUtils.isEmpty(activeBalanceRecord.documentNumber)) {
                s = AppUtils.randomUuid();
            }
            else {
                s = "";
            }
        }
        else {
            s = db.describeProdutos(Customer.getInstance().hasAgent());
        }
        this.codeField.setText(s);
    }
    
    /**
     * getButton returns the buttons only once the dialog is shown, so the listeners are set after
     * show(). Replacing a button's click listener stops the dialog from closing on its own, which
     * lets a failed check keep it open. The ids -1 and -2 are the positive and negative buttons.
     */
    public void show() {
        this.dialog.show();
        this.dialog.getButton(-1).setOnClickListener(this.confirmListener);
        this.dialog.getButton(-2).setOnClickListener(this.cancelListener);
    }
}
