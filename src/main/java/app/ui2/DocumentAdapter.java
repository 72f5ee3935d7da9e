/*
 * Shows SalesOrder documents as list rows: company name, payment term, remarks, net value,
 * document type, operation, uid and a client avatar, plus edit, history and options buttons. Two
 * listeners handle taps. clickListener receives taps on the avatar. fragmentListener is cast to
 * HomeLstDoctosFragment, a FragmentActivity, both to start the edit screen and to build the delete
 * confirmation. Listeners are registered again on every bind, so a recycled row acts on the order
 * it currently shows.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.ConfirmCheckDialog;
import app.listener.FragmentListener;
import app.listener.OrderClickListener;
import app.report.DoctoDeleteListener;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.OperationType;
import app.sales.db.SalesOrder;
import app.util.AppUtils;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.DoctoActivity;
import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.global.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DocumentAdapter extends ArrayAdapter<SalesOrder> {
    public LayoutInflater inflater;
    /**
     * Must be a HomeLstDoctosFragment for the edit and options buttons; null turns those buttons
     * into no-ops.
     */
    public final FragmentListener fragmentListener;
    /**
     * Optional; when null, taps on the client avatar do nothing.
     */
    public final OrderClickListener clickListener;

    public static class DocumentViewHolder {
        public CircleImageView clientBadge;
        public ImageView editButton;
        public ImageView historyButton;
        public ImageView optionsButton;
        public TextView nameText;
        public TextView orderNumberText;
        public TextView dueDateText;
        public TextView totalValueText;
        public TextView docTypeText;
        public TextView operationText;
        public TextView observationText;
    }

    public DocumentAdapter(Context context, FragmentListener fragmentListener, OrderClickListener clickListener) {
        super(context, 0);
        this.fragmentListener = fragmentListener;
        this.clickListener = clickListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SalesOrder order = getItem(position);
        // A null item returns the recycled view unchanged, or null when there is none.
        if (order == null) {
            return convertView;
        }

        DocumentViewHolder holder;
        if (convertView == null) {
            // New rows are inflated without attaching them to parent, and their children are
            // cached in a holder kept in the tag.
            convertView = this.inflater.inflate(R.layout.row_docto, parent, false);
            holder = new DocumentViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_docto_nome);
            holder.orderNumberText = (TextView) convertView.findViewById(R.id.txt_docto_nro_pedido);
            holder.dueDateText = (TextView) convertView.findViewById(R.id.txt_docto_dt_vencim);
            holder.totalValueText = (TextView) convertView.findViewById(R.id.txt_docto_vlr_total);
            holder.operationText = (TextView) convertView.findViewById(R.id.txt_operacao);
            holder.docTypeText = (TextView) convertView.findViewById(R.id.txt_docto_tipo_doc);
            holder.observationText = (TextView) convertView.findViewById(R.id.txt_docto_obs);
            holder.clientBadge = (CircleImageView) convertView.findViewById(R.id.img_pedido_badge_cliente);
            holder.editButton = (ImageView) convertView.findViewById(R.id.btn_row_docto_editar);
            holder.historyButton = (ImageView) convertView.findViewById(R.id.btn_row_docto_historico);
            holder.optionsButton = (ImageView) convertView.findViewById(R.id.btn_row_docto_opcoes);
            convertView.setTag(holder);
        } else {
            holder = (DocumentViewHolder) convertView.getTag();
        }

        // Populate view from order data
        Company2 salesman = order.company;
        // Orders without a company show the sem_empresa text instead of a name.
        if (salesman == null) {
            holder.nameText.setText(getContext().getString(R.string.sem_empresa));
        } else {
            holder.nameText.setText(salesman.displayNameSimple());
        }
        holder.orderNumberText.setText(order.paymentTerm);
        // remarks must be non-null here, since toDisplayString is called on it directly.
        holder.dueDateText.setText(order.remarks.toDisplayString());
        holder.totalValueText.setText(AppUtils.formatCurrency(order.netValue));
        holder.docTypeText.setText(order.documentType);

        TextView operationView = holder.operationText;
        OperationType operation = order.operationType;
        // A missing operation type falls back to the sem_operacao string.
        operationView.setText(operation == null ? VMApp.getResourceString(R.string.sem_operacao) : operation.name);

        holder.observationText.setText(order.uid);

        // Load avatar image
        RequestCreator request = Picasso.get().load(Company2.mediaFile(order.deliveryTime));
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.clientBadge, null);

        holder.clientBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DocumentAdapter.this.clickListener != null) {
                    DocumentAdapter.this.clickListener.onOrderClicked(order);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DocumentAdapter.this.fragmentListener != null) {
                    FragmentActivity activity = (HomeLstDoctosFragment) DocumentAdapter.this.fragmentListener;
                    // Opens DoctoActivity for this document, passing its id under the iddocto
                    // extra; request code 1 marks the result that comes back to the activity.
                    Intent intent = new Intent(activity, DoctoActivity.class);
                    intent.putExtra("iddocto", order.id);
                    activity.startActivityForResult(intent, 1);
                }
            }
        });

        holder.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DocumentAdapter.this.fragmentListener != null) {
                    ((HomeLstDoctosFragment) DocumentAdapter.this.fragmentListener).getClass();
                }
            }
        });

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DocumentAdapter.this.fragmentListener != null) {
                    HomeLstDoctosFragment fragment = (HomeLstDoctosFragment) DocumentAdapter.this.fragmentListener;
                    fragment.getClass();
                    if (order != null) {
                        Context applicationContext = fragment.getApplicationContext();
                        // Uses countBaixasByDocto for this document's id; any count above 0
                        // changes how the confirmation behaves.
                        boolean hasPayments = DatabaseHelper.getInstance(applicationContext).countBaixasByDocto(order.id) > 0;
                        ConfirmCheckDialog confirmCheckDialog = new ConfirmCheckDialog(fragment);
                        confirmCheckDialog.messageView.setText(VMApp.getResourceString(R.string.excluir_documento));
                        confirmCheckDialog.checkBox.setText(VMApp.getResourceString(R.string.excluir_os_pagamentos));
                        // With a count of 0 the delete button is enabled at once and the checkbox
                        // is hidden. With a count of, say, 2, submit starts disabled and the
                        // checkbox is shown and required.
                        confirmCheckDialog.setSubmitEnabled(!hasPayments);
                        confirmCheckDialog.submitButton.setText(VMApp.getResourceString(R.string.excluir));
                        confirmCheckDialog.setCheckVisible(hasPayments);
                        confirmCheckDialog.setRequireCheck(hasPayments);
                        // DoctoDeleteListener gets the fragment and this order and is handed to
                        // the dialog as its submit callback.
                        confirmCheckDialog.submitCallback = new DoctoDeleteListener(fragment, order);
                        confirmCheckDialog.dialog.show();
                    }
                }
            }
        });

        return convertView;
    }
}
