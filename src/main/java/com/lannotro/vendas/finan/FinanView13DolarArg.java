/*
 * Shows Argentine dollar buy and sell quotes (BNA and blue) with the sell-minus-buy spread, taken
 * from a web page. refresh fetches at most once per day unless the refresh button sets
 * ratesPending. A background thread loads the page, reads four elements by id, computes the two
 * spreads and posts all texts back on the UI thread. The observer update refreshes only while the
 * panel is visible and the notification carries no payload.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.dialogs.CotacaoData;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import org.jsoup.Connection;
import org.jsoup.nodes.Element;

import java.util.Locale;
import java.util.Observable;

public class FinanView13DolarArg extends FinanViewBase {
    public View showHideButton;
    public View refreshButton;
    public ProgressBar progressBar;
    public TextView bnaBuyText, bnaSellText, bnaDiffText;
    public TextView blueBuyText, blueSellText, blueDiffText;
    /**
     * Starts true, so the first refresh always fetches; the refresh button sets it again, and the
     * UI-thread callback clears it after each fetch.
     */
    public Boolean ratesPending = true;

    public View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ratesPending = true;
            FinanView13DolarArg.this.refresh();
        }
    };

     public View.OnClickListener showHideListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    @Override
    public void refresh() {
        // The stored value is the start-of-today time written by the last fetch; equality means a
        // fetch already ran today.
        long last = AppUtils.getLongPref("#LAST_MOEDAS_ARG_UPDATE", 0);
        boolean updated = last == AppDate.startOfToday().getTime();

        if (updated && !ratesPending) {
            return;
        }

        super.refresh();

        final Activity activity = (Activity)getContext();

        progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CotacaoData d = new CotacaoData();

                // The day marker is written before the page is requested, so it is set even if the
                // fetch then throws.
                AppUtils.putLongPref("#LAST_MOEDAS_ARG_UPDATE", AppDate.startOfToday().getTime());

                try {
                    String urlArray = CotacaoData.address("ar");

                    Connection j = (Connection) AppUtils2.connect(urlArray);
                    Element document = j.get();

                    // A missing element yields the text "0.0" instead of null.
                    Element c = document.select("#precioCompraBna").first();
                    d.bnaBuy = c == null ? String.valueOf(0.00) : c.text();
                    c = document.select("#precioVentaBna").first();
                    d.bnaSell = c == null ? String.valueOf(0.00) : c.text();
                    c = document.select("#precioCompraBlue").first();
                    d.blueBuy = c == null ? String.valueOf(0.00) : c.text();
                    c = document.select("#precioVentaBlue").first();
                    d.blueSell = c == null ? String.valueOf(0.00) : c.text();

                    // Strips each text to digits and separators and parses it with Italian number
                    // rules (comma as decimal, dot as grouping), e.g. "1.234,50" becomes 1234.5.
                    double bnaSell = ((CotacaoData.Parser) null).parse(AppUtils.keepDigitsAndSeparators(d.bnaSell), Locale.ITALIAN);
                    double bnaBuy = ((CotacaoData.Parser) null).parse(AppUtils.keepDigitsAndSeparators(d.bnaBuy), Locale.ITALIAN);
                    double blueSell = ((CotacaoData.Parser) null).parse(AppUtils.keepDigitsAndSeparators(d.blueSell), Locale.ITALIAN);
                    double blueBuy = ((CotacaoData.Parser) null).parse(AppUtils.keepDigitsAndSeparators(d.blueBuy), Locale.ITALIAN);

                    // Spread is sell minus buy, e.g. 1050.0 − 1010.0 = 40.0, formatted as text.
                    d.bnaDiff = AppUtils.formatDecimal(bnaSell - bnaBuy);
                    d.blueDiff = AppUtils.formatDecimal(blueSell - blueBuy);


                } catch (Exception e) {
                    // After an exception the fields not yet reached keep their initial CotacaoData
                    // values, and the UI update below still runs.
                    e.toString();
                }

                // TextViews and the progress bar may only be touched on the UI thread, so the
                // results are posted through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ratesPending = false;
                        progressBar.setVisibility(View.INVISIBLE);
                        bnaBuyText.setText(d.bnaBuy);
                        bnaSellText.setText(d.bnaSell);
                        bnaDiffText.setText(d.bnaDiff);

                        blueBuyText.setText(d.blueBuy);
                        blueSellText.setText(d.blueSell);
                        blueDiffText.setText(d.blueDiff);
                    }
                });
            }
        }).start();
    }

    @Override
    public void updateTitle() {
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!isVisible()) {
            return;
        }
        if (data != null) {
            return;
        }
        this.refresh();
    }
    
    public FinanView13DolarArg(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the panel id, title, icon and order and binds the six quote
     * TextViews and the buttons.
     */
    public FinanView13DolarArg(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        viewId = 13;
        title = context.getString(R.string.dolar_bna_argentina);
        iconRes = R.drawable.painel_ars;
        order = 220;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_13_dolar_arg, this, true);
        showHideButton = findViewById(R.id.btnShowHide);
        refreshButton = findViewById(R.id.btnRefresh);
        showHideButton.setOnClickListener(showHideListener);
        refreshButton.setOnClickListener(refreshListener);
        progressBar = (ProgressBar) findViewById(R.id.pgbar);

        
        bnaBuyText = (TextView) findViewById(R.id.txt_dolar_bna_compra);
        bnaSellText = (TextView) findViewById(R.id.txt_dolar_bna_venta);
        bnaDiffText = (TextView) findViewById(R.id.txt_dolar_bna_dif);

        blueBuyText = (TextView) findViewById(R.id.txt_dolar_blue_compra);
        blueSellText = (TextView) findViewById(R.id.txt_dolar_blue_venta);
        blueDiffText = (TextView) findViewById(R.id.txt_dolar_blue_dif);


    }
}
