/*
 * Asks the user to confirm payment of a number of selected installments and to pick a payment
 * date: today, each title's due date, or a date chosen in a picker. On OK, every selected title id
 * is loaded with its charge and account. A PaymentCalculator then works out fine and interest for
 * the days between due date and payment date, and the title's balance and status are updated. The
 * settlement and a receipt are saved in a per-title transaction. Afterward, the calling screen's
 * selection is cleared, its list is reloaded and accounts are refreshed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.common.CommonUtils;
import app.core.period.AccountLoader;
import app.listener.ProgressMarker;
import app.report.PendingTitlesCallback;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentCalculator;
import app.sales.db.Prefs;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.ui2.ContaTituloAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.List;

public class PaymentBatchDialog {

	public AlertDialog dialog;
	public RadioButton cashRadio;
	public RadioButton dueDateRadio;
	public RadioButton otherDateRadio;
	public DateDisplayPicker dateField;
	
	public PaymentBatchDialog(final Activity activity, int total, final ProgressMarker progressMarker) {
		// The dialog is not cancelable, so only the OK and Cancel views close it.
		dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
		View view = activity.getLayoutInflater().inflate(R.layout.app_baixa_titulo_lote_dialog, null);
		dialog.setView(view);
		
		TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
		txtMessage.setText(VMApp.getFormattedString(R.string.confirma_o_pagamento_das__d_parcelas_selecionadas, total));
		
		dateField = (DateDisplayPicker) view.findViewById(R.id.txt_data_baixa_tit);
		// The picker stays hidden until the "other date" radio is checked, which checkedListener
		// handles.
		dateField.setVisibility(View.INVISIBLE);
		cashRadio = (RadioButton) view.findViewById(R.id.rb_pagar_hoje);
		dueDateRadio = (RadioButton) view.findViewById(R.id.rb_pagar_vencim);
		otherDateRadio = (RadioButton) view.findViewById(R.id.rb_pagar_outro);
		
		cashRadio.setOnCheckedChangeListener(checkedListener);
		dueDateRadio.setOnCheckedChangeListener(checkedListener);
		otherDateRadio.setOnCheckedChangeListener(checkedListener);
		
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {
				// OK is refused until one option is chosen. The dialog then stays open with a
				// message.
				boolean checked = cashRadio.isChecked() || dueDateRadio.isChecked() || otherDateRadio.isChecked();
				if (!checked) {
					AppUtils.showMessage(activity, VMApp.getResourceString(R.string.data_do_pagamento_invalida));
					return;
				}
				// The "other date" option also needs a picked date, since it becomes the payment
				// date.
				if (otherDateRadio.isChecked() && dateField.selectedDate == null) {
					AppUtils.showMessage(activity, VMApp.getResourceString(R.string.data_do_pagamento_invalida));
					return;
				}
				// With a null marker, OK just closes the dialog and saves nothing.
				if (progressMarker != null) {
					// Option codes are 0 for today, 1 for due date and 2 for the picked date. For
					// example, with dueDateRadio checked, option is 1, so both days and
					// settlementDate use each title's own due date.
					int option = cashRadio.isChecked() ? 0 : dueDateRadio.isChecked() ? 1 : 2;
					Date paidDate = dateField.selectedDate;
					// The marker must be a PendingTitlesCallback, or this cast throws
					// ClassCastException. Its titles are treated as Long ids below.
					PendingTitlesCallback callback = (PendingTitlesCallback) progressMarker;
					FinanTitulosEfetuadosPendentesActivity pendingActivity = callback.activity;
					List titles = callback.titles;
					DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
					PaymentCalculator calculator = new PaymentCalculator();
					// A single calculator is set up once and reused for each title. Only days,
					// baseValue and the derived values change per loop.
					calculator.active = !AppConfig.isFreeLicense();
					// Discount and other charges are fixed at zero in batch mode, so those
					// settlement amounts record zero.
					calculator.commission = 0.0;
					calculator.extra = 0.0;
					// The fine and monthly interest rates come from the settings, as in BaixaTituloDialog.
					calculator.baseAmount = Prefs.getDouble("perc_multa", 0.0);
					calculator.rate = Prefs.getDouble("perc_juros_mes", 0.0);
					for (Long titleId : (List<Long>) titles) {
						BillTitle title = db.loadTitulo(titleId);
						title.charge = db.loadCharge(title.chargeId);
						Conta conta = title.account = db.getConta(title.accountId);
						// A title missing its charge or account is skipped silently and keeps its
						// balance and selection.
						if (title.charge == null || conta == null) {
							continue;
						}
						calculator.days = AppUtils2.daysBetween(title.dueDate.date,
								option == 0 ? AppDate.today().date : option != 1 ? paidDate : title.dueDate.date);
						calculator.baseValue = title.balance;
						calculator.recalculate();
						// The paid amount is the calculator's full base sum after recalculation,
						// so each title is settled in full, including fine and interest.
						calculator.paid = calculator.sumBase();
						PaymentSettlement settlement = new PaymentSettlement();
						// payment date: today, the due date or the date picked by the user
						Date settlementDate;
						if (option == 0) {
							settlementDate = AppDate.today().date;
						} else if (option != 1) {
							settlementDate = paidDate;
						} else {
							settlementDate = title.dueDate.date;
						}
						Conta titleConta = title.account;
						PaymentMethod method = title.charge;
						settlement.customerId = title.titleRowId;
						settlement.userId = title.orderId;
						settlement.profileId = title.paidId;
						settlement.companyId = title.companyId;
						settlement.registrationDate = new AppDate();
						settlement.settlementDate = new AppDate(settlementDate);
						settlement.settledAmount = calculator.paid == 0.0 ? 0.0
								: calculator.negativeBalance() >= 0.0 ? calculator.sumBase() : calculator.paid;
						// The pre-payment balance is recorded here, before title.balance is
						// overwritten below, so this order matters.
						settlement.remainingBalance = title.balance;
						settlement.discountAmount = calculator.commission;
						settlement.discountPercent = calculator.commissionBase;
						settlement.otherChargesAmount = calculator.extra;
						settlement.otherChargesPercent = calculator.extraBase;
						settlement.interestAmount = calculator.interest;
						settlement.interestPercent = calculator.rate;
						settlement.fineAmount = calculator.baseFee;
						settlement.finePercent = calculator.baseAmount;
						settlement.chargeId = method.id;
						settlement.paymentMethod = method.description;
						settlement.notes = "";
						settlement.accountId = titleConta.id;
						DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();
						double remaining;
						// When nothing is due, the remaining balance is forced to zero. Otherwise
						// the calculator's balance after payment is used.
						if (calculator.paid == 0.0) {
							remaining = 0.0;
						} else {
							remaining = calculator.balance();
						}
						title.balance = remaining;
						title.status = BillTitle.statusFor(remaining);
						SQLiteDatabase writableDatabase = helper.getWritableDatabase();
						// Each title commits separately. A failure on one title leaves earlier
						// titles saved, and endTransaction in the finally block rolls back any
						// title whose save did not reach setTransactionSuccessful.
						writableDatabase.beginTransaction();
						try {
							helper.saveBaixa(title, settlement, writableDatabase);
							CommonUtils.createTitleReceipt(helper, title, settlement);
							writableDatabase.setTransactionSuccessful();
							ContaTituloAdapter adapter = pendingActivity.selectionAdapter;
							long id = title.titleRowId;
							// The saved title is dropped from the adapter's selected amounts and
							// observers are told, so totals shown elsewhere follow each save.
							adapter.selectedAmounts.remove(id);
							if (adapter.observable != null) adapter.observable.notifyObservers();
						} finally {
							writableDatabase.endTransaction();
						}
					}
					// After the loop, selection mode ends and the list reloads, so settled titles
					// show their new status.
					callback.activity.selectionAdapter.clearSelection();
					callback.activity.selectionAdapter.setSelectionMode(false);
					callback.activity.recarregarLista();
					AccountLoader.refresh();
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Each time a radio becomes checked, any previously picked date is cleared, so a stale date
	 * can't carry into the "other date" option. The picker is shown only for that option. This
	 * field initializer runs before the constructor body, so the listener exists when the radios
	 * receive it.
	 */
	public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				dateField.selectedDate = null;
				dateField.setText("");
				dateField.setVisibility(button == otherDateRadio ? View.VISIBLE : View.INVISIBLE);
			}
		}
	};

}
