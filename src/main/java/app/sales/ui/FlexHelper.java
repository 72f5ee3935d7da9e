/*
 * Computes flex totals for a flex period and styles views by the sign of a value. A helper is
 * built from a given period, or by looking up the logged user's period that covers a date.
 * calculateFlexTotal then adds the period's credit value to the summed flex of that user's orders
 * in the period. The static methods mark negative values with red or white text, bold type or a
 * negative border, and otherwise use the default text colour.
 */
package app.sales.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.VMTickerView;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.GroupRef;
import app.sales.db.Flex;
import app.util.AppDate;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FlexHelper {
	public final Flex period;
	
	public BigDecimal total = BigDecimal.ZERO;
	public BigDecimal balance = BigDecimal.ZERO;
	
	public final List<GroupRef> flexes = new ArrayList<GroupRef>();
	/**
	 * Captured once at class load from a throwaway TextView, so VMApp.instance must exist before
	 * this class is first used.
	 */
	public static int defaultTextColor = new TextView(VMApp.instance.getApplicationContext()).getCurrentTextColor();

	public static void setBackgroundByValue(View view, double value)
	{
		if (view == null) {
			return;
		}
		view.setBackgroundResource(backgroundResForValue(value));
	}

	public static int backgroundResForValue(double value)
	{
		// Positive values get the positive border, negative values the negative border, and zero a
		// transparent background. For example, -5 picks border_ui_flex_negativo.
		return (value > 0 ? R.drawable.border_ui_flex_positivo : (value < 0 ? R.drawable.border_ui_flex_negativo : android.R.color.transparent));
	}
	
	public static void setValueTextColor(TextView view, double value)
	{
		if (view == null) {
			return;
		}
		view.setTextColor((value < 0 ? Color.WHITE : defaultTextColor));
	}

	public static void setValueStyle(TextView view, double value)
	{
		// Negative values are drawn red and bold. Zero and positive values use the default colour
		// and normal weight.
		if (value < 0) {
			view.setTextColor(Color.RED);
		} else {
			view.setTextColor(defaultTextColor);
		}
		view.setTypeface(null, (value < 0 ? Typeface.BOLD : Typeface.NORMAL));
	}

	public static void setFlagStyle(TextView view, boolean enabled)
	{
		if (enabled) {
			view.setTextColor(Color.RED);
		} else {
			view.setTextColor(defaultTextColor);
		}
		view.setTypeface(null, (enabled ? Typeface.BOLD : Typeface.NORMAL));
	}

	public static void setTickerValueColor(VMTickerView view, double value)
	{
		if (value < 0) {
			view.setTextColor(Color.RED);
		} else {
			view.setTextColor(defaultTextColor);
		}
	}

	public static void setTextValueColor(TextView view, double value)
	{
		if (value < 0) {
			view.setTextColor(Color.RED);
		} else {
			view.setTextColor(defaultTextColor);
		}
	}


	public FlexHelper(Flex period)
	{
		this.period = period;
	}
	
	public FlexHelper(AppDate date)
	{
		Context ctx = VMApp.instance.getApplicationContext();
		DatabaseHelper db = DatabaseHelper.getInstance(ctx);
		
		String wheres = "";
		wheres = wheres.concat("idusuario = ?");
		// Each %% survives String.format as %s for SQLite strftime. A row matches when the date,
		// in epoch seconds, lies between the first 11 characters of dt_ini and dt_fim.
		wheres = wheres.concat(String.format(" and strftime('%%s','%s')  between strftime('%%s', substr(dt_ini,1,11)) and strftime('%%s', substr(dt_fim,1,11)) \n", date.toDateString()));
		
		String sql = "" + 
				" select\n" + 
					"\tidflex\n" + 
				" from\n" + 
					"\tflex\n";

		sql = sql + " where\n" + wheres + 
				" order by strftime('%%s', substr(dt_ini,1,11)) desc, idflex desc";
		
		// The newest start date wins, and the highest idflex breaks ties. If no row matches,
		// period stays null and calculateFlexTotal returns 0.
		Cursor c = db.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(AppUtils.getLoggedUserId(ctx)) });
		Flex flex = null;
		if (c != null) {
			if (c.moveToFirst()) {
				flex = db.loadFlex(c.getLong(c.getColumnIndex("idflex")));
			}
			c.close();
		}
		this.period = flex;
	}
	
	/**
	 * Soma o valor do período flex com o total de flex dos pedidos do período.
	 * @param orderId Se maior que 0 ignora esse pedido na soma
	 * @return Soma do valor do período com o flex dos pedidos
	 */
	public double calculateFlexTotal(long orderId)
	{
		double remoteUsed = 0;
		if (this.period == null) {
			return 0;
		}
		
		BigDecimal local_total = BigDecimal.ZERO;
		double vlrPeriodo = this.period.creditValue;
		if (this.period != null) {
			Context ctx = VMApp.instance.getApplicationContext();
			DatabaseHelper db = DatabaseHelper.getInstance(ctx);
			
			String wheres = buildFilterClause();
			
			if (orderId > 0) {
				// An orderId above 0 is left out of the sum. With 0 or less, every matching order
				// is summed.
				wheres += " and ped.idpedido <> " + orderId;
			}
			
			String sql = "" + 
					" select sum(ped.vlr_flex) as vlr_flex \n" + 
					" from\n" + 
					"\tpedidos ped\n" + 
					" where\n";

			sql = sql.concat(wheres);
			
			Cursor c = db.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(AppUtils.getLoggedUserId(ctx)) });
			if (c != null) {
				if (c.moveToFirst()) {
					remoteUsed = c.getDouble(c.getColumnIndex("vlr_flex"));
				}
				c.close();
			}
		}
		// The two values are added through BigDecimal. For example, a credit of 100.0 and orders
		// summing to -30.5 give 69.5.
		double values[] = { vlrPeriodo, remoteUsed };
		for (double val : values) {
			local_total = local_total.add(BigDecimal.valueOf(val));
		}
		return local_total.doubleValue();
	}
	
	public final String buildFilterClause()
	{
		List<String> wheres = new ArrayList<String>();
		wheres.add("ped.idusuario = ?");
		// Only orders whose type is P or null count, and orders with status CA are left out. The
		// order date, cut to its first 11 characters, must fall inside the period.
		wheres.add("ifnull(ped.tipo_ped, 'P') = 'P'");
		wheres.add("ifnull(ped.status_ped, '') <> 'CA'");
		wheres.add(String.format(" strftime('%%s', substr(ped.dt_pedido,1,11))  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n", this.period.startDate.toDateString(), this.period.endDate.toDateString()));
		
		String filterClause = "";
		for (int i = 0; i < wheres.size(); i++) {
			filterClause = filterClause.concat(i == 0 ? "" : " and ");
			filterClause += wheres.get(i);
		}
		return filterClause;
	}
}
