/*
 * Builds card rows for a list of Conta accounts. Each row is inflated fresh and filled from its
 * account. The account's idPerfil colour tints the card. A background image is added when that
 * colour is one of the default colours. The text is set to black or white according to how bright
 * the card colour is.
 */
package app.sales.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.listener.SaveCallback;
import app.util.AppUtils;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.List;

/**
 * Account listing
 */
public class ContaAdapter2 extends ArrayAdapter<Conta> {
    public LayoutInflater inflater;

    /**
     * The default colours are kept as a list so that indexOf can find where an account's colour
     * sits among them.
     */
    public List<Integer> colors;

    public ContaAdapter2(Context context, SaveCallback listener) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        colors = AppUtils.toIntegerList(Conta.CORES_PADRAO);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int contaColor;
        Conta item = getItem(position);
        // A null item returns the incoming recycled view unchanged, and that view may itself be
        // null.
        if (item == null) return convertView;
        // A new row is inflated on every call, so a recycled convertView is never reused for
        // display.
        convertView = inflater.inflate(R.layout.row_sonho, parent, false);
        ContaViewHolder holder = new ContaViewHolder();
        holder.cardView = (CardView) convertView.findViewById(R.id.card_view);
        holder.progressBar = (NumberProgressBar)convertView.findViewById(R.id.progressBar);
        holder.mainContent = convertView.findViewById(R.id.maincontent);
        holder.nomeView = (TextView) convertView.findViewById(R.id.txt_row_conta_nome);
        holder.motivacaoView = (TextView) convertView.findViewById(R.id.txt_row_conta_motivacao);
        holder.grupoView = (TextView) convertView.findViewById(R.id.txt_row_conta_grupo);
        holder.saldoView = (TextView) convertView.findViewById(R.id.txt_saldo);
        holder.previstoView = (TextView) convertView.findViewById(R.id.txt_previsto);
        convertView.setTag(holder);
        // idPerfil is used directly as an ARGB colour integer for the card.
        holder.cardView.setCardBackgroundColor(item.idPerfil);

        // The colour's position is taken modulo 5 to pick an image, so index 7 picks image 2. An
        // image id of 0 or less leaves the default background in place.
        int colorIndex = colors.indexOf(item.idPerfil);
        if (colorIndex > -1) {
            colorIndex = colorIndex % 5;
            int idImg = Conta.IMAGENS_PADRAO[colorIndex];
            if (idImg > 0) {
                holder.mainContent.setBackgroundResource(idImg);
            }
        }
        holder.nomeView.setText(item.getNomeFormatado());
        holder.motivacaoView.setText(item.getNomeExibicao());
        // The used percentage is truncated, so 42.9 shows as 42.
        holder.progressBar.setProgress((int)item.getPercentualUsado());
        holder.grupoView.setText(item.motivacao);
        // Balance and budget are both shown as currency with zero decimal places.
        holder.saldoView.setText(AppUtils.formatCurrencyDecimals(item.vlrSaldo, 0));
        holder.previstoView.setText(AppUtils.formatCurrencyDecimals(item.vlrOrcamento, 0));
        int bgColor = item.idPerfil;
        int red = Color.red(bgColor);
        int green = Color.green(bgColor);
        int blue = Color.blue(bgColor);
        // darkness is one minus perceived luminance, using the weights 0.299, 0.587 and 0.114. For
        // pure red (255,0,0) it is 1 - 76.245/255 ≈ 0.70, which gives white text. For pure white
        // it is 0, which gives black text.
        double darkness = 1.0 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255.0;
        contaColor = darkness < 0.5 ? Color.BLACK : Color.WHITE;
        holder.nomeView.setTextColor(contaColor);
        holder.motivacaoView.setTextColor(contaColor);
        holder.grupoView.setTextColor(contaColor);
        holder.saldoView.setTextColor(contaColor);
        holder.previstoView.setTextColor(contaColor);
        return convertView;
    }

    /**
     * View holder for this adapter
     */
    public static class ContaViewHolder extends RowHolderBase {
        public CardView cardView;
        public NumberProgressBar progressBar;
        public View mainContent;
        public TextView nomeView;
        public TextView grupoView;
        public TextView motivacaoView;
        public TextView previstoView;
        public TextView saldoView;
    }

    /**
     * Base type of the row holders
     */
    public static class RowHolderBase {}
}
