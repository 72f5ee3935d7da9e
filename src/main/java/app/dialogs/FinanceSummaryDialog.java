/*
 * Builds a results dialog for a financial period and starts its totals calculation on a background
 * thread. The constructor copies the id lists that the AccountLoader exposes into fields and
 * creates the AlertDialog around an inflated layout. It then makes the progress bar visible and
 * hands this object, the activity and the bar to FinancialSummaryTask.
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
import com.lannotro.vendas.global.R;

import java.util.List;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.db.DatabaseHelper;

/**
 * Dialog para mostrar os totalizadores de finan
 */
public class FinanceSummaryDialog {
	
	/**
	 * The constructor creates this dialog but does not show it.
	 */
	public final Dialog resultadoFinan;
	public AccountLoader source;
	public MonthPeriod period;
	public View root;
	public final Context context;
    public DatabaseHelper database;
    public List<Long> contaIds;
    public List<Long> cardIds;
    public List<Long> ids;
    public List<Long> unsummedIds;
    public List<Long> dreamIds;


	public FinanceSummaryDialog(Context context, AccountLoader resumo, MonthPeriod period) {
		this.context = context;
		source = resumo;
		this.period = period;

		// Inflate the content
		LayoutInflater inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.activity_dialog_finan_resultado, null);

        database = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        // pega os valores do resumo do objeto que esta na memoria.
        contaIds = source.getSummedAccountIds();
        // All five lists are assigned before the thread starts, so the task can read them from
        // this object.
        cardIds = source.getSummedCardIds();
        ids = source.getUnsummedAccountIds();
        unsummedIds = source.getUnsummedCardIds();
        dreamIds = source.getDreamIds();

		// Criar a ui do dialog
		resultadoFinan = new AlertDialog.Builder(context)
				.setCancelable(true).
                setView(root).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			                @Override
			                public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
			                }
		                }).setTitle(context.getString(R.string.resumo)).create();

		// Calcular os totais em segundo plano
        Activity activity = (Activity) context;
        View viewById = root.findViewById(R.id.pgbar);
        viewById.setVisibility(View.VISIBLE);
        // context must be an Activity, or the cast above throws ClassCastException. The progress
        // bar is made visible before the task starts and is passed to it together with this
        // object.
        new Thread(new FinancialSummaryTask(this, activity, viewById)).start();

    }


}
