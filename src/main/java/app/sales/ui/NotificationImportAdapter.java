/*
 * Shows Charge rows in an import list, each with its subtitle, its code and its rate formatted as
 * currency.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.SaveCallback;
import app.sales.db.Charge;
import app.util.AppUtils;

public class NotificationImportAdapter extends ArrayAdapter<Charge> {

    public LayoutInflater inflater;

    /**
     * Resource id 0 because getView inflates row_notif_importar itself; the inflater is created
     * once here.
     */
    public NotificationImportAdapter(Context context, SaveCallback docFinanceiroAdapter) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Charge document = getItem(position);
        // A null item returns convertView as given, which may be null.
        if (document == null)
            return convertView;

        // a new row is inflated on every call
        final View rowView = inflater.inflate(R.layout.row_notif_importar, parent, false);
        final ImportRowHolder holder = new ImportRowHolder();
        holder.titleView = (TextView) rowView.findViewById(R.id.txt_row_titulo);
        holder.descriptionView = (TextView) rowView.findViewById(R.id.txt_row_descricao);
        holder.valueView = (TextView) rowView.findViewById(R.id.txt_valor);
        // The holder is set as the tag but never read back, because getView builds a new holder on
        // every call.
        rowView.setTag(holder);

        holder.titleView.setText(document.subtitle);
        holder.descriptionView.setText(document.code);
        // rate passes through AppUtils.formatCurrency for display.
        holder.valueView.setText(AppUtils.formatCurrency(document.rate));
        return rowView;
    }

    public static class ImportRowHolder extends BaseRowHolder {
        public TextView titleView;
        public TextView descriptionView;
        public TextView valueView;
    }

    /**
     * Empty base type that ImportRowHolder extends.
     */
    public static class BaseRowHolder {

    }
}
