/*
 * Click handler for the currency panel's sort button. It copies the panel adapter's rows, in
 * display order, into a list. It then opens CurrencySortDialog with that list and a
 * CurrencySortCallback wrapping this listener.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.view.View;

import app.sales.db.ServiceCharge;
import app.dialogs.CurrencySortDialog;

import java.util.ArrayList;

public class SortClickListener implements View.OnClickListener
{
    /**
     * The panel whose adapter rows are sorted, and whose context hosts the dialog.
     */
    public final FinanView14TaxasMoedas owner;

    public SortClickListener(FinanView14TaxasMoedas owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        //Cria lista com as moedas para ordenação
        ArrayList<ServiceCharge> ordered = new ArrayList<ServiceCharge>();

        //Copia do adaptador para a lista
        for (int x = 0; x < owner.adapter.getCount(); x++)
        {
            // Each adapter item is cast to ServiceCharge, the type the currency refresh loads into
            // the adapter.
            ordered.add((ServiceCharge) owner.adapter.getItem(x));
        }

        CurrencySortDialog  dialog = new CurrencySortDialog((Activity) owner.getContext(), ordered, new CurrencySortCallback(this));
        dialog.builder.show();
    }
}
