/*
 * Shows a dialog that relates a product's cost, profit percentage and sale price, where the
 * checked radio button picks which of the three is computed from the other two. Tapping an
 * editable value opens a NumpadDialog. Its result goes into the field and the TextView, then
 * recalculate reads the two inputs back from the TextViews, and refreshView highlights the
 * computed row, blocks taps on it and redraws all three numbers. Confirm reports the mode tag and
 * the three values to the CalcResultListener. The constructor builds the dialog without showing
 * it, so callers show it through the dialog field.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.listener.CalcResultListener;
import app.listener.ValueCallback;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;

/**
 * Price calculation. Has three modes of calculation: literal cost, percent margin, sale price.
 */
public class CostCalculatorDialog {

    public Activity activity;
    public RadioButton costRadio;
    public RadioButton profitRadio;
    public RadioButton priceRadio;
    public TextView costText;
    public TextView profitText;
    public TextView priceText;
    public View costLayout;
    public View profitLayout;
    public View priceLayout;
    public Button cancelButton;
    public Button confirmButton;
    /**
     * Current values; refreshView writes them to the TextViews, but recalculate reads its inputs
     * from the TextViews, not from these fields.
     */
    public double cost, salePrice, profitPercent;
    public CalcResultListener resultCallback;
    public AlertDialog dialog;
    /**
     * Decimal places for the computed sale price only; the constructor replaces the default 2 with
     * AppUtils.getPriceDecimals().
     */
    public int roundDigits = 2;

    public View.OnClickListener valueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Picks the starting value by the tapped view's id; any id other than the cost or
            // profit text falls back to the sale price.
            double initialValue = view.getId() == R.id.txt_custo ? cost : (
                    view.getId() == R.id.txt_perc_lucro ? profitPercent : salePrice);
            NumpadDialog d = new NumpadDialog(activity, new ValueCallback() {
                @Override
                public void onValue(double value) {
                    if (view.getId() == R.id.txt_custo) {
                        cost = value;
                    }
                    else if (view.getId() == R.id.txt_perc_lucro) {
                        profitPercent = value;
                    }
                    else {
                        salePrice = value;
                    }
                    ((TextView)view).setText(String.valueOf(value));
                    recalculate();
                    refreshView();
                }
            });
            d.setValue(initialValue);
            d.dialog.show();
        }
    };

    public View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs when a mode radio is clicked, so the newly chosen target is recomputed from the
            // values currently shown.
            recalculate();
            refreshView();
        }
    };

    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (resultCallback != null) {
                // Encodes the checked radio as the same tag the constructor takes; with none
                // checked the tag is V, matching getSelectedMode's fallback to preco_venda.
                String mode = costRadio.isChecked() ? "C" : (profitRadio.isChecked() ? "P" : "V");
                resultCallback.onCalculated(mode, cost, profitPercent, salePrice);
            }
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    /**
     * Which value is calculated from the other two.
     */
    public enum CalcMode {
        vlr_custo,
        perc_lucro,
        preco_venda
    }

    /**
     * Constructs dialog.
     * @param parent activity
     * @param aTag {C|P|V}
     * @param aCost cost value
     * @param aProfitPercent profit percentage
     * @param aSalePrice sale price
     * @param listener callback
     */
    public CostCalculatorDialog(Activity parent, String aTag, double aCost, double aProfitPercent, double aSalePrice, CalcResultListener listener) {
        activity = parent;
        resultCallback = listener;
        roundDigits = AppUtils.getPriceDecimals();
        cost = aCost;
        profitPercent = aProfitPercent;
        salePrice = aSalePrice;
        // Not cancelable, so only the confirm and cancel buttons dismiss it.
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setCancelable(false);
        dialog = b.create();
        LayoutInflater inf = activity.getLayoutInflater();
        View view = inf.inflate(R.layout.activity_dialog_calcula_custo_produto, null);
        dialog.setView(view);
        costRadio = (RadioButton) view.findViewById(R.id.rb_custo);
        profitRadio = (RadioButton) view.findViewById(R.id.rb_lucro);
        priceRadio = (RadioButton) view.findViewById(R.id.rb_preco_venda);
        costLayout = view.findViewById(R.id.ll_custo);
        profitLayout = view.findViewById(R.id.ll_perc_lucro);
        priceLayout = view.findViewById(R.id.ll_preco_venda);
        costText = (TextView) view.findViewById(R.id.txt_custo);
        profitText = (TextView) view.findViewById(R.id.txt_perc_lucro);
        priceText = (TextView) view.findViewById(R.id.txt_preco_venda);
        // One radio is checked when the tag is C, P or V; any other tag leaves all unchecked,
        // which getSelectedMode treats as preco_venda, and a null tag throws NullPointerException.
        costRadio.setChecked(aTag.equals("C"));
        profitRadio.setChecked(aTag.equals("P"));
        priceRadio.setChecked(aTag.equals("V"));
        costRadio.setOnClickListener(refreshClickListener);
        profitRadio.setOnClickListener(refreshClickListener);
        priceRadio.setOnClickListener(refreshClickListener);
        confirmButton = (Button) view.findViewById(R.id.confirmSubmitButton);
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton = (Button) view.findViewById(R.id.confirmCancelButton);
        cancelButton.setOnClickListener(cancelClickListener);
        // Applies the initial mode's highlighting and shows the passed values without recomputing
        // them.
        refreshView();
    }

    /**
     * Recomputes only the value chosen by the mode, first overwriting both input fields with what
     * the TextViews show; unparsable text counts as 0.
     */
    public void recalculate() {
        switch (getSelectedMode()) {
            case vlr_custo:
                salePrice = parseNumber(priceText.getText().toString());
                profitPercent = parseNumber(profitText.getText().toString());
                // Removes the markup from the sale price: price 200 with 25% gives cost 160.
                cost = AppUtils.round(salePrice / (1 + profitPercent / 100.0), 2);
                break;
            case perc_lucro:
                cost = parseNumber(costText.getText().toString());
                salePrice = parseNumber(priceText.getText().toString());
                // A zero cost gives 100 percent instead of dividing by zero; otherwise cost 80 and
                // price 100 give (100 - 80) * 100 / 80 = 25.
                if (cost == 0) profitPercent = 100.;
                else if (cost == salePrice) profitPercent = 0.;
                else {
                    profitPercent = AppUtils.round((salePrice - cost) * 100.0 / cost, 2);
                }
                break;
            case preco_venda:
                cost = parseNumber(costText.getText().toString());
                profitPercent = parseNumber(profitText.getText().toString());
                // Adds the percentage of the cost: cost 80 at 25 percent gives 80 + 25 * 80 / 100
                // = 100, rounded with roundDigits.
                salePrice = AppUtils.round(cost + profitPercent * cost / 100.0, roundDigits);
                break;
        }
    }

    /**
     * Returns 0 for text Double.parseDouble rejects, such as an empty string, and for null, since
     * the NullPointerException is caught as well.
     */
    public double parseNumber(String text) {
        double number;
        try {
            number = Double.parseDouble(text);
        }
        catch (Exception e) {
            number = 0.;
        }
        return number;
    }

    public CalcMode getSelectedMode() {
        // Cost is checked first, then profit; when neither is checked, sale price is the mode.
        return costRadio.isChecked() ? CalcMode.vlr_custo : profitRadio.isChecked() ? CalcMode.perc_lucro : CalcMode.preco_venda;
    }

    public final void showCalcIcon(boolean on, View view) {
        // The calculator icon marks editable values; the computed value gets null in that slot.
        Drawable icon = on ? activity.getResources().getDrawable(R.drawable.img_calc) : null;
        AppUtils.setDrawables((TextView)view, null, null, null, icon);
    }

    public void refreshView() {
        // The computed row gets hint_color and loses its click listener so it cannot be edited;
        // the two input rows get white1, the numpad listener and the icon.
        switch (getSelectedMode()) {
            case vlr_custo:
                costLayout.setBackgroundResource(R.color.hint_color);
                profitLayout.setBackgroundResource(R.color.white1);
                priceLayout.setBackgroundResource(R.color.white1);
                costText.setOnClickListener(null);
                profitText.setOnClickListener(valueClickListener);
                priceText.setOnClickListener(valueClickListener);
                showCalcIcon(false, costText);
                showCalcIcon(true, profitText);
                showCalcIcon(true, priceText);
                break;
            case perc_lucro:
                costLayout.setBackgroundResource(R.color.white1);
                profitLayout.setBackgroundResource(R.color.hint_color);
                priceLayout.setBackgroundResource(R.color.white1);
                costText.setOnClickListener(valueClickListener);
                profitText.setOnClickListener(null);
                priceText.setOnClickListener(valueClickListener);
                showCalcIcon(true, costText);
                showCalcIcon(false, profitText);
                showCalcIcon(true, priceText);
                break;
            case preco_venda:
                costLayout.setBackgroundResource(R.color.white1);
                profitLayout.setBackgroundResource(R.color.white1);
                priceLayout.setBackgroundResource(R.color.hint_color);
                costText.setOnClickListener(valueClickListener);
                profitText.setOnClickListener(valueClickListener);
                priceText.setOnClickListener(null);
                showCalcIcon(true, costText);
                showCalcIcon(true, profitText);
                showCalcIcon(false, priceText);
                break;
        }
        // Writes all three values every time, so a freshly computed one appears on screen and
        // becomes the text later recalculations read.
        costText.setText(String.valueOf(cost));
        profitText.setText(String.valueOf(profitPercent));
        priceText.setText(String.valueOf(salePrice));
    }
}
