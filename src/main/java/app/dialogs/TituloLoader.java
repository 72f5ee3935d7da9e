/*
 * Fills the title form dialog from its entry. The payment methods, the company and the presence of
 * baixas are read on the thread running this loader. The field updates are posted to the UI thread
 * in a fixed order. First come the locks, then the re-enables, then the spinner, defaults and
 * texts. Errors in the UI part show a toast.
 */
package app.dialogs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.ui.FormaCobrancaAdapter;
import app.util.AppDate;

/**
 * Loads the initial values of the TitleFormDialog fields.
 */
public class TituloLoader implements java.lang.Runnable {

    public final TitleFormDialog host;

    public TituloLoader(TitleFormDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        // All database work happens before the post, so the UI runnable only applies these
        // results.
        final DatabaseHelper db = DatabaseHelper.getInstance(host.activity);
        final List<PaymentMethod> paymentMethods = db.listFormasCobranca();
        final Company2 targetHolder = db.getEmpresa(host.entry.companyId);
        // Only presence matters, since any record returned by getBaixas makes the form partly
        // read-only.
        final Boolean hasBaixas = db.getBaixas(host.entry.titleRowId).size() > 0;
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries tied to an order get their fields disabled.
                    boolean isNew = host.entry.orderId == 0;
                    // Order matters: the allowEdit step runs after these disables and can turn the
                    // client button and balance field back on.
                    if (!isNew)
                        host.disableFields();
                    host.readOnlyRow.setVisibility(hasBaixas ? View.VISIBLE : View.GONE);
                    if (hasBaixas) {
                        host.clientButton.setEnabled(false);
                        host.amountField.setEnabled(false);
                        host.balanceField.setEnabled(false);
                    }
                    if (host.entry.titleRowId > 0) {
                        // Editable when the company or the charge method is missing,
                        // or when the balance has three or more decimals.
                        boolean allowEdit = host.entry.companyId == 0 || host.entry.chargeId == 0;
                        // Example: a balance of 12.5 gives "12.5", a fraction of "5" and no
                        // change. A balance of 0.125 gives "125", length 3, so editing is allowed.
                        // A balance of 100.0 gives "0".
                        String value = Double.valueOf(host.entry.balance).toString();
                        String fract = value.substring(value.indexOf('.') + 1);
                        if (fract.length() >= 3) {
                            allowEdit = true;
                        }
                        if (allowEdit) {
                            // Allow editing of the fields.
                            host.clientButton.setEnabled(true);
                            host.balanceField.setEnabled(true);
                        }
                    }
                    // Load the payment spinner items.
                    host.paymentAdapter.addAll(paymentMethods);
                    // Select the entry's charge method, or the first one.
                    Spinner spinner = host.paymentSpinner;
                    long chargeId = host.entry.chargeId;
                    ArrayAdapter adapter = (FormaCobrancaAdapter) spinner.getAdapter();
                    // The labeled block lets a match skip the fallback. With no match in a
                    // non-empty adapter, position 0 is chosen. A null or empty adapter leaves the
                    // selection untouched.
                    selection:
                    {
                        if (adapter != null) {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                PaymentMethod method = (PaymentMethod) adapter.getItem(i);
                                if (method != null && method.id == chargeId) {
                                    spinner.setSelection(i);
                                    break selection;
                                }
                            }
                            if (adapter.getCount() > 0) {
                                spinner.setSelection(0);
                            }
                        }
                    }
                    // A titleRowId of zero marks a new entry. Its issue date is reset to the start
                    // of today even if one was set. Only new entries get the amount watcher.
                    if (host.entry.titleRowId == 0) {
                        // When creating a new entry, fill in today's date.
                        host.entry.issuedOn.date = AppDate.startOfToday();
                        // New entries watch the amount field.
                        host.amountField.addTextChangedListener(host.new AmountTextWatcher());
                    }
                    // Show the company of the entry.
                    if (targetHolder != null) {
                        // If no company is found, the button keeps its previous text and tag.
                        host.clientButton.setText(targetHolder.name);
                        host.clientButton.setTag(targetHolder);
                    }
                    // Fill the edit fields
                    host.numberField.setText(host.entry.number);
                    host.barcodeField.setText(host.entry.barCode);
                    host.notesField.setText(host.entry.note);
                    // Set the dates
                    if (host.entry.issuedOn.date == null)
                        host.entry.issuedOn.date = new Date(0);
                    // A missing issue date became epoch zero just above, while a missing due date
                    // becomes the start of today. New entries already got today's issue date, so
                    // only saved entries can get the epoch value.
                    if (host.entry.dueDate.date == null)
                        host.entry.dueDate.date = AppDate.startOfToday();
                    host.issueDate.showDate(host.entry.issuedOn.date, host.activity);
                    host.dueDate.showDate(host.entry.dueDate.date, host.activity);
                    // Total / Balance
                    host.amountField.setText(String.format(Locale.US, "%.2f", host.entry.totalValue));
                    // Locale.US forces a dot and two decimals. For example, 1234.5 shows as
                    // 1234.50 whatever the device locale.
                    host.balanceField.setText(String.format(Locale.US, "%.2f", host.entry.balance));
                } catch (Exception e) {
                    // A failure at any step leaves the later steps undone, and the fields filled
                    // so far stay as they are.
                    Toast.makeText(host.activity, VMApp.getStringResource(R.string.algum_erro_ocorreu_na_leitura_do_titulo_verifique_se_os_dados_do_titulo_estao_corretos), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
