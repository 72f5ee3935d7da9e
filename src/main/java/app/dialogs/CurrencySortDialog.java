/*
 * Builds a dialog for choosing which currencies are in use and in what order, then writes that
 * choice to the quote table. The constructor merges three sources into one list keyed by name: the
 * caller's list, a fallback set of codes when that list is empty, and every currency from the
 * repository. It then replaces the contents of the caller's list with the merged list. The list
 * view, the up/down buttons and the search box all work on that shared list and on the adapter's
 * selected position. On OK, enabled entries are saved in list order, disabled ones are deleted,
 * and the owning screen is refreshed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView14TaxasMoedas;
import com.lannotro.vendas.finan.CurrencySortCallback;
import com.lannotro.vendas.global.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.listener.ExtraMarker;
import app.listener.OrderMarker;
import app.sales.db.DatabaseHelper;
import app.sales.db.Quote;
import app.sales.db.ServiceCharge;
import app.ui.AppHelpers;
import app.ui2.CurrencyListAdapter;
import app.ui2.SearchFilter;
import app.util.CurrencyRepository;
import app.util.MoneyCurrency;

public class CurrencySortDialog {
    /**
     * The constructor only configures this builder; creating and showing the dialog happens
     * elsewhere.
     */
    public final AlertDialog.Builder builder;

    public CurrencySortDialog(Activity context, final List<ServiceCharge> quotes, final ExtraMarker callback) {
        builder = new AlertDialog.Builder(context);
        View layout = AppHelpers.inflateIntoDialog(context, R.layout.activity_list_moedas_ordenacao_dialog, null, builder);
        // LinkedHashMap keeps insertion order, so the final list has the caller's entries first,
        // then the fallback codes, then the rest of the repository's currencies.
        Map<String, ServiceCharge> nomesMapMoedas = new LinkedHashMap<>();
        CurrencyRepository repo = new CurrencyRepository();
        repo.load();

       for (ServiceCharge cotacao : quotes) {
            if (!nomesMapMoedas.containsKey(cotacao.name)) {
                nomesMapMoedas.put(cotacao.name, cotacao);
            }

            // Each currency passed in is marked enabled; when a name repeats, only the first
            // object is kept, and that object is the one marked.
            nomesMapMoedas.get(cotacao.name).enabled = true;
        }

        // se usuario nunca utilizou pelo menos uma moeda, exibe como default
        if (quotes.size() == 0) {
            String[] defaultNames = new String[]{"USD", "EUR", "BRL", "ARS", "CLP", "MXN"};

            for (String inom : defaultNames) {
                MoneyCurrency moeda = MoneyCurrency.fromIsoCode(inom);
                // Codes that fromIsoCode cannot resolve are skipped, so fewer than six entries may
                // be added.
                if (moeda != null)
                    nomesMapMoedas.put(inom, new ServiceCharge(moeda.isoCode, moeda.name, 0, moeda.crypto, moeda.getFlagResource()));
            }

        }

        // Adds every repository currency whose name is not already a key; existing entries keep
        // their position and their enabled flag.
        for (MoneyCurrency moeda : repo.currencies) {
            ServiceCharge cot = new ServiceCharge(moeda.isoCode, moeda.name, 0, moeda.crypto, moeda.getFlagResource());
            if (nomesMapMoedas.containsKey(cot.name))
                continue;
            nomesMapMoedas.put(cot.name, cot);
        }

        // listener do positive button
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With a null callback, OK just closes the dialog and nothing is written.
                if (callback != null) {
                    DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                    int i = 0;
                    // At this point quotes is the merged and possibly reordered list, so the loop
                    // visits every currency shown, not only those originally passed in.
                    for (ServiceCharge cot : quotes) {

                        if (cot.enabled) {

                            // Priority counts only enabled entries: for enabled, disabled, enabled
                            // in that order, the saved sort orders are 0 and 1.
                            cot.priority = i++;
                            // cotacoes row of the currency: sigla, nome, valor, ordem, cripto, resid_flag
                            Quote quote = new Quote();
                            quote.id = cot.id;
                            quote.symbol = cot.name;
                            quote.name = cot.code;
                            quote.value = cot.rate;
                            quote.sortOrder = cot.priority;
                            quote.crypto = String.valueOf(cot.installments);
                            quote.residFlag = String.valueOf(cot.graceDays);
                            db.saveQuote(quote);

                        } else { // simplesmente deleta do banco
                            String siglaAweb = cot.name;
                            SQLiteDatabase wdb = db.getWritableDatabase();
                            // Disabled entries are removed from cotacoes by name; a name with no
                            // row deletes nothing.
                            wdb.delete("cotacoes", "sigla = ?", new String[]{siglaAweb});

                        }

                    }
                    // The callback must be a CurrencySortCallback, or this cast throws
                    // ClassCastException; forceRefresh is set first so that refresh() sees it.
                    FinanView14TaxasMoedas b = ((CurrencySortCallback) callback).listener.owner;
                    b.forceRefresh = true;
                    b.refresh();

                }

            }
        };

        // listener do negative button
        DialogInterface.OnClickListener negativeButtonListener = null;

        // instanciar e configurar os botoes
        builder.setPositiveButton(android.R.string.ok, positiveButtonListener)
                .setNegativeButton(android.R.string.cancel, negativeButtonListener);

        // instanciar os componentes do layout
        final ListView listViewFretesDialog = (ListView) layout
                .findViewById(R.id.lvListDialog);

        // The caller's list is cleared and refilled in place, so the adapter, the up/down buttons
        // and the OK handler all work on this same object.
        quotes.clear();
        quotes.addAll(nomesMapMoedas.values());
        final CurrencyListAdapter adapter = new CurrencyListAdapter(context, quotes, new OrderMarker() {
        });
        // Selecting row 0 gives the up/down buttons a starting position; with an empty list,
        // selectedPosition keeps the adapter's own default.
        if (quotes.size() > 0) {
            adapter.selectedPosition = 0;
        }

        // tratar os cliques no listView
        listViewFretesDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {


                // Only a tap whose view id is one of the two select images toggles enabled; any
                // other tap just moves the selection.
                if (view.getId() == R.id.img_select || view.getId() == R.id.img_unselect) {

                    ServiceCharge cot = (ServiceCharge) parent.getItemAtPosition(position);
                    cot.enabled = !cot.enabled;

                }

                // invalidateViews redraws the visible rows, so the new selection and flag show at
                // once.
                adapter.selectedPosition = position;
                // notificar a adapter
                listViewFretesDialog.invalidateViews();

            }
        });

        // fazer o adapter nesse listView
        listViewFretesDialog.setAdapter(adapter);

        final EditText txtProcurar = (EditText) layout.findViewById(R.id.txt_busca);
        txtProcurar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // call the adapter to make the search
                new SearchFilter(adapter).filter(s.toString());

            }
        });

        // tratar os botoes up/down
        ImageView btnUp = (ImageView) layout.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cima
                if (adapter.selectedPosition > 0) {

                    // Swaps the selected entry with the one above and moves the selection with it.
                    // With selection 2, items 1 and 2 trade places and the selection becomes 1;
                    // row 0 cannot move up.
                    ServiceCharge cotacao1 = quotes
                            .get(adapter.selectedPosition - 1);
                    ServiceCharge cotacao = quotes
                            .get(adapter.selectedPosition);

                    quotes.set(adapter.selectedPosition - 1,
                            cotacao);
                    quotes.set(adapter.selectedPosition, cotacao1);

                    adapter.selectedPosition--;

                    listViewFretesDialog.invalidateViews();
                }


            }
        });

        ImageView btnDown = (ImageView) layout
                .findViewById(R.id.btn_down);
        btnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the up button: the last row, at getCount() - 1, cannot move down.
                if (adapter.selectedPosition < adapter
                        .getCount() - 1) {

                    ServiceCharge cotacao = quotes
                            .get(adapter.selectedPosition);
                    ServiceCharge cotacao1 = quotes
                            .get(adapter.selectedPosition + 1);

                    quotes.set(adapter.selectedPosition,
                            cotacao1);
                    quotes.set(adapter.selectedPosition + 1, cotacao);

                    adapter.selectedPosition++;

                    listViewFretesDialog.invalidateViews();

                }
            }
        });

        View btnClear = layout.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires onTextChanged, which reruns the filter with an empty
                // string.
                txtProcurar.setText("");
            }
        });

    }
}
