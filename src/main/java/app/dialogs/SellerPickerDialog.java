/*
 * Lets the user pick one Seller and reports the choice through ErrorListener.onError. An empty
 * list reports null at once. A one-entry list reports that seller without showing anything unless
 * autoSelectSingle is true. Otherwise a non-cancelable AlertDialog lists the sellers through
 * VendedorAdapter, and a tap reports the seller and closes. Cancel closes the dialog without
 * calling the listener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.sales.db.Seller;
import app.sales.ui.VendedorAdapter;

import java.util.List;

public class SellerPickerDialog {

    public Activity context;
    public List<Seller> list;
    public AlertDialog dialog;
    public ErrorListener listener;
    public boolean autoSelectSingle;

    /**
     * Leaves context, list and listener null; they must be assigned before show, which reads them
     * without checks on its early paths.
     */
    public SellerPickerDialog() {
    }

    public SellerPickerDialog(Activity context, List<Seller> list, ErrorListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void show() {

        if(list.size() == 0) {
            listener.onError(null);
            return;
        }
        // Setting autoSelectSingle to true forces the dialog to appear even for a single seller.
        if(!autoSelectSingle && list.size() == 1) {
            listener.onError(list.get(0));
            return;
        }

        final View view = context.getLayoutInflater().inflate(R.layout.dialog_vendedores, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.selecione_o_vendedor))
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null);

        dialog = builder.create();

        final VendedorAdapter adapter = new VendedorAdapter(context);
        adapter.addAll(list);

        ListView lv = (ListView) view.findViewById(R.id.lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Taps that yield no seller are ignored and leave the dialog open.
                final Seller c = adapter.getItem(pos);
                if(c == null) {
                    return;
                }
                if(listener != null) {
                    listener.onError(c);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
