/*
 * Binds OrderState entries as event rows with a type label and icon, start and end times, an
 * optional company name and a delete icon, recycling rows through EventoViewHolder. Tapping delete
 * opens a confirmation alert whose OK button hands the picker and the item to
 * ExcluirEventoListener. The constructor's callback must be an
 * EventPickerDialog.EventoListCallback, because the delete handler casts it to reach the picker
 * and its activity.
 */
package app.sales.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.EventPickerDialog;
import app.dialogs.ExcluirEventoListener;
import app.listener.EventoCallback;

public class EventoListAdapter extends ArrayAdapter<OrderState> {

    public final EventoCallback callback;
    public final LayoutInflater inflater;

    public EventoListAdapter(Context context, EventoCallback callback) {
        super(context, 0);
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderState item = getItem(position);
        if (item == null) {
            return convertView;
        }
        EventoViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_seleciona_evento, parent, false);
            holder = new EventoViewHolder();
            holder.typeView = view.findViewById(R.id.txt_ds_tipo_sel_evento);
            holder.startView = view.findViewById(R.id.txt_hora_ini_sel_evento);
            holder.endView = view.findViewById(R.id.txt_hora_fim_sel_evento);
            holder.companyView = view.findViewById(R.id.txt_empresa_sel_evento);
            holder.typeIconView = view.findViewById(R.id.img_tipo_evento_sel);
            holder.deleteView = view.findViewById(R.id.img_del_evento);
            view.setTag(holder);
        } else {
            holder = (EventoViewHolder) view.getTag();
        }
        // The type text is reset on every bind because a row without a type would otherwise
        // keep a recycled row's label.
        holder.typeView.setText("");
        // The icon is cleared together with the label, so a row whose type is null shows no icon
        // left from a recycled row.
        holder.typeIconView.setImageDrawable(null);
        holder.startView.setText(item.startTime);
        holder.endView.setText(item.endTime);

        if (item.type != null) {
            holder.typeView.setText(item.type.label);
            // The icon is chosen from the type's duration, not from the type itself.
            holder.typeIconView.setImageResource(EventIconAdapter.getIconResource(item.type.duration));
        }
        // The company is hidden when companyId is 0. Its text is cleared first so a row without
        // company shows nothing.
        holder.companyView.setVisibility(item.companyId == 0 ? View.GONE : View.VISIBLE);
        holder.companyView.setText("");
        // Both a non-zero id and a loaded company object are needed. With a non-zero id and a null
        // company, the view stays visible but empty.
        if (item.companyId != 0 && item.company != null) {
            holder.companyView.setText(item.company.name);
        }

        // A new listener is set on each bind and captures this item, so delete always targets the
        // event the row now shows.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback, tapping delete does nothing.
                if (callback != null) {
                    // ask for confirmation before deleting the event
                    EventPickerDialog picker = ((EventPickerDialog.EventoListCallback) callback).picker;
                    // The title comes through VMApp.getStringRes and the message from the picker
                    // activity's resources. Cancel only closes the alert.
                    new AlertDialog.Builder(picker.activity).setTitle(VMApp.getStringRes(R.string.excluir_evento))
                            .setMessage(picker.activity.getString(R.string.deseja_apagar_o_evento))
                            .setPositiveButton(android.R.string.ok, new ExcluirEventoListener(picker, item))
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            }
        });
        return view;
    }

    /**
     * Holds the six views looked up once at inflation, so rebinding needs no findViewById calls.
     */
    public static class EventoViewHolder {
        public TextView companyView, typeView, startView, endView;
        public ImageView typeIconView, deleteView;
    }
}
