package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ui2.DateFilterDialog;
import app.listener.JsonListener;
import app.sales.db.AppConfig;
import app.util.AppDate;
import app.util.AppUtils2;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceFilterDialog {
  public AlertDialog.Builder builder;
  public final Activity activity;
  public RadioButton tipoTodos;
  public RadioButton tipoPagar;
  public RadioButton tipoReceber;
  public RadioButton statusTodos;
  public RadioButton statusAbertos;
  public RadioButton statusQuitados;
  public RadioButton situacaoTodos;
  public RadioButton situacaoVencido;
  public RadioButton situacaoNaoVencido;
  public RadioButton periodoTodos;
  public RadioButton periodoMesAtual;
  public RadioButton periodoSelecionar;
  public AppDate dataInicio = null;
  public AppDate dataFim = null;
  public TextView filtroVencimentoText;
  public JsonListener listener;

  /**
   * Shows the chosen due-date range as "start  -  end" in day/month/year form, or an invalid-dates
   * message when the start is later than the end. Both dates must be set before this is called.
   */
  public void refreshPeriodText() {
    if (dataInicio.date.getTime() > dataFim.date.getTime()) {
      filtroVencimentoText.setText(VMApp.resString(R.string.datas_invalidas));
    } else {
      // Compares millisecond timestamps, so equal start and end dates are accepted as a one-day
      // range.
      filtroVencimentoText.setText(String.format("%s  -  %s", dataInicio.toDdMmYyyy(), dataFim.toDdMmYyyy()));
    }
  }

  /**
   * Handles only the three period radio buttons; any other id does nothing.
   */
  public View.OnClickListener filterClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.chk_per_todos:
          // "All" only clears the label. The stored dates are kept, but confirmClickListener
          // ignores them while neither of the other two period options is checked.
          filtroVencimentoText.setText("");
          break;
        case R.id.chk_per_selecionar: {
          // Opens the range picker starting at today for both ends. The picked range is handled by
          // a DateRangeListener bound to this dialog.
          DateFilterDialog filter = new DateFilterDialog(activity);
          filter.dialog.setTitle(activity.getString(R.string.filtro));
          filter.setDateRange(new Date(), new Date());
          filter.dateRangeListener = new DateRangeListener(FinanceFilterDialog.this);
          filter.dialog.show();
          break;
        }
        case R.id.chk_per_mes_atual:
          // The current month's first and last days are stored, then the label is refreshed.
          dataInicio = AppUtils2.firstDayOfMonth();
          dataFim = AppUtils2.lastDayOfMonth();
          refreshPeriodText();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Builds the filter layout into the builder without showing it, so the caller shows it and sets
   * listener. Only the three period buttons react to clicks; the other groups are read when OK is
   * pressed.
   */
  public FinanceFilterDialog(final Activity activity) {
    this.activity = activity;
    this.builder = new AlertDialog.Builder(activity);
    View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_simple_filtro_ex_financeiro, null);
    builder.setView(view);

    tipoTodos = (RadioButton) view.findViewById(R.id.chk_tipo_todos);
    tipoPagar = (RadioButton) view.findViewById(R.id.chk_tipo_pagar);
    tipoReceber = (RadioButton) view.findViewById(R.id.chk_tipo_receber);
    statusTodos = (RadioButton) view.findViewById(R.id.chk_status_todos);
    statusAbertos = (RadioButton) view.findViewById(R.id.chk_status_abertos);
    statusQuitados = (RadioButton) view.findViewById(R.id.chk_status_quitados);
    situacaoTodos = (RadioButton) view.findViewById(R.id.chk_situacao_todos);
    situacaoVencido = (RadioButton) view.findViewById(R.id.chk_situacao_vencido);
    situacaoNaoVencido = (RadioButton) view.findViewById(R.id.chk_situacao_nao_vencido);
    periodoTodos = (RadioButton) view.findViewById(R.id.chk_per_todos);
    periodoMesAtual = (RadioButton) view.findViewById(R.id.chk_per_mes_atual);
    periodoSelecionar = (RadioButton) view.findViewById(R.id.chk_per_selecionar);
    periodoTodos.setOnClickListener(filterClickListener);
    periodoMesAtual.setOnClickListener(filterClickListener);
    periodoSelecionar.setOnClickListener(filterClickListener);
    tipoPagar.setTag("P");
    tipoReceber.setTag("R");
    filtroVencimentoText = (TextView) view.findViewById(R.id.txt_filtro_vencimento);
    filtroVencimentoText.setText("");

    // With a free license, the pay, settled, not-overdue and custom-period options are disabled,
    // leaving the other choices in each group.
    boolean isFullVersion = !AppConfig.isFreeLicense();
    tipoPagar.setEnabled(isFullVersion);
    statusQuitados.setEnabled(isFullVersion);
    situacaoNaoVencido.setEnabled(isFullVersion);
    periodoSelecionar.setEnabled(isFullVersion);

    builder.setPositiveButton(android.R.string.ok, confirmClickListener);
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    });
  }

  /**
   * Turns the checked radio buttons into a JSON filter for the listener, and does nothing when no
   * listener is set.
   */
  public DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface ignore, int ignore1) {
      String value = null;
      if (listener != null) {
        // Account filters
        JSONObject filters = new JSONObject();
        try {
          // Each group is a two-step choice: "all" gives "", the second option gives its code, and
          // anything else falls to the third code. For example, if neither "all" nor "pay" is
          // checked, the type is "R".
          value = tipoTodos.isChecked() ? "" : tipoPagar.isChecked() ? "P" : "R";
          filters.put("TIPO_TITULO", value);

          value = statusTodos.isChecked() ? "" : statusAbertos.isChecked() ? "AB" : "QT";
          filters.put("STATUS", value);

          value = situacaoTodos.isChecked() ? "" : situacaoVencido.isChecked() ? "S" : "N";
          filters.put("SITUACAO", value);

          // Due dates go into the filter only for the current-month or custom-period options, and
          // each bound only when set.
          if (periodoSelecionar.isChecked() || periodoMesAtual.isChecked()) {
            if (dataInicio != null) { filters.put("DT_VENCIM_INI", dataInicio.toDateString()); }
            if (dataFim != null) { filters.put("DT_VENCIM_FIM", dataFim.toDateString()); }
          }
        } catch (JSONException e) {
          // If a put fails, the filter built so far is still sent below.
          e.printStackTrace();
        }
        listener.onJsonReceived(filters);
      }
    }
  };
}
