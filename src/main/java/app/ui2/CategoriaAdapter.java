/*
 * Renders transactions as rows showing the account, an icon, the description, the due date, a
 * pending mark, a signed amount and the category. Each row is inflated once and its views are
 * cached in a holder kept as the view's tag. Every call rebinds all shown fields, so a recycled
 * row never keeps another transaction's data. The items live in the ArrayAdapter's own list, which
 * the caller fills.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Transaction;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

public class CategoriaAdapter extends ArrayAdapter<Transaction> {

    public static class CategoriaViewHolder {
        public ImageView avatar;
        public ImageView categoryIcon;
        public TextView categoryName;
        public View subcatLayout;
        public ImageView check;
        public TextView contaNome;
        public TextView contaGrupo;
        public TextView descLancamento;
        public TextView dataLancamento;
        public TextView valorLancamento;
    }

    public LayoutInflater inflater;

    public CategoriaAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        Transaction item = getItem(position);
        // Null items are not bound; the incoming view is returned unchanged.
        if (item == null) {
            return rowView;
        }
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_lanc_categoria, parent, false);

            CategoriaViewHolder viewHolder = new CategoriaViewHolder();
            viewHolder.avatar = rowView.findViewById(R.id.img_row_avatar);

            // Category
            viewHolder.categoryIcon = rowView.findViewById(R.id.img_cat);
            viewHolder.categoryName = rowView.findViewById(R.id.txt_cat);

            // Subcategory
            viewHolder.subcatLayout = rowView.findViewById(R.id.ll_subcat);
            ImageView subcatIcon = rowView.findViewById(R.id.img_subcat);
            TextView subcatName = rowView.findViewById(R.id.txt_subcat);

            viewHolder.check = rowView.findViewById(R.id.img_check);

            // Account
            viewHolder.contaNome = rowView.findViewById(R.id.txt_row_conta_nome);
            viewHolder.contaGrupo = rowView.findViewById(R.id.txt_row_conta_grupo);

            // Details
            viewHolder.descLancamento = rowView.findViewById(R.id.txt_row_ds_lanc);
            viewHolder.dataLancamento = rowView.findViewById(R.id.txt_row_dt_lanc);

            // Value
            viewHolder.valorLancamento = rowView.findViewById(R.id.txt_vlr_lanc);
            // Setting the holder as the tag lets the getTag cast below work for both new and
            // recycled rows.
            rowView.setTag(viewHolder);
        }

        CategoriaViewHolder holder = (CategoriaViewHolder) rowView.getTag();

        holder.contaNome.setText(item.getAccount().getNomeExibicao());
        holder.contaGrupo.setText(item.getAccount().motivacao);
        holder.avatar.setImageResource(item.getIconResId());
        holder.descLancamento.setText(item.documento);
        holder.dataLancamento.setText(item.dataVencimento.toDisplayString());
        // INVISIBLE rather than GONE keeps the check's space, so rows line up whether pending or
        // not.
        holder.check.setVisibility(item.isPending() ? View.VISIBLE : View.INVISIBLE);
        // Debits are shown negative: a debit with valor 50 is formatted from -50, while a credit
        // of 50 is formatted from 50. setFlagStyle then styles the amount by the same debit flag.
        holder.valorLancamento.setText(AppUtils.formatCurrency(item.valor * (item.isDebit() ? -1 : 1)));
        FlexHelper.setFlagStyle(holder.valorLancamento, item.isDebit());

        // Category
        holder.categoryIcon.setVisibility(item.getCategory().iconIndex == 0 ? View.GONE : View.VISIBLE);
        holder.categoryIcon.setImageResource(item.getCategory().iconRes());
        holder.categoryName.setText(item.getCategory().label);

        // Subcategory
        holder.subcatLayout.setVisibility(View.GONE);

        return rowView;
    }
}
