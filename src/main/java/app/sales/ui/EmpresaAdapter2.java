/*
 * Lists companies in view-holder rows and wires each row's buttons to a CompanyItemListener.
 * Filtering runs a SQL query through DatabaseHelper, and publishResults replaces the adapter
 * contents with the result. A filter run also stores the typed text in filterText, which getView
 * uses to highlight the match in each name. selectedItem is set just before any row button reports
 * its position, so listeners can read the clicked company from it. The optional
 * InactiveFlagProvider adds an active-status condition to the query.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.CompanyItemListener;
import app.listener.InactiveFlagProvider;
import app.sales.db.Company2;
import app.util.AppUtils;
import app.dialogs.CompanyHistDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import java.io.File;
import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import java.util.ArrayList;
import java.util.List;

public class EmpresaAdapter2 extends ArrayAdapter<Company2> implements Filterable {


    public final CompanyItemListener itemListener;
    public String filterText;
    public final InactiveFlagProvider filterCallback;
    public final Context context;
    public Company2 selectedItem;
    public String filterField = "";

    /**
     * Both callbacks may be null, and the click handlers and the filter check for that.
     * filterField names the column that the second condition of the filter query compares with the
     * typed text.
     */
    public EmpresaAdapter2(Context context, CompanyItemListener itemListener, InactiveFlagProvider filterCallback) {

        super(context, 0);

        this.itemListener = itemListener;
        this.filterCallback = filterCallback;
        this.context = context;
        this.filterField = "nome_fantasia";
    }

    /**
     * Returns a fresh filter on every call. The filter writes its results and the typed text back
     * into this adapter, so the state lives in the adapter, not in the filter.
     */
    @Override
    public Filter getFilter() {
        return new EmpresaFilter(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null item returns convertView unchanged.
        final Company2 item = getItem(position);
        if (item == null)
            return convertView;

        EmpresaHolder holder;

        // Views are looked up once per inflated row and cached in an EmpresaHolder stored as the
        // tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.row_empresa2, parent, false);

            holder = new EmpresaHolder();
            holder.referencia = (TextView) convertView.findViewById(R.id.txt_row_empresa_referencia);
            holder.nome = (TextView) convertView.findViewById(R.id.txt_row_empresa_nome);
            holder.fone = (TextView) convertView.findViewById(R.id.txt_row_empresa_fone);
            holder.cidade = (TextView) convertView.findViewById(R.id.txt_row_empresa_ds_cidade);
            holder.uf = (TextView) convertView.findViewById(R.id.txt_row_empresa_iduf);
            holder.inativo = (TextView) convertView.findViewById(R.id.txt_row_empresa_inativo);
            holder.badge = (CircleImageView) convertView.findViewById(R.id.img_badge_cliente);
            holder.whatsappIcon = (ImageView) convertView.findViewById(R.id.img_empresa_logo_whatsapp);
            holder.webIcon = (ImageView) convertView.findViewById(R.id.img_integrado_web);
            holder.siteIcon = (ImageView) convertView.findViewById(R.id.img_integrado_site);
            holder.editarButton = (ImageView) convertView.findViewById(R.id.btn_row_empresa_editar);
            holder.callButton = (ImageView) convertView.findViewById(R.id.btn_row_empresa_call);
            holder.gpsButton = (ImageView) convertView.findViewById(R.id.btn_row_empresa_gps);
            holder.historicoButton = (ImageView) convertView.findViewById(R.id.btn_row_empresa_historico);

            convertView.setTag(holder);

        } else {
            holder = (EmpresaHolder) convertView.getTag();
        }

        // Listeners are reassigned on every bind because a recycled row may have shown another
        // company. Each closure captures this call's item and position.
        holder.editarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener only receives a position, so the item is recorded first to let it
                // read the clicked company.
                selectedItem = item;
                if (itemListener != null)
                    itemListener.onEditClick(position);
            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                if (itemListener != null)
                    itemListener.onCallClick(position);
            }
        });

        holder.gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                if (itemListener != null)
                    itemListener.onGpsClick(position);
            }
        });

        holder.historicoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                if (itemListener != null)
                    itemListener.onHistoryClick(v, position);
            }
        });

        holder.referencia.setText(item.shortReference());
        holder.nome.setText(AppUtils.highlightText(item.displayNameSimple(), filterText));
        holder.fone.setText(item.phone);
        holder.cidade.setText(item.cityName);
        holder.uf.setText(item.stateCode);
        // The inactive label appears only when the company is not active.
        holder.inativo.setVisibility(item.isActive() ? View.GONE : View.VISIBLE);

        // Picasso loads the company's local media file into the badge and shows the empty-avatar
        // placeholder while it loads.
        final File file = Company2.mediaFile(item.companyId);
        RequestCreator request = Picasso.get().load(file);
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.badge, null);

        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context.
                CompanyHistDialog dialog = new CompanyHistDialog((Activity) context, item.companyId, null);
                dialog.dialog.show();
            }
        });

        holder.whatsappIcon.setVisibility(item.whatsappId.isEmpty() ? View.GONE : View.VISIBLE);
        holder.webIcon.setVisibility(item.visibility());
        holder.siteIcon.setVisibility(item.isLinkedToWeb() ? View.VISIBLE : View.GONE);
        holder.gpsButton.setImageResource(item.hasLocation() ? R.drawable.gps_cheio : R.drawable.gps_vazio);

        return convertView;
    }

    public static class EmpresaHolder {

        public TextView referencia;
        public TextView nome;
        public TextView fone;
        public TextView cidade;
        public TextView uf;
        public TextView inativo;
        public CircleImageView badge;
        public ImageView whatsappIcon;
        public ImageView webIcon;
        public ImageView siteIcon;
        public ImageView editarButton;
        public ImageView callButton;
        public ImageView gpsButton;
        public ImageView historicoButton;
    }

/**
 * Inner class that turns the typed text into a WHERE clause over the empresas table. Under the
 * Filter contract, performFiltering runs on a worker thread and publishResults runs on the UI
 * thread.
 */
public class EmpresaFilter extends Filter {

    /**
     * The no-argument form binds the filter to the enclosing adapter instance.
     */
    public EmpresaFilter() {
        this(EmpresaAdapter2.this);
    }


    public final EmpresaAdapter2 adapter;

    public EmpresaFilter(EmpresaAdapter2 adapter) {

        super();
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Used by auto-complete views, which show a chosen company as its name field.
        Company2 item = (Company2) resultValue;
        return item.name;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();

        // A null constraint returns empty results with null values, and publishResults then leaves
        // the adapter cleared.
        if (constraint == null)
            return results;

        // Set here so that rows bound after publishing highlight this text in the company name.
        adapter.filterText = constraint.toString();

        // For example, typing 'ab cd' gives filterRef '%ab%cd%', so the words match in order with
        // anything between them. filterNome keeps the spaces but strips accents, and is matched
        // against nome_busca.
        String filterRef = String.format("%%%s%%", CommonUtils.escapeSql(constraint.toString()).toString().replace(" ", "%"));
        String filterNome = String.format("%%%s%%", CommonUtils.escapeSql(CommonUtils.removeAccents(adapter.filterText, false).toString()).toString());

        String whereCond = String.format(" and ((referencia like '%s') or (%s like '%s') or (nome_busca like '%s'))",
                filterRef, adapter.filterField, filterRef, filterNome);

        // An empty flag from the provider adds no status condition. Otherwise rows whose ativo is
        // null are treated as 'S' when compared with the flag.
        if (adapter.filterCallback != null) {
            String inativo = adapter.filterCallback.getActiveFlag();
            if (inativo.length() != 0) {
                whereCond = whereCond.concat(String.format(" and (ifnull(ativo, 'S') = '%s')", inativo));
            }
        }

        // Results are sorted by nome_busca and capped at 1000 rows.
        String orderBy = String.format(" order by %s limit 1000", "nome_busca");
        // The query keeps one '?' placeholder for idperfil, which this code does not bind itself.
        // The conditions and the ordering are appended after it as literal text.
        String query = AppHelpers.concatFive("", " select idempresa", " from empresas", " where",
                        " idperfil = ?")
                .concat(whereCond).concat(orderBy);

        DatabaseHelper dbh = DatabaseHelper.getInstance(adapter.context);
        ArrayList<Company2> empresas = dbh.queryEmpresas(query);
        results.values = empresas;
        results.count = empresas.size();

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {

        // Clearing first means an empty or null result leaves the list empty rather than showing
        // the old rows.
        adapter.clear();

        if (results.values != null)
            adapter.addAll((List<Company2>) results.values);
    }
}
}
