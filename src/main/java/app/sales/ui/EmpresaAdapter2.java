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
import app.sales.db.Company;
import app.util.AppUtils;
import app.dialogs.CompanyHistDialog;
import f.k.a.t;
import f.k.a.x;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import java.io.File;

public class EmpresaAdapter2 extends ArrayAdapter<Company> implements Filterable {


    public final CompanyItemListener itemListener;
    public String filterText;
    public final InactiveFlagProvider filterCallback;
    public final Context context;
    public Company selectedItem;
    public String filterField = "";

    public EmpresaAdapter2(Context context, CompanyItemListener itemListener, InactiveFlagProvider filterCallback) {

        super(context, 0);

        this.itemListener = itemListener;
        this.filterCallback = filterCallback;
        this.context = context;
        this.filterField = "nome_fantasia";
    }

    @Override
    public Filter getFilter() {
        return new EmpresaFilter(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Company item = getItem(position);
        if (item == null)
            return convertView;

        EmpresaHolder holder;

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

        holder.editarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        holder.inativo.setVisibility(item.isActive() ? View.GONE : View.VISIBLE);

        final File file = Company.mediaFile(item.companyId);
        x request = t.d().g(file);
        request.d(R.drawable.img_avatar_vazio);
        request.c(holder.badge, null);

        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
}
