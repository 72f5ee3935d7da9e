/*
 * Interest calculator dialog. The controller inflates the form, restores the last saved inputs
 * from preferences, and recomputes the day count, interest and final total whenever a date is
 * picked or any of the three number fields changes. recalculate runs the math only once both dates
 * are set. The submit button writes the current inputs back to preferences and closes the dialog.
 * Cancel closes without saving, and clear empties every field and result.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DecimalMath;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class InterestCalcDialog {

  /**
   * Owns the dialog and its views. Every listener below reads and writes the startDate and endDate
   * fields, and recalculate depends on them.
   */
  public static class InterestCalcController {
    public final AlertDialog dialog;
    public final Activity activity;

    public TextView startDateView;
    public TextView endDateView;
    public TextView daysView;
    public TextView interestView;
    public TextView totalView;

    public EditText amountField;
    public EditText finePercentField;
    public EditText interestField;

    public Date startDate;
    public Date endDate;

    /**
     * callback is accepted but never used; results appear only in the dialog's own views.
     */
    public InterestCalcController(Activity activity, final ValueCallback callback) {
      this.activity = activity;
      this.dialog = new AlertDialog.Builder(activity)
          .setTitle(VMApp.getResString(R.string.calculadora_de_juros))
          .setCancelable(false).create();

      final View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_calc_juros, null);
      dialog.setView(view);
      amountField = (EditText) view.findViewById(R.id.tbxVlr);
      finePercentField = (EditText) view.findViewById(R.id.tbxVlrMulta);
      interestField = (EditText) view.findViewById(R.id.tbxPercJuros);
      daysView = (TextView) view.findViewById(R.id.tbxQtdeDias);
      interestView = (TextView) view.findViewById(R.id.tbxValorJuros);
      totalView = (TextView) view.findViewById(R.id.tbxValorFinal);
      startDateView = (TextView) view.findViewById(R.id.tbxDataInicial);
      endDateView = (TextView) view.findViewById(R.id.tbxDataFinal);

      view.findViewById(R.id.titSubmitButton).setOnClickListener(calcClickListener);
      view.findViewById(R.id.titCancelButton).setOnClickListener(cancelClickListener);
      view.findViewById(R.id.titClearButton).setOnClickListener(clearClickListener);
      startDateView.setOnClickListener(dateClickListener);
      endDateView.setOnClickListener(dateClickListener);

      Calendar calendar = Calendar.getInstance();

      //-- Persistência
      calendar.setTimeInMillis(AppUtils.getLongPref("#TMP_CALC_JUROS_DESDE", 0));
      // A saved value of 0 marks a date that was never chosen or was cleared, so that date stays
      // null and its view stays empty.
      if (calendar.getTimeInMillis() > 0) {
        startDate = calendar.getTime();
        startDateView.setText(AppUtils2.formatDate(startDate));
      }
      calendar.setTimeInMillis(AppUtils.getLongPref("#TMP_CALC_JUROS_ATE", 0));
      if (calendar.getTimeInMillis() > 0) {
        endDate = calendar.getTime();
        endDateView.setText(AppUtils2.formatDate(endDate));
      }
      amountField.setText(AppUtils.getPref(activity, "#TMP_CALC_JUROS_VALOR"));
      finePercentField.setText(AppUtils.getPref(activity, "#TMP_CALC_JUROS_MULTA"));
      interestField.setText(AppUtils.getPref(activity, "#TMP_CALC_JUROS_JUROS"));

      // Results for the restored inputs are computed once here. The watchers are attached after
      // the restoring setText calls, so those calls do not trigger recalculation.
      recalculate();
      final AmountWatcher watcher = new AmountWatcher();
      amountField.addTextChangedListener(watcher);
      finePercentField.addTextChangedListener(watcher);
      interestField.addTextChangedListener(watcher);
    }

    public final void recalculate() {
      try {
        // Without both dates there is no day count, so the previous result texts are left as they
        // are.
        if (startDate == null || endDate == null) return;

        // The day count is reset first, so an early return on a negative range leaves it at 0
        // instead of showing a stale count.
        daysView.setText(String.valueOf(0));
        double total;

        BigDecimal bigTotal = BigDecimal.ZERO;

        // The base is the amount plus the second field's value, summed through BigDecimal. For
        // example, 1000 and 20 give a base of 1020.
        double[] values = new double[]{readAmount(amountField), readAmount(finePercentField)};

        for (double value : values) {
          bigTotal = bigTotal.add(BigDecimal.valueOf(value));
        }

        total = bigTotal.doubleValue();

        // The interest field is treated as a rate per 30 days and spread to a daily rate with 10
        // decimals. For example, 3 becomes 0.1.
        double percentPerDay = DecimalMath.divide(readAmount(interestField), 30.0d, 10);
        // The day count includes both ends of the range. The warning is shown only when the count
        // is below zero.
        long days = AppUtils2.daysBetween(startDate, endDate) + 1;
        if (days < 0) {
          Toast.makeText(activity, VMApp.getResString(R.string.data_final_nao_pode_ser_menor_a_data_inicial), Toast.LENGTH_LONG).show();
          return;
        }

        daysView.setText(String.valueOf(days));

        // The day count times the daily rate gives a percentage. multiplyDivide with 100 turns it
        // into a factor, which scales the base to the interest amount rounded to 2 decimals.
        double amountInterest = DecimalMath.multiplyDivide(days, percentPerDay, 100.0d);
        double amount = DecimalMath.round(DecimalMath.multiply(total, amountInterest), 2);


        BigDecimal bigInterestTotal = BigDecimal.ZERO;

        double[] interestTotal = new double[]{total, amount};

        for (double value : interestTotal) {
          bigInterestTotal = bigInterestTotal.add(BigDecimal.valueOf(value));
        }

        // The displayed total is the base plus the rounded interest, again summed through
        // BigDecimal.
        total = bigInterestTotal.doubleValue();

        interestView.setText(AppUtils.formatDecimal(amount));
        totalView.setText(AppUtils.formatDecimal(total));
      } catch (Exception e) {
      }
    }

    public double readAmount(EditText field) {
      return AppHelpers.readDouble(field);
    }

    /**
     * A single listener serves both date views. The clicked view's id picks which field the picker
     * starts from and writes to, and the picker opens on today when that field is null.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        Calendar calendar = Calendar.getInstance();
        Date startDate = (view.getId() == R.id.tbxDataInicial) ? InterestCalcController.this.startDate : InterestCalcController.this.endDate;

        if (startDate != null) {
          calendar.setTimeInMillis(startDate.getTime());
        }

        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
          public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker months start at 0, as GregorianCalendar expects, and the resulting Date
            // is at midnight.
            final GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, day);
            Date selectedDate = gregorianCalendar.getTime();

            if (view.getId() == R.id.tbxDataInicial) {
              InterestCalcController.this.startDate = selectedDate;
            } else {
              endDate = selectedDate;
            }

            ((TextView) view).setText(
                AppUtils2.formatDate(selectedDate)
            );

            recalculate();
          }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

      }
    };

    public View.OnClickListener clearClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dates are cleared before the fields. The setText calls below fire AmountWatcher, and
        // recalculate then returns at once instead of recomputing from old dates.
        startDate = endDate = null;
        amountField.setText("");
        finePercentField.setText("");
        interestField.setText("");
        startDateView.setText("");
        endDateView.setText("");
        daysView.setText("0");
        interestView.setText(AppUtils.formatDecimal(0.00d));
        totalView.setText(AppUtils.formatDecimal(0.00d));
      }
    };

    /**
     * The submit button only stores the inputs for the next opening; a null date is stored as 0,
     * which the constructor reads back as no date.
     */
    public View.OnClickListener calcClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //-- Persistência
        AppUtils.putStringPref("#TMP_CALC_JUROS_VALOR", amountField.getText().toString());
        AppUtils.putStringPref("#TMP_CALC_JUROS_MULTA", finePercentField.getText().toString());
        AppUtils.putStringPref("#TMP_CALC_JUROS_JUROS", interestField.getText().toString());
        AppUtils.putLongPref("#TMP_CALC_JUROS_DESDE", startDate == null ? 0 : startDate.getTime());
        AppUtils.putLongPref("#TMP_CALC_JUROS_ATE", endDate == null ? 0 : endDate.getTime());
        dialog.dismiss();
      }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    };

    /**
     * Recomputes after every edit to any of the three number fields; the other two callbacks are
     * not needed.
     */
    public class AmountWatcher implements TextWatcher {
      public void afterTextChanged(Editable s) {
        recalculate();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    }

  }

}
