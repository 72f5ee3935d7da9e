/*
 * Click handler that opens the product picker over the send-list options activity, clears any
 * earlier search, focuses the search field, wires the clear button and shows the dialog.
 */
package com.lannotro.vendas.drawer;

import android.view.View;

import app.dialogs.ClearTextClickListener;
import app.dialogs.ProductPickerDialog;
import app.listener.SelectionListener2;

public class ProductPickerClickListener implements View.OnClickListener {
    /**
     * Each click builds a new dialog on this activity.
     */
    private final HomeListasEnvioOpcoesActivity activity;

    public ProductPickerClickListener(HomeListasEnvioOpcoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductPickerDialog productPickerDialog = new ProductPickerDialog(this.activity, new SelectionListener2() {
        });
        // a fresh filter bound to the dialog's adapter clears any previous search
        productPickerDialog.adapter.new ProdutoFilter().filter("");
        productPickerDialog.searchField.requestFocus();
        productPickerDialog.clearButton.setOnClickListener(new ClearTextClickListener(productPickerDialog));
        productPickerDialog.dialog.show();
    }
}
