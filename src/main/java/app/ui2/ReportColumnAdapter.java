/*
 * Lists report columns so the user can choose which ones appear: each row shows a label for the
 * column's field name and a checkbox bound to its visible flag. Binding a row also writes the row
 * index into the column's order, so order follows list position. The column objects are edited in
 * place, so the caller reads the choices straight from the same list.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ReportField;

import java.util.List;

public class ReportColumnAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Shared with the caller and mutated through each element's visible and order fields.
     */
    public final List<ReportField> columns;

    public ReportColumnAdapter(Context context, List<ReportField> columns) {
        this.context = context;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int i) {
        return columns.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i,View view,ViewGroup viewGroup) {
        final ReportField col = columns.get(i);
        ReportColumnHolder holder;
        if(view == null){
            // The inflater is fetched from the context each time a row is created rather than held
            // in a field.
            view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_report_col,viewGroup,false);
            holder = new ReportColumnHolder();
            holder.nameText = (TextView) view.findViewById(R.id.txt_report_col_nome);
            holder.selectCheck = (CheckBox) view.findViewById( R.id.chk_report_col_selec );
            holder.upButton = (ImageView) view.findViewById( R.id.btn_report_up );
            holder.downButton = (ImageView) view.findViewById( R.id.btn_report_down );
            view.setTag( holder );
        }
        else
            holder = (ReportColumnHolder)view.getTag();
        // The up and down buttons are hidden for every row.
        holder.upButton.setVisibility( View.GONE );
        holder.downButton.setVisibility( View.GONE );
        // The listener is replaced before setChecked below; otherwise a recycled checkbox would
        // fire its old listener and write this row's state into the previous column. With the new
        // listener in place, setChecked only writes col.visible back to itself.
        holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                col.visible = b;
            }
        });
        // Maps the field name to a label by exact, case-sensitive match; for example "vlr_frete"
        // gives R.string.vlr_frete, and unknown names get an empty label. Some names share a
        // label, such as preco_venda with vlr_unit and vlr_custo_tot with vlr_custo_total.
        // fieldName must be non-null since equals is called on it.
        holder.nameText.setText(
                        (col.fieldName.equals("idum") ? VMApp.getResourceString(R.string.res_unid)
						:
                          col.fieldName.equals("ds_mat") ? VMApp.getResourceString(R.string.produto)
                        :
                          col.fieldName.equals("vlr_unit") ? VMApp.getResourceString(R.string.vlr_unit)
                        :
                          col.fieldName.equals("nro_pedido") ? VMApp.getResourceString(R.string.nro_pedido1)
                        :
                          col.fieldName.equals("dt_pedido") ? VMApp.getResourceString(R.string.emissao_2)
                        :
                          col.fieldName.equals("ds_cond") ? VMApp.getResourceString(R.string.condicao_de_pagto)
                        :
                          col.fieldName.equals("vlr_final") ? VMApp.getResourceString(R.string.vlr_final)
                        :
                          col.fieldName.equals("vlr_lucro") ? VMApp.getResourceString(R.string.vlr_lucro)
                        :
                          col.fieldName.equals("vlr_comissao") ? VMApp.getResourceString(R.string.vlr_comissao)
                        :
                          col.fieldName.equals("ds_marca") ? VMApp.getResourceString(R.string.marca)
                        :
                          col.fieldName.equals("vlr_frete") ? VMApp.getResourceString(R.string.vlr_frete)
                        : 
                          col.fieldName.equals("vlr_total") ? VMApp.getResourceString(R.string.vlr_total)
                        :
                          col.fieldName.equals("qtde") ? VMApp.getResourceString(R.string.qtde)
                        :
                          col.fieldName.equals("perc_desc") ? VMApp.getResourceString(R.string.perc__desconto)
                        :
                          col.fieldName.equals("nome") ? VMApp.getResourceString(R.string.nome)
                        :
                          col.fieldName.equals("vlr_custo") ? VMApp.getResourceString(R.string.vlr_custo)
                        :
                          col.fieldName.equals("vlr_custo_total") ? VMApp.getResourceString(R.string.Custo_total)
                        :
                          col.fieldName.equals("a_comprar") ? VMApp.getResourceString(R.string.a_comprar)
                        :
                          col.fieldName.equals("estoque_real") ? VMApp.getResourceString(R.string.Estoque)
                        :
                          col.fieldName.equals("estoque_min") ? VMApp.getResourceString(R.string.estoque_m_n)
                        :
                          col.fieldName.equals("estoque_max") ? VMApp.getResourceString(R.string.estoque_m_x)
                        : 
                          col.fieldName.equals("preco_venda") ? VMApp.getResourceString(R.string.vlr_unit)
                        : 
                          col.fieldName.equals("vlr_preco_venda") ? VMApp.getResourceString(R.string.Total)
                        : 
                          col.fieldName.equals("cod_barras") ? VMApp.getResourceString(R.string.cod_barras)
                        :
                          col.fieldName.equals("referencia") ? VMApp.getResourceString(R.string.codigo)
                        :
                          col.fieldName.equals("vlr_custo_tot") ? VMApp.getResourceString(R.string.Custo_total)
                        : 
                          col.fieldName.equals("referencia_forn") ? VMApp.getResourceString(R.string.res_cod_forn)
                        : 
                          col.fieldName.equals("ds_cob") ? VMApp.getResourceString(R.string.res_forma_cobranca) : ""));

        // Runs after the new listener is attached, so the box reflects col.visible without
        // changing any other column.
        holder.selectCheck.setChecked( col.visible );
        // Order is written only when a row is bound, so a column never scrolled into view keeps
        // its old order value; for example binding rows 0 to 4 sets orders 0 to 4 only.
        col.order = i;
        return view;
    }

    public static class ReportColumnHolder {
        public TextView nameText;
        public CheckBox selectCheck;
        public ImageView upButton, downButton;
    }
}
