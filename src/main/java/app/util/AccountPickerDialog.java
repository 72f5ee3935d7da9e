/*
 * Shows every stored account in a checkable list and reports the ones picked. show() loads the
 * accounts and sorts them with ContaComparator. It labels each as id, name and motivacao. It
 * pre-checks the accounts whose ids are in selectedIds or, when selectedIds is empty, those whose
 * isSomar() is true. On OK the checked rows are mapped back to the sorted list and passed to the
 * listener, while cancel only closes. Fill selectedIds before calling show().
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountPickerDialog {
    public List<Long> selectedIds = new ArrayList();
    public Context context;
    public AccountsListener listener;

    public AccountPickerDialog(Context context, AccountsListener accountsLoadedListener) {
        this.context = context;
        this.listener = accountsLoadedListener;
    }

    public void show() {
        final List<Conta> accounts = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getContas();
        accounts.sort(new ContaComparator(this));
        String[] accountsNames = new String[accounts.size()];
        final boolean[] checkedItems = new boolean[accounts.size()];
        for (int index = 0; index < accounts.size(); index++) {
            Conta account = accounts.get(index);
            // Locale.US keeps the id written with the same digits whatever the device locale is.
            accountsNames[index] = String.format(Locale.US, "%1$d %2$s (%3$s)", account.id, account.nome, account.motivacao);
            checkedItems[index] = this.selectedIds.contains(account.id);
            // An empty selection falls back to each account's own isSomar() flag, so a first open
            // still shows a default set checked.
            if (this.selectedIds.size() == 0) {
                checkedItems[index] = account.isSomar();
            } else {
                checkedItems[index] = this.selectedIds.contains(account.id);
            }
        }
        new AlertDialog.Builder(this.context).setMultiChoiceItems(accountsNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                List<Conta> chosen = new ArrayList<>();
                // Checked rows are read back from the ListView, and their positions index accounts
                // because the labels were built in the same sorted order.
                SparseBooleanArray checkedItemPositions = ((AlertDialog) dialogInterface).getListView().getCheckedItemPositions();
                for (int index = 0; index < checkedItemPositions.size(); index++) {
                    if (checkedItemPositions.valueAt(index)) {
                        chosen.add(accounts.get(checkedItemPositions.keyAt(index)));
                    }
                }
                // With no listener the choice is dropped and the dialog just closes.
                if (AccountPickerDialog.this.listener != null) {
                    AccountPickerDialog.this.listener.onAccountsLoaded(chosen);
                }
                dialogInterface.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, null).setTitle(this.context.getString(R.string.contas)).show();
    }
}
