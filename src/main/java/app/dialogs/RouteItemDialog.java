/*
 * Edit dialog for an Activity2 route item. It loads the item's label, note and planned date and
 * time from closing, plus the actual date and time from pending when that is not empty. On OK, it
 * writes the edits back into the same object and passes it to callback.onEmailChanged. The dialog
 * must be opened through show, which replaces the buttons' listeners after showing so that an
 * invalid time keeps it open. Both time fields use hourFilter, which admits only text that fits
 * the shape of HH:mm.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.listener.OrderEmailListener;
import app.sales.db.Activity2;

public class RouteItemDialog {

  public AlertDialog dialog;
  public Activity2 routeItem;
  public OrderEmailListener callback;
  public EditText titleField;
  public EditText descriptionField;
  public DateDisplayPicker plannedDatePicker;
  public EditText plannedTimeField;
  public DateDisplayPicker actualDatePicker;
  public EditText actualTimeField;


  public RouteItemDialog(Activity activity, Activity2 item, OrderEmailListener callback) {
    this.routeItem = item;
    this.callback = callback;

    // The builder's null button listeners are replaced in show. The default handling would close
    // the dialog on every press, even when the entered time is invalid.
    dialog = new AlertDialog.Builder(activity)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, null)
        .setCancelable(false).create();

    final View view = activity.getLayoutInflater().inflate(R.layout.dialog_edicao_rota_item, null);
    dialog.setView(view);
    if (dialog.getWindow() != null)
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    titleField = (EditText) view.findViewById(R.id.edt_tit_item_dialog);
    descriptionField = (EditText) view.findViewById(R.id.edt_desc_item_dialog);
    plannedDatePicker = (DateDisplayPicker) view.findViewById(R.id.txt_dt_previsto);
    plannedTimeField = (EditText) view.findViewById(R.id.txt_hh_previsto);
    plannedTimeField.setFilters(new InputFilter[] { hourFilter });

    actualDatePicker = (DateDisplayPicker) view.findViewById(R.id.txt_dt_realizado);
    actualTimeField = (EditText) view.findViewById(R.id.txt_hh_realizado);
    actualTimeField.setFilters(new InputFilter[] { hourFilter });

    titleField.setText(item.label);
    descriptionField.setText(item.note);

    plannedDatePicker.showDate(item.closing.date, activity);
    plannedTimeField.setText(DateFormat.format("HH:mm", item.closing.date).toString());
    // Without a pending value, the actual date and time fields stay blank, and selectedDate on
    // that picker can stay null.
    if (!item.pending.isEmpty()) {
      actualDatePicker.showDate(item.pending.date, activity);
      actualTimeField.setText(DateFormat.format("HH:mm", item.pending.date).toString());
    }
  }

  public View.OnClickListener submitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // With no callback, OK only closes the dialog and leaves routeItem untouched.
      if (callback != null) {
        routeItem.label = titleField.getText().toString();
        routeItem.note = descriptionField.getText().toString();
        routeItem.closing.setMillis(plannedDatePicker.selectedDate.getTime());

        // The date from the picker is set first, and the typed HH:mm is then added on top of it.
        // When that text cannot be applied, a toast is shown and the dialog stays open. label,
        // note and closing have already been written to routeItem at that point.
        try {
          routeItem.closing.addTimeOfDay(plannedTimeField.getText().toString());
        } catch (Exception e) {
          Toast.makeText(dialog.getContext(), VMApp.getResString(R.string.hora_invalida), Toast.LENGTH_SHORT).show();
          return;
        }

        // The actual date and time are saved only when a date was picked. An empty actual date
        // never overwrites pending.
        if (actualDatePicker.selectedDate != null) {
          routeItem.pending.setMillis(actualDatePicker.selectedDate.getTime());

          try {
            routeItem.pending.addTimeOfDay(actualTimeField.getText().toString());
          } catch (Exception e) {
            Toast.makeText(dialog.getContext(), VMApp.getResString(R.string.hora_invalida), Toast.LENGTH_SHORT).show();
            return;
          }
        }
        callback.onEmailChanged(routeItem);
      }
      dialog.dismiss();
    }
  };

  public View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      dialog.dismiss();
    }
  };

  /**
   * getButton returns the buttons only after dialog.show(), so the listeners must be swapped after
   * that call.
   */
  public void show() {
    dialog.show();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setOnClickListener(submitListener);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        .setOnClickListener(cancelListener);
  }

  public InputFilter hourFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // Empty input, such as a deletion, is always accepted.
      if (source.length() == 0)
        return null;

      // The filter checks the text as it would look after the edit: the part before the change,
      // the new characters, and the rest. Anything longer than 5 characters is rejected.
      String result = "";
      result += dest.toString().substring(0, dstart);
      result += source.toString().substring(start, end);
      result += dest.toString().substring(dend, dest.length());

      if (result.length() > 5) {
        return "";
      }

      boolean isValidCharacter = true;


      // Each position is checked against HH:mm on its own: 0 to 2, 0 to 9, ':', 0 to 5, 0 to 9.
      // For example, typing "a" after "12" gives "12a" and is rejected, while "12:" is accepted.
      if (result.length() > 0) {
        char c = result.charAt(0);
        isValidCharacter = isValidCharacter && c >= '0' && c <= '2' && !Character.isLetter(c);
      }

      if (result.length() > 1) {
        char c = result.charAt(1);
        isValidCharacter = isValidCharacter && c >= '0' && c <= '9' && !Character.isLetter(c);
      }

      if (result.length() > 2) {
        char c = result.charAt(2);
        isValidCharacter = isValidCharacter && c == ':' && !Character.isLetter(c);
      }

      if (result.length() > 3) {
        char c = result.charAt(3);
        isValidCharacter = isValidCharacter && c >= '0' && c <= '5' && !Character.isLetter(c);
      }

      if (result.length() > 4) {
        char c = result.charAt(4);
        isValidCharacter = isValidCharacter && c >= '0' && c <= '9' && !Character.isLetter(c);
      }

      // Returning null keeps the typed text, and "" discards it.
      return isValidCharacter? null : "";
    }
  };
}
