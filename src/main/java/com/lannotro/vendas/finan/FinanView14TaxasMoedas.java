/*
 * Dashboard panel with id 14 that lists currency exchange rates. refresh runs at most once per
 * calendar day unless forceRefresh is set; the field starts true, the refresh button sets it and
 * the UI-thread step clears it. On a background thread it seeds the cotacoes table on first use,
 * loads the saved quotes and asks a rates service's "live" endpoint for their current values. It
 * then saves each returned value, fetches a ticker bid for crypto codes, and hands the collected
 * rates to the adapter on the UI thread. update refreshes only while visible and only for null
 * data, and the sort button opens SortClickListener's dialog.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.sales.db.DatabaseHelper;
import app.sales.db.RegistryStore;
import app.sales.db.Quote;
import app.sales.db.ServiceCharge;
import app.dialogs.CotacaoData;
import app.listener.SaveCallback;
import app.sales.ui.CurrencyRateAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.MoneyCurrency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanView14TaxasMoedas extends FinanViewBase
{
    /**
     * One listener instance, bound to this panel, copies the adapter rows into the currency sort
     * dialog.
     */
    public OnClickListener sortListener = new SortClickListener(this);

    public View refreshButton;
    public OnClickListener refreshListener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Setting the flag first makes refresh skip its once-a-day check.
            forceRefresh = true;
            refresh();
        }
    };

    public View sortButton;
    public View showHideButton;
    public View menuButton;
    public OnClickListener toggleListener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            toggleVisibility();
        }
    };

    public CurrencyRateAdapter adapter;
    public ListView listView;
    public ProgressBar progressBar;
    /**
     * Starts true, so the first refresh after construction always fetches even if one already ran
     * today.
     */
    public Boolean forceRefresh = true;

    /**
     * Inflates nothing and assigns no views or adapter. The panel is built only by the
     * two-argument constructor.
     */
    public FinanView14TaxasMoedas(Context context)
    {
        super(context);
    }

    public FinanView14TaxasMoedas(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        viewId = 14;
        title = context.getString(R.string.cotacoes_moedas);
        iconRes = R.drawable.painel_cotacoes;
        order = 200;

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.finan_view_14_taxas_moedas, this, true);

        showHideButton = findViewById(R.id.btnShowHide);
        refreshButton = findViewById(R.id.btnRefresh);
        menuButton = findViewById(R.id.btnMenu);
        sortButton = findViewById(R.id.btnOrdenarMoedas);

        showHideButton.setOnClickListener(toggleListener);
        refreshButton.setOnClickListener(refreshListener);
        sortButton.setOnClickListener(sortListener);

        // The save callback is empty, so saving inside the adapter triggers nothing here.
        adapter = new CurrencyRateAdapter(context, new SaveCallback()
        {
            @Override
            public void onSaved()
            {
            }
        });

        progressBar = findViewById(R.id.pgbar);

        listView = findViewById(R.id.lv);
        listView.setAdapter(adapter);

        // Tapping a rate row does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
            }
        });
    }

    @Override
    public void updateTitle()
    {
    }


    @Override
    public void refresh()
    {
        // Holds the start-of-day timestamp of the last fetch, or 0 if none has run.
        long tday = AppUtils.getLongPref("#LAST_MOEDAS_UPDATE", 0);

        // Returns early when today's fetch already ran and no forced refresh is pending. Example:
        // a second call on the same day with forceRefresh false changes nothing.
        if (tday == AppDate.startOfToday().getTime() && !forceRefresh)
        {
            return;
        }

        super.refresh();

        final Activity activity = (Activity) getContext();

        progressBar.setVisibility(View.VISIBLE);

        // Database access and both network calls run off the UI thread. Only the final adapter
        // update is posted back.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                CotacaoData cotacao = new CotacaoData();

                // Written before any network call, so a failed fetch still counts for the day.
                // Only forceRefresh repeats it.
                AppUtils.putLongPref("#LAST_MOEDAS_UPDATE", AppDate.startOfToday().getTime());

                db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                //Apenas chamado na primeira execução
                if (RegistryStore.readString(RegistryStore.RegistryKey.PADROES_TAXAS_MOEDAS, "").isEmpty())
                {
                    // First-run seed: six default codes are inserted with value 0 and order 0.
                    // Codes that MoneyCurrency does not recognise are skipped.
                    ArrayList<String> siglas = new ArrayList<String>(Arrays.asList("USD", "EUR", "BRL", "ARS", "CLP", "MXN"));

                    for (String sigla : siglas)
                    {
                        MoneyCurrency moedaInfo = MoneyCurrency.fromIsoCode(sigla);
                        if (moedaInfo == null)
                        {
                            continue;
                        }

                        String moeda = moedaInfo.name;
                        int cripto = moedaInfo.crypto;
                        int resId = moedaInfo.getFlagResource();

                        SQLiteDatabase sql = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("sigla", sigla);
                        values.put("nome", moeda);
                        values.put("valor", 0.0);
                        values.put("ordem", 0);
                        values.put("cripto", cripto);
                        values.put("resid_flag", resId);
                        sql.insert("cotacoes", null, values);
                    }

                    //Indica que não é mais o primeiro uso
                    RegistryStore.writeString(RegistryStore.RegistryKey.PADROES_TAXAS_MOEDAS, "1");
                }

                // The symbols asked from the service come from these saved rows. Per toQuote's
                // comment, name holds the sigla column.
                ArrayList<ServiceCharge> savedQuotes = (ArrayList<ServiceCharge>) db.loadQuotes();

                //Monta lista de siglas para obter a cotação atual
                String[] siglas = new String[savedQuotes.size()];
                for (int i = 0; i < savedQuotes.size(); i++)
                {
                    siglas[i] = savedQuotes.get(i).name;
                }

                // With no saved quotes the live call is skipped. The crypto loop then finds an
                // empty cache and the panel shows an empty list.
                if (siglas.length != 0)
                {
                    Uri uri = Uri.parse(new String(cotacao.ratesUrl));
                    // The request is the base URL plus the path "live", the key parameter, a
                    // comma-joined currencies list and format=1. Example: saved USD and EUR give
                    // currencies=USD,EUR.
                    Uri.Builder buildUri = uri.buildUpon().appendPath("live").appendQueryParameter(new String(cotacao.keyParam), new String(cotacao.keyValue)).appendQueryParameter("currencies", TextUtils.join(",", siglas)).appendQueryParameter("format", "1");
                    uri = buildUri.build();
                    String url = uri.toString();

                    ApiClient api = new ApiClient();
                    JSONObject response = api.getJson(url);
                    // The response is used only when it carries "success" set to true. Otherwise
                    // rateCache stays empty, rates gets nothing and every crypto code is skipped.
                    if (response != null && response.has("success") && response.optBoolean("success"))
                    {
                        // Loads the rows again and keys the cache by symbol, so each response
                        // entry matches its stored row and keeps its id and order.
                        for (ServiceCharge quoteInfo : db.loadQuotes())
                        {
                            cotacao.rateCache.put(quoteInfo.name, quoteInfo);
                        }

                        try
                        {
                            JSONObject quotes = response.getJSONObject("quotes");

                            JSONArray keys = quotes.names();

                            if (keys != null)
                            {
                                for (int i = 0; i < keys.length(); i++)
                                {
                                    String key = keys.optString(i);
                                    double value = quotes.getDouble(key);

                                    //extrai da chave a sigla da moeda cotada
                                    String sigla = key.substring(3, 6);

                                    // A currency returned by the service but not stored gets a new
                                    // entry built from MoneyCurrency, starting with the returned
                                    // value. Unknown codes are dropped.
                                    if (!cotacao.rateCache.containsKey(sigla))
                                    {
                                        MoneyCurrency moedaInfo = MoneyCurrency.fromIsoCode(sigla);
                                        if (moedaInfo == null)
                                        {
                                            continue;
                                        }
                                        ServiceCharge quoteInfo = new ServiceCharge(sigla, moedaInfo.name, value, moedaInfo.crypto, moedaInfo.getFlagResource());
                                        cotacao.rateCache.put(quoteInfo.name, quoteInfo);
                                    }

                                    //atualiza valor local e bd
                                    ServiceCharge selMoeda = cotacao.rateCache.get(sigla);
                                    if (selMoeda != null)
                                    {
                                        // The cached object gets the new value and is written back
                                        // through toQuote, so the table keeps the latest rate.
                                        selMoeda.rate = value;
                                        db.saveQuote(toQuote(selMoeda));
                                    }
                                }


                                // Collects every cached quote, including saved ones the response
                                // left out, which keep their stored value. The crypto loop then
                                // changes these same objects.
                                cotacao.rates.addAll(cotacao.rateCache.values());
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // Only crypto codes that already have a cache entry and that MoneyCurrency marks
                // with crypto 1 get a ticker price.
                for (String crypto : cotacao.cryptoCodes)
                {
                    if (!cotacao.rateCache.containsKey(crypto))
                    {
                        continue;
                    }

                    ServiceCharge selMoeda = cotacao.rateCache.get(crypto);
                    if (selMoeda == null)
                    {
                        continue;
                    }

                    MoneyCurrency moedaInfo = MoneyCurrency.fromIsoCode(selMoeda.name);
                    if (moedaInfo == null || moedaInfo.crypto != 1)
                    {
                        continue;
                    }
                    // graceDays is the field toQuote stores as residFlag, so the flag resource is
                    // kept on the object.
                    selMoeda.graceDays = moedaInfo.getFlagResource();

                    Uri uri = Uri.parse(new String(cotacao.tickerUrl));
                    // The ticker path is products/<code>-USD/ticker. Example: code ETH gives
                    // products/ETH-USD/ticker.
                    Uri.Builder buildUri = uri.buildUpon().appendPath("products").appendPath(String.format("%s-USD", selMoeda.name)).appendPath("ticker");
                    uri = buildUri.build();
                    String url = uri.toString();

                    ApiClient api = new ApiClient();
                    JSONObject response = api.getJson(url);
                    if (response != null && response.has("bid"))
                    {
                        // The bid replaces the rate in memory only. It is not saved to the
                        // database.
                        selMoeda.rate = response.optDouble("bid");
                    }
                }

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clearing the flag here, after the adapter gets data, makes the next
                        // non-forced refresh the same day a no-op.
                        forceRefresh = false;
                        adapter.clear();
                        adapter.addAll(cotacao.rates);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Updates are ignored while the panel is hidden or when a non-null payload is sent. Only a
        // bare notification reloads.
        if (!isVisible())
        {
            return;
        }

        if (data != null)
        {
            return;
        }

        refresh();
    }

    /**
     * The cotacoes row of a quote as saveQuote takes it. loadQuotes reads sigla into name, nome into
     * code, valor into rate, ordem into priority, cripto into installments and resid_flag into graceDays.
     */
    static Quote toQuote(ServiceCharge cot)
    {
        Quote quote = new Quote();
        quote.id = cot.id;
        quote.symbol = cot.name;
        quote.name = cot.code;
        quote.value = cot.rate;
        quote.sortOrder = cot.priority;
        // crypto and residFlag are stored as strings, so the int fields are converted with
        // String.valueOf.
        quote.crypto = String.valueOf(cot.installments);
        quote.residFlag = String.valueOf(cot.graceDays);
        return quote;
    }
}
