/*
 * Shows Brazilian exchange rates and financial indicators in a dashboard panel by scraping a web
 * page. refresh is limited to one download per day through a stored day stamp, unless forceRefresh
 * is set. The download and HTML parsing run on a background thread that fills a Cotacao. A
 * UI-thread runnable then copies its fields into the TextViews and clears forceRefresh. The
 * refresh button sets forceRefresh before calling refresh, and observer notifications with a null
 * payload trigger refresh only while the panel is visible.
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

import app.util.AppUtils;
import app.util.AppDate;
import app.util.AppUtils2;
import com.lannotro.vendas.finan.Cotacao;
import app.dialogs.CotacaoData;

import java.util.Observable;

import org.jsoup.Connection;
import org.jsoup.nodes.Element;

public class FinanView7DolarBrasil extends FinanViewBase {
    public TextView txtDolarComercial;
    public TextView txtPesoAr;
    public TextView txtEuro;
    public TextView txtSalarioMin;
    public TextView txtTr;
    public TextView txtCdi;
    public TextView txtSelic;
    public TextView txtSalarioMinData;
    public TextView txtTrData;
    public TextView txtCdiData;
    public TextView txtSelicData;

    public TextView txtDolarComercialVar;
    public TextView txtPesosArVar;
    public TextView txtEuroVar;
    public View btnShowHide, btnRefresh;
    public ProgressBar progressBar;

    public FinanView7DolarBrasil(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view and binds the buttons, progress bar and text fields;
     * viewId, title, icon and order identify the panel to the base class configuration.
     */
    public FinanView7DolarBrasil(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewId = 7;
        title = context.getString(R.string.dolar_brasil);
        iconRes = R.drawable.painel_brl;
        order = 220;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_7_dolar_brasil, this, true);

        btnShowHide = findViewById(R.id.btnShowHide);
        btnRefresh = findViewById(R.id.btnRefresh);
        // Field initializers run right after super(...) returns, so both listeners already exist
        // when they are attached here.
        btnShowHide.setOnClickListener(btnShowHideListener);
        btnRefresh.setOnClickListener(btnRefreshListener);

        progressBar = (ProgressBar) findViewById(R.id.pgbar);
        txtDolarComercial = (TextView) findViewById(R.id.txt_dolar_comercial);
        txtDolarComercialVar = (TextView) findViewById(R.id.txt_dolar_comercial_var);
        txtPesoAr = (TextView) findViewById(R.id.txt_peso_ar);
        txtPesosArVar = (TextView) findViewById(R.id.txt_pesos_ar_var);
        txtEuro = (TextView) findViewById(R.id.txt_euro);
        txtEuroVar = (TextView) findViewById(R.id.txt_euro_var);
        txtSalarioMin = (TextView) findViewById(R.id.txt_salario_min);
        txtSalarioMinData = (TextView) findViewById(R.id.txt_salario_min_data);
        txtTr = (TextView) findViewById(R.id.txt_tr);
        txtTrData = (TextView) findViewById(R.id.txt_tr_data);
        txtCdi = (TextView) findViewById(R.id.txt_cdi);
        txtCdiData = (TextView) findViewById(R.id.txt_cdi_data);
        txtSelic = (TextView) findViewById(R.id.txt_selic);
        txtSelicData = (TextView) findViewById(R.id.txt_selic_data);
    }

    public View.OnClickListener btnShowHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    /**
     * Starts true, so the first refresh after construction always downloads; the UI-thread step
     * sets it back to false once results are shown, and the refresh button sets it to true again.
     */
    public Boolean forceRefresh = true;

    public View.OnClickListener btnRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            forceRefresh = true;
            refresh();
        }
    };

    @Override
    public void updateTitle() {
    }

    /**
     * Returns early when the stored stamp equals the start of today and no refresh is forced. A
     * download at 10:00 stores today's midnight millis, so an unforced call at 15:00 matches and
     * does nothing, while the first call after midnight sees a new start of day and downloads.
     * Otherwise it updates the title, shows the progress bar and starts the worker thread.
     */
    @Override
    public void refresh() {
        //At most one download per day unless a refresh is forced
        if (AppUtils.getLongPref("#LAST_MOEDAS_BR_UPDATE", 0L) == AppDate.startOfToday().getTime() && !forceRefresh)
            return;
        super.refresh();

        // The view's context is cast to Activity so results can be posted back with runOnUiThread;
        // a context that is not an Activity throws ClassCastException here.
        final Activity activity = (Activity) getContext();

        progressBar.setVisibility(View.VISIBLE);

        // Network access and parsing happen off the main thread; only the final runnable touches
        // views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled field by field as parsing proceeds; whatever has been assigned when
                // parsing stops is what the UI shows.
                final Cotacao cotacao = new Cotacao();

                // The day stamp is stored before the request, so an attempt that fails still
                // counts as today's download for unforced refreshes.
                AppUtils.putLongPref("#LAST_MOEDAS_BR_UPDATE", AppDate.startOfToday().getTime());
                try {

                    String url = CotacaoData.address("br");
                    // The object returned by AppUtils2.connect is cast to a jsoup Connection;
                    // get() performs the HTTP GET and parses the response into a Document, used
                    // here as its root Element.
                    Connection con = (Connection) AppUtils2.connect(url);
                    Element doc = con.get();

                    //Dólar comercial
                    Element valDolarComercial = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(1) > div.hidden-xs > h3 > a.subtituloGrafico.subtituloGraficoValor").first();
                    // A missing element yields the text "0.0" rather than null, so the view shows
                    // a zero value instead of being emptied.
                    cotacao.dolarComercial = valDolarComercial == null ? String.valueOf(0.0) : valDolarComercial.text();

                    //Dólar var
                    Element valDolarComercialV1 = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(1) > div.hidden-xs > h3 > a.subtituloGrafico.alignDireita.valoresUp").first();
                    Element valDolarComercialV2 = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(1) > div.hidden-xs > h3 > a.subtituloGrafico.alignDireita.valoresDown").first();
                    // The variation appears either as a rising or a falling link. When both are
                    // found the rising one wins; when neither is found the Cotacao field is left
                    // as it was created.
                    if (valDolarComercialV1 != null || valDolarComercialV2 != null) {
                        cotacao.dolarComercialVar = valDolarComercialV1 == null ? valDolarComercialV2.text() : valDolarComercialV1.text();
                    }

                    //Peso ar
                    Element valPesoAr = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(3) > table > tbody > tr:nth-child(3) > td:nth-child(3) > a").first();
                    cotacao.pesoAr = valPesoAr == null ? String.valueOf(0.0) : valPesoAr.text();

                    //Peso ar var
                    Element valPesoArVar1 = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(3) > table > tbody > tr:nth-child(3) > td.up > a").first();
                    Element valPesoArVar2 = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(3) > table > tbody > tr:nth-child(3) > td.down > a").first();
                    if (valPesoArVar1 != null || valPesoArVar2 != null) {
                        cotacao.pesosArVar = valPesoArVar1 == null ? valPesoArVar2.text() : valPesoArVar1.text();
                    }

                    //Euro
                    Element valEuro = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(2) > div.hidden-xs > h3 > a.subtituloGrafico.subtituloGraficoValor").first();
                    cotacao.euro = valEuro == null ? String.valueOf(0.0) : valEuro.text();

                    //Euro var
                    Element valEuroVar1 = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(2) > div.hidden-xs > h3 > a.subtituloGrafico.alignDireita.valoresUp").first();
                    Element valEuroVar2 = doc.select("body > section.currency-exchange > div.container > div > div:nth-child(2) > div.hidden-xs > h3 > a.subtituloGrafico.alignDireita.valoresDown").first();
                    if (valEuroVar1 != null || valEuroVar2 != null) {
                        cotacao.euroVar = valEuroVar1 == null ? valEuroVar2.text() : valEuroVar1.text();
                    }

                    //Salário mínimo
                    Element valSalarioMin = doc.select(".financial-indicators > .container > .row table tbody tr:nth-child(1) td:nth-child(2)").first();
                    cotacao.salarioMin = valSalarioMin == null ? String.valueOf(0.0) : valSalarioMin.text();
                    Element valSalarioMinData = doc.select("body > section.financial-indicators > div.container > div > div.col-lg-6.col-md-6.col-sm-12.col-xs-12.accordion.open > table > tbody > tr:nth-child(1) > td:nth-child(3) > span").first();
                    // Date fields fall back to an empty string instead of "0.0", so an absent date
                    // leaves its label blank.
                    cotacao.salarioMinData = valSalarioMinData == null ? "" : valSalarioMinData.text();

                    //TR
                    Element valTr = doc.select("body > section.financial-indicators > div.container > div > div.col-lg-6.col-md-6.col-sm-12.col-xs-12.accordion.open > table > tbody > tr:nth-child(2) > td:nth-child(2)").first();
                    cotacao.tr = valTr == null ? String.valueOf(0.0) : valTr.text();
                    Element valTrData = doc.select("body > section.financial-indicators > div.container > div > div.col-lg-6.col-md-6.col-sm-12.col-xs-12.accordion.open > table > tbody > tr:nth-child(2) > td:nth-child(3) > span").first();
                    cotacao.trData = valTrData == null ? "" : valTrData.text();

                    //CDI
                    Element valCdi = doc.select("body > section.financial-indicators > div.container > div > div.col-lg-6.col-md-6.col-sm-12.col-xs-12.accordion.open > table > tbody > tr:nth-child(3) > td.up").first();
                    cotacao.cdi = valCdi == null ? String.valueOf(0.0) : valCdi.text();
                    Element valCdiData = doc.select("body > section.financial-indicators > div.container > div > div.col-lg-6.col-md-6.col-sm-12.col-xs-12.accordion.open > table > tbody > tr:nth-child(3) > td:nth-child(3) > span").first();
                    cotacao.cdiData = valCdiData != null ? valCdiData.text() : "";

                    //SELIC
                    Element valSelic = doc.select("body > section.financial-indicators > div.container > div > div.col-lg-6.col-md-6.col-sm-12.col-xs-12.accordion.open > table > tbody > tr:nth-child(4) > td.up").first();
                    cotacao.selic = valSelic == null ? String.valueOf(0.0) : valSelic.text();

                } catch (Exception e) {
                    e.toString();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Clearing the flag only after results arrive means later unforced
                        // refreshes on the same day are skipped.
                        forceRefresh = false;
                        progressBar.setVisibility(View.INVISIBLE);
                        txtDolarComercial.setText(cotacao.dolarComercial);
                        txtDolarComercialVar.setText(cotacao.dolarComercialVar);
                        txtPesoAr.setText(cotacao.pesoAr);
                        txtPesosArVar.setText(cotacao.pesosArVar);
                        txtEuro.setText(cotacao.euro);
                        txtEuroVar.setText(cotacao.euroVar);
                        txtSalarioMin.setText(cotacao.salarioMin);
                        txtSalarioMinData.setText(cotacao.salarioMinData);
                        txtTr.setText(cotacao.tr);
                        txtTrData.setText(cotacao.trData);
                        txtCdi.setText(cotacao.cdi);
                        txtCdiData.setText(cotacao.cdiData);
                        txtSelic.setText(cotacao.selic);
                        // No SELIC date is scraped, so its label is always set to empty.
                        txtSelicData.setText("");
                    }
                });


            }
        }).start();

    }

    /**
     * Reacts only to notifications with a null payload while the panel is visible; refresh still
     * applies the daily limit.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!isVisible())
            return;
        if (data != null)
            return;
        refresh();
    }
}
