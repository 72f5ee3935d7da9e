/*
 * Fills a ReceivableDialog for the title in screen.titulo. The database reads, the account list
 * and the title's category are done on the thread that calls run, and every widget change is
 * posted to the UI thread with runOnUiThread. The UI part locks or unlocks fields by whether the
 * title is new, has baixas or has incomplete data, fills and preselects the charge and account
 * spinners, and copies the title's number, note, dates, value and balance into the widgets.
 */
package app.dialogs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.ui.FormaCobrancaAdapter;
import app.util.AppDate;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TitleLoadTask implements Runnable {

    public final ReceivableDialog screen;

    public TitleLoadTask (ReceivableDialog dialog) {
        this.screen = dialog;
    }

    @Override
    public void run () {
        final DatabaseHelper db = DatabaseHelper.getInstance (screen.activity);
        final List formas = db.listFormasCobranca ();
        final Company2 empresa = db.getEmpresa (screen.titulo.companyId);
        // True when getBaixas returns at least one entry for this title row.
        final Boolean hasBaixas = db.getBaixas (screen.titulo.titleRowId).size () > 0;
        final AccountLoader parentView = screen.parentView;
        final long accountId = screen.titulo.accountId;
        // The account matching the title's account is appended to a copy, not to the cached list
        // itself.
        final List list = parentView.getContas ();

        // A null list from getContas gives an empty copy, so the loops below still run.
        final List accounts = list == null ? new ArrayList<Conta> () : new ArrayList<Conta>
                              (list);
        boolean present = false;

        for (Object o : accounts) {
            if (o instanceof Conta && ((Conta) o).id == accountId) {
                present = true;
            }
        }

        // Adds the title's account from getAllContas only when the visible list lacks it, and only
        // the first match. Example: getContas ids 1 and 2, accountId 5, and getAllContas ids 1, 2
        // and 5 give accounts 1, 2 and 5.
        for (Conta conta : (ArrayList<Conta>) parentView.getAllContas ()) {
            if (conta.id == accountId && !present) {
                accounts.add (conta);
                present = true;
            }
        }
        screen.titulo.category = db.getFinancialCategory (screen.titulo.syncOrder);
        screen.activity.runOnUiThread (new Runnable () {
            @Override
            public void run () {
                ReceivableDialog dlg = screen;

                try {
                    boolean isNewTitle = dlg.titulo.orderId == 0;

                    // orderId zero marks a new title; any other title starts with its fields
                    // disabled.
                    if (!isNewTitle)
                        dlg.disableFields ();

                    dlg.statusRow.setVisibility (hasBaixas ? View.VISIBLE : View.GONE);
                    // This lock runs before the block below, so a title with baixas can still have
                    // its client button and balance re-enabled there.
                    if (hasBaixas) {
                        dlg.clientPickButton.setEnabled (false);
                        dlg.valorEdit.setEnabled (false);
                        dlg.saldoEdit.setEnabled (false);
                    }

                    // Editable when company or charge is missing, or the balance has more than two decimals
                    if (dlg.titulo.titleRowId > 0) {
                        boolean enable = dlg.titulo.companyId == 0 || dlg.titulo.chargeId == 0;

                        if (!enable) {
                            String stringValue = Double.valueOf (dlg.titulo.balance).toString ();
                            // Counts the characters after the decimal point of Double.toString:
                            // 10.125 gives "125", three, so the fields are enabled; 10.5 gives
                            // one. A value printed in exponent form, such as 1.0E7, gives "0E7"
                            // and also counts three.
                            enable = stringValue.substring (stringValue.indexOf ('.') + 1).length () >= 3;
                        }

                        if (enable) {
                            dlg.clientPickButton.setEnabled (true);
                            dlg.saldoEdit.setEnabled (true);
                        }
                    }

                    dlg.formaCobAdapter.addAll (formas);
                    final Spinner spin = dlg.formaCobSpinner;
                    final long chargeId = dlg.titulo.chargeId;
                    final ArrayAdapter adapter = (FormaCobrancaAdapter) spin.getAdapter ();
// Labelled block: a matching id skips the fallback; with no match the first entry is chosen only
// if the adapter has any.
SELECT:

                    if (adapter != null) {
                        for (int i = 0; i < adapter.getCount (); ++i) {
                            final PaymentMethod item = (PaymentMethod) adapter.getItem (i);

                            if (item != null && item.id == chargeId) {
                                spin.setSelection (i);
                                break SELECT;
                            }
                        }

                        if (adapter.getCount () > 0) {
                            spin.setSelection (0);
                        }
                    }

                    dlg.contaAdapter.addAll (accounts);
                    final Spinner spinner = dlg.contaSpinner;
                    final ArrayAdapter spinnerAdapter = (ContaSpinnerAdapter) spinner.getAdapter ();
                    final long accId = dlg.titulo.accountId;
// Same search for the account, but the fallback to index 0 runs without checking the count.
ACCOUNT:
                    {
                        for (int i = 0; i < spinnerAdapter.getCount (); ++i) {
                            final Conta item = (Conta) spinnerAdapter.getItem (i);

                            if (item != null && item.id == accId) {
                                spinner.setSelection (i);
                                break ACCOUNT;
                            }
                        }
                        spinner.setSelection (0);
                    }

                    // Only for a title with no row yet: the issue date becomes the start of today
                    // and a SaldoTextWatcher is attached to the value field.
                    if (dlg.titulo.titleRowId == 0) {
                        dlg.titulo.issuedOn.date = AppDate.startOfToday ();
                        ReceivableDialog.SaldoTextWatcher watcher = dlg.new SaldoTextWatcher ();
                        dlg.valorEdit.addTextChangedListener (watcher);
                    }

                    if (empresa != null) {
                        // The company is kept as the label's tag as well as shown by its trade
                        // name.
                        dlg.clientLabel.setTag (empresa);
                        dlg.clientLabel.setText (empresa.displayNameTrade ());
                    }

                    dlg.numeroEdit.setText (dlg.titulo.number);
                    dlg.obsEdit.setText (dlg.titulo.note);
                    // A missing issue date becomes the epoch Date(0) and a missing due date the
                    // start of today, so both pickers always get a date.
                    dlg.titulo.issuedOn.date = dlg.titulo.issuedOn.date == null ? new Date (0) : dlg
                                               .titulo.issuedOn.date;
                    dlg.titulo.dueDate.date = dlg.titulo.dueDate.date == null ? AppDate
                                              .startOfToday () : dlg.titulo.dueDate.date;
                    dlg.emissionPicker.showDate (dlg.titulo.issuedOn.date, dlg.activity);
                    dlg.dueDatePicker.showDate (dlg.titulo.dueDate.date, dlg.activity);

                    // Locale.US keeps a dot as the separator: 1234.5 becomes "1234.50" whatever
                    // the device locale.
                    dlg.valorEdit.setText (String.format (Locale.US, "%.2f", dlg.titulo.totalValue));
                    dlg.saldoEdit.setText (String.format (Locale.US, "%.2f", dlg.titulo.balance));
                    dlg.productPanel.showEntities (AppUtils2.nonNullList (dlg.titulo.category));
                }
                catch (Exception e) {
                    // Any exception in the UI part shows a long toast and leaves the dialog filled
                    // only up to the failing step.
                    Toast.makeText (dlg.activity,
                                    VMApp.resString (R.string.algum_erro_ocorreu_na_leitura_do_titulo_verifique_se_os_dados_do_titulo_estao_corretos),
                                    Toast.LENGTH_LONG).show ();
                }
            }
        });
    }
}
