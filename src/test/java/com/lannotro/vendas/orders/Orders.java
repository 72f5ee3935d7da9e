/*
 * Acts on PedidoVendaActivity2 the way a user does: choosing a customer in the search dialog,
 * picking a product from the autocomplete suggestions, typing a quantity and saving through the
 * installments dialog. Each step waits for asynchronous lists or for the order's item count to
 * grow. save is split into save and save2 so a test can deal with a dialog between the save tap
 * and the installments confirmation.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.testing.Wait;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sales.db.Company2;
import app.sales.db.OrderItem;
import app.sales.db.ProductSnapshot;

/** What a person does on the order screen, step by step. */
public final class Orders {

    private Orders() {
    }

    /** Taps the customer button and the customer's row in the search dialog. */
    public static void pickCustomer(PedidoVendaActivity2 pva, String name) {
        pva.clienteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvBuscaEmpres);
        // The search list fills asynchronously, so it waits for a matching row, then reads the
        // position again from the current adapter.
        Wait.until(() -> position(list.getAdapter(), name) >= 0);
        int pos = position(list.getAdapter(), name);
        // performItemClick needs a row view, so one is built from the adapter and passed with the
        // position doubling as the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first row whose label contains text, or -1; the label is a company's name, an
     * OrderItem's unit, a ProductSnapshot's description, or otherwise toString, and null labels
     * are skipped. With rows "Loja A" and "Loja B", text "B" gives 1.
     */
    static int position(Adapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            String s = o instanceof Company2 ? ((Company2) o).name
                    : o instanceof OrderItem ? ((OrderItem) o).unit
                    : o instanceof ProductSnapshot ? ((ProductSnapshot) o).description : String.valueOf(o);
            if (s != null && s.contains(text)) return i;
        }
        return -1;
    }

    /** Picks the first suggestion of {@code field} that shows {@code text}, as a tap on the dropdown does. */
    static void pickSuggestion(AutoCompleteTextView field, String text) {
        ListAdapter adapter = field.getAdapter();
        ((Filterable) adapter).getFilter().filter(text);
        Wait.until(() -> position(adapter, text) >= 0);
        int pos = position(adapter, text);
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(adapter);
        field.getOnItemClickListener().onItemClick(suggestions, adapter.getView(pos, null, suggestions), pos, pos);
    }

    /** Types the product in the search field, picks it from the suggestions, types the quantity and presses done. */
    public static void addProduct(PedidoVendaActivity2 pva, String text, String qty) {
        // The item count is taken first so the wait ends only once this product was added;
        // pressing done on the quantity field is what adds it.
        int before = pva.state.pedido.items.size();
        pickSuggestion(pva.produtoDropdown, text);
        pva.qtdeEdit.setText(qty);
        pva.qtdeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Wait.until(() -> pva.state.pedido.items.size() > before);
    }

    /** The save menu item, then OK on the installments dialog. */
    static void save(PedidoVendaActivity2 pva) {
        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        ShadowLooper.idleMainLooper();
        save2(pva);
    }

    /** OK on the installments dialog the save opened. */
    static void save2(PedidoVendaActivity2 pva) {
        // The latest dialog must be the installments AlertDialog; the cast fails if another kind
        // of dialog came last.
        AlertDialog parcelas = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(parcelas.isShowing());
        parcelas.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
