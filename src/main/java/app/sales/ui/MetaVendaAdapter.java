/*
 * Shows sales targets as cards with a progress bar, the sold and target amounts, the business-day
 * count, and the daily amount still needed to reach the target. Each card's menu button gets its
 * own ItemMenuListener bound to that target. Choosing the delete entry hands the target to the
 * CategoryActions callback. Cards whose period includes today get a tinted background and the
 * others a light grey one.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.listener.CategoryActions;
import app.listener.SaveCallback;
import app.sales.db.SalesTarget;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.Date;

public class MetaVendaAdapter extends ArrayAdapter<SalesTarget> {

    public LayoutInflater inflater;
    public CategoryActions menuCallback;

    /**
     * Only the inflater and the menu callback are kept; the SaveCallback argument is not stored.
     */
    public MetaVendaAdapter(Context context, SaveCallback filterCallback, CategoryActions menuCallback) {
        super(context, 0);

        this.inflater = LayoutInflater.from(context);
        this.menuCallback = menuCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SalesTarget item = getItem(position);
        if (item == null)
            return convertView;

        MetaVendaHolder holder;

        // A new row is inflated on every call and convertView is not reused, so each bind builds a
        // fresh holder and listener.
        convertView = inflater.inflate(R.layout.row_meta_venda, parent, false);

        holder = new MetaVendaHolder();
        holder.cardView = (CardView)convertView.findViewById(R.id.card_view);
        holder.progressBar = (NumberProgressBar) convertView.findViewById(R.id.progressBar);
        holder.mainContent = convertView.findViewById(R.id.maincontent);
        holder.contaNome = (TextView) convertView.findViewById(R.id.txt_row_conta_nome);
        holder.diasUteis = (TextView) convertView.findViewById(R.id.txt_dias_uteis);
        holder.metaDiaria = (TextView) convertView.findViewById(R.id.txt_vlr_meta_diaria);
        holder.vendasValor = (TextView) convertView.findViewById(R.id.vlr_vendas);
        holder.metaValor = (TextView) convertView.findViewById(R.id.vlr_meta);
        holder.difValor = (TextView) convertView.findViewById(R.id.vlr_dif);
        holder.menuButton = convertView.findViewById(R.id.img_item_menu);

        convertView.setTag(holder);

        holder.contaNome.setText(item.describe());

        // Computes the percentage of the target reached: minValue 250 against goalValue 1000 gives
        // 25. A zero goal divides by 1 instead, and values above 100 are clamped so the bar never
        // goes past full.
        double porcVenda = item.minValue * 100 / (item.goalValue == 0 ? 1 : item.goalValue);
        porcVenda = porcVenda > 100 ? 100 : porcVenda;
        holder.progressBar.setProgress((int)porcVenda);

        holder.vendasValor.setText(AppUtils.formatCurrencyDecimals(item.minValue, 0));

        Date hoje = new Date();
        if (item.isWithinPeriod())
            hoje = item.now();
        else
            hoje.setTime(item.startPeriod.date.getTime());

        // The daily target spreads the remaining amount over the business days: a goal of 1000,
        // 250 sold and 5 days give 150 per day. With no business days it stays 0, and a remainder
        // below zero (target already passed) gives a negative daily value.
        double restante = item.goalValue - item.minValue;
        long workDays = item.countBusinessDays();

        double metaDiaria = 0;
        if (workDays > 0) {
            metaDiaria = restante / (workDays <= 0 ? 1 : workDays);
        }

        holder.metaDiaria.setText(AppUtils.formatCurrencyDecimals(metaDiaria, 0));
        holder.metaValor.setText(AppUtils.formatCurrencyDecimals(item.goalValue, 0));
        holder.diasUteis.setText(String.valueOf(item.countBusinessDays()));

        holder.menuButton.setOnClickListener(new ItemMenuListener(item));

        // maxValue is shown in parentheses, and FlexHelper styles the text according to that same
        // value.
        holder.difValor.setText(String.format("(%s)", AppUtils.formatCurrency(item.maxValue)));
        FlexHelper.setValueStyle(holder.difValor, item.maxValue);

        holder.cardView.setCardBackgroundColor(Color.parseColor(item.isWithinPeriod() ? "#CBD3FF" : "#f3f3f3"));

        return convertView;
    }

    public static class MetaVendaHolder extends BaseHolder {
        public CardView cardView;
        public TextView contaNome;
        public TextView diasUteis;
        public TextView metaDiaria;
        public TextView vendasValor;
        public TextView metaValor;
        public TextView difValor;
        public View menuButton;
        public View mainContent;
        public NumberProgressBar progressBar;
    }

    public static class BaseHolder {
    }

    /**
     * One instance is created per row, so the popup acts on the target the row was bound with. The
     * onMenuItemClick parameter shadows the field, which is why the target is read as this.item.
     */
    public class ItemMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public SalesTarget item;

        public ItemMenuListener(SalesTarget item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The menu inflater comes from the context cast to Activity, so the adapter must be
            // built with an Activity context.
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            ((Activity) getContext()).getMenuInflater().inflate(R.menu.menu_opcoes_meta_venda, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_item_excluir) {
                menuCallback.onDelete(this.item);
                return true;
            }

            // Any other menu entry is reported as not handled.
            return false;
        }
    }
}
