/*
 * Builds the account summary dialog and starts its background load. The constructor inflates the
 * summary layout, opens the shared database helper and reads five id lists from the AccountLoader.
 * It then creates an AlertDialog whose OK button only dismisses it, shows the progress bar and
 * starts a BalanceLoader thread. The loader reads this object's public fields (account, database,
 * accountCallback, accountService, contentView) and writes its results back into the account and
 * the views. The dialog is created here but not shown; the caller shows it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.db.DatabaseHelper;

public class AccountSummaryDialog {
    public final Context context;
    public final Dialog dialog;
    public AccountLoader accountService;
    public MonthPeriod accountCallback;
    public Conta account;
    public View contentView;
    public DatabaseHelper database;

    public List<Long> firstIds, secondIds, thirdIds, fourthIds, fifthIds;

    public AccountSummaryDialog(Context context, AccountLoader accountService, MonthPeriod accountCallback, Conta account) {
        this.context = context;
        this.accountService = accountService;
        this.accountCallback = accountCallback;
        this.account = account;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.activity_dialog_finan_resultado_conta, null);

        this.database = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        // All five lists are read once, when the dialog is built.
        this.firstIds = this.accountService.getSummedAccountIds();
        this.secondIds = this.accountService.getSummedCardIds();
        this.thirdIds = this.accountService.getUnsummedAccountIds();
        this.fourthIds = this.accountService.getUnsummedCardIds();
        this.fifthIds = this.accountService.getDreamIds();

        this.dialog = new AlertDialog
                .Builder(context)
                .setCancelable(true)
                .setView(this.contentView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(context.getString(R.string.resumo)).create();

        // The cast requires the context to be an Activity, which BalanceLoader needs to post view
        // updates back to the UI thread.
        Activity activity = (Activity) context;
        final View progressView = contentView.findViewById(R.id.pgbar);

        // The progress bar is shown before the thread starts, and BalanceLoader hides it again
        // only after a successful load.
        progressView.setVisibility(View.VISIBLE);
        new Thread(new BalanceLoader(this, activity, progressView)).start();
    }
}
