/*
 * Loads the orders that match a JSON filter and a sort choice, builds one Order per row with its
 * related records, and sums selected figures into a FinancialTotals. loadInBackground parses the
 * filter, collects conditions through addEquals, addLike and addDateRange, joins them with "and",
 * and runs the query with positional arguments. whereArgs is instance state shared by those
 * helpers. It is cleared and given the user id first, so date-range values must be appended after
 * that to line up with their placeholders. Each order row triggers more lookups and an item-units
 * subquery before its figures are added to the totals.
 */
package app.report;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.CommonUtils;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.DecimalMath;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchLoader extends AsyncTaskLoader<FinancialTotals> {
	public String filterJson = "";
	public int sortColumn;
	/**
	 * Zero sorts ascending; any other value sorts descending.
	 */
	public final int descending;
	/**
	 * Values for the ? placeholders, in the same order as the conditions that use them.
	 */
	private final List<String> whereArgs = new ArrayList<>();

	public OrderSearchLoader(Context context, String filterJson, int sortColumn,
			int orderAsc) {
		super(context); 
		this.filterJson = filterJson;
		this.sortColumn = sortColumn;
		this.descending = orderAsc;
	}
	
	public final void addEquals(JSONObject jo, List<String> where, String ds_field, String db_field) {
		// A missing or empty key adds nothing. The value is escaped and quoted into the SQL text,
		// so nothing is added to whereArgs.
		if(!jo.optString(ds_field, "").isEmpty()) {
			String idempresa = CommonUtils.escapeSql(jo.optString(ds_field, ""));
			where.add(String.format("(%s = \"%s\")", AppHelpers.concatPair(db_field, ds_field), idempresa));
		}
	}
	
	public final void addDateRange(JSONObject jo, List<String> where, String ds_field5, String ds_field6, String db_field, String dateRangeField, String alias_d1, String alias_d2) {
		// A condition is added only when both the start and end keys are present; it compares
		// epoch seconds, and the two bounds go to whereArgs as start then end.
		if(!jo.optString(ds_field5, "").isEmpty() && !jo.optString(ds_field6, "").isEmpty()) {
			where.add(AppHelpers.buildFiveStrings("(strftime('%s',", db_field, dateRangeField, ")  between  strftime('%s', ?)", "  and strftime('%s', ?))").toString());
			whereArgs.add(alias_d1);
			whereArgs.add(alias_d2);
		}
	}

    public final void addLike(JSONObject jo, List<String> where, String ds_field, String db_field) {
        // Each %% becomes a literal %, which gives a substring match such as like "%abc%" for the
        // input abc.
        if(!jo.optString(ds_field, "").isEmpty()) {
            String idempresa = CommonUtils.escapeSql(jo.optString(ds_field, ""));
            where.add(String.format("(%s like \"%%%s%%\")", AppHelpers.concatPair(db_field,ds_field), idempresa));
        }
    }

	@Override
    public FinancialTotals loadInBackground() {
		FinancialTotals result = new FinancialTotals();
		
		JSONObject jo;
		try {
			jo = new JSONObject(filterJson);
		} catch (JSONException e1) {
			// Malformed filter JSON returns null instead of a totals object.
			return null;
        }
		
		DatabaseHelper db = DatabaseHelper.getInstance(getContext().getApplicationContext());

        List<String> where = new ArrayList<>();

        // Cleared on every load so a reload carries no old arguments; the user id goes first to
        // match the first placeholder.
        whereArgs.clear();
        where.add("(ped.idusuario = ?)");
        whereArgs.add(String.valueOf(AppUtils.getLoggedUserId(getContext())));

        addEquals(jo, where, "status_ped", "ped.");
        addEquals(jo, where, "status_frete", "ped.");
        addEquals(jo, where, "tipo_ped", "ped.");
        addEquals(jo, where, "nro_pedido", "ped.");
        addEquals(jo, where, "idvendedor", "ped.");
        addEquals(jo, where, "idcobranca", "ped.");
        addEquals(jo, where, "idcondpagto", "ped.");
        addEquals(jo, where, "idempresa", "ped.");
        addEquals(jo, where, "idempresa_trans", "ped.");
        addLike(jo, where, "nome", "e.");
        addLike(jo, where, "ds_cidade", "e.");
        addEquals(jo, where, "nro_ordem_compra", "ped.");

        addDateRange(jo, where, "DT_PEDIDO_INI", "DT_PEDIDO_FIM", "ped.", "dt_pedido", jo.optString("DT_PEDIDO_INI"), jo.optString("DT_PEDIDO_FIM"));
        addDateRange(jo, where, "DT_ENTREGA_INI", "DT_ENTREGA_FIM", "ped.", "dt_entrega", jo.optString("DT_ENTREGA_INI"), jo.optString("DT_ENTREGA_FIM"));

        // EXTRA is taken as a complete condition and joined as is.
        if(!jo.optString("EXTRA", "").isEmpty()) {
            where.add(jo.optString("EXTRA", ""));
        }

		// With no filter keys, the clause is just the user condition.
		String whereClause = TextUtils.join(" and ", where);

        String orderBy;

        // Unknown sort columns fall back to the customer name.
        switch(sortColumn) {
            case 0: orderBy = "ped.idempresa ";break;
            case 1: orderBy = "e.nome ";break;
            case 2: orderBy = "strftime('%s', ped.dt_pedido)  ";break;
            case 3: orderBy = "strftime('%s', ped.dt_entrega)  ";break;
            case 4: orderBy = "ped.vlr_total";break;
            case 5: orderBy = "ped.vlr_lucro";break;
            case 6: orderBy = "ped.vlr_custo";break;
            case 7: orderBy = "ped.vlr_comissao";break;
            default: orderBy = "e.nome ";
        }

        // For example, sortColumn 4 with descending 1 gives " order by ped.vlr_total desc ".
        orderBy = String.format(" order by %s %s ", orderBy, (this.descending == 0 ? "asc" : "desc"));

        String sql = "";
        sql = AppHelpers.concatFive(sql, " select\n",
                "	ped.idempresa, ped.idpedido, ped.idcondpagto, ped.idcobranca\n", " from\n",
                "	pedidos ped \n");
        sql = AppHelpers.concatFive(sql, "	left join empresas e on e.idempresa = ped.idempresa\n",
                "	left join empresas trans on trans.idempresa = ped.idempresa_trans\n", " where\n", whereClause);
        sql = sql.concat(orderBy);
		SQLiteDatabase database = db.getReadableDatabase();

		// The argument order matches the placeholder order: user id first, then any date bounds.
		Cursor c = database.rawQuery(sql, whereArgs.toArray(new String[0]));
		BigDecimal totalOpen = BigDecimal.ZERO;
		BigDecimal totalPaid = BigDecimal.ZERO;
		BigDecimal totalDiscount = BigDecimal.ZERO;
		BigDecimal totalDue = BigDecimal.ZERO;
		BigDecimal totalInterest = BigDecimal.ZERO;
		BigDecimal totalFine = BigDecimal.ZERO;

        if (c != null) {
            if(c.moveToFirst()) {
                do {
                    Order fin = new Order();
                    fin.customer = AppHelpers.readRecord(c, "idempresa", db);
                    // A missing customer is replaced with an empty Company2, so the entry never
                    // holds a null customer.
                    if(fin.customer == null)
                        fin.customer = new Company2();

                    fin.seller = db.get_Pedido(c.getLong(c.getColumnIndex("idpedido")));
                    fin.paymentMethod = db.loadCharge(c.getLong(c.getColumnIndex("idcobranca")));
                    fin.campaign = db.loadCondPagto(c.getLong(c.getColumnIndex("idcondpagto")));

                    // Figures and totals are filled only when the order record loads; otherwise
                    // the entry keeps its defaults plus any payment descriptions.
                    if (fin.seller != null) {
                        fin.customerId = fin.seller.orderId;
                        fin.customerCode = fin.seller.orderNumber;
                        fin.id = fin.seller.companyId;
                        fin.date.date = fin.seller.orderDate.date;
                        fin.tax = fin.seller.totalValue;
                        // A zero costValue gives 100 without calling DecimalMath; otherwise the
                        // value comes from profitValue, 100 and costValue and is rounded to two
                        // places.
                        fin.discount = fin.seller.costValue == 0 ? 100 : DecimalMath.round(DecimalMath.multiplyDivide(fin.seller.profitValue, 100, fin.seller.costValue), 2);

                        fin.freight = fin.seller.profitValue;
                        fin.commission = fin.seller.commissionValue;
                        fin.cost = fin.seller.costValue;
                        fin.profit = fin.seller.freightValue;

                        String sqlUnid = "";
                        sqlUnid = AppHelpers.concatFive(sqlUnid, " select\n",
                                "	sum(ite.qtde * p.qtde_unid) qtde_unid\n", " from\n",
                                "	pedidos_itens ite\n");
                        sqlUnid = AppHelpers.concatFour(sqlUnid, "	 join produtos p on p.idmaterial = ite.idmaterial\n",
                                " where\n", "   ite.idpedido = ?");

                        // The units subquery runs once per order, bound to the order id held in
                        // customerId.
                        Cursor cUnid = database.rawQuery(sqlUnid, new String[] { String.valueOf(fin.customerId) });

                        double qtdeUnid = 0;
                        if (cUnid != null) {
                            if(cUnid.moveToFirst())
                                qtdeUnid = cUnid.getDouble(cUnid.getColumnIndex("qtde_unid"));
                            cUnid.close();
                        }
                        fin.total = qtdeUnid;

                        // BigDecimal sums stop repeated double additions from building up rounding
                        // error across many orders.
                        totalOpen = totalOpen.add(BigDecimal.valueOf(fin.tax));
                        totalPaid = totalPaid.add(BigDecimal.valueOf(fin.cost));
                        totalDiscount = totalDiscount.add(BigDecimal.valueOf(fin.freight));
                        totalInterest = totalInterest.add(BigDecimal.valueOf(fin.commission));
                        totalFine = totalFine.add(BigDecimal.valueOf(fin.profit));
                        totalDue = totalDue.add(BigDecimal.valueOf(fin.total));
                    }

                    if (fin.paymentMethod != null) {
                        fin.code = fin.paymentMethod.description;
                    }

                    if (fin.campaign != null) {
                        fin.note = fin.campaign.description;
                    }

                    result.entries.add(fin);
                } while (c.moveToNext());
            }
            c.close();
		}

		result.totalOpen = totalOpen.doubleValue(); 
		result.totalPaid = totalPaid.doubleValue();
		result.totalDiscount = totalDiscount.doubleValue();
		result.totalInterest = totalInterest.doubleValue();
		result.totalFine = totalFine.doubleValue();
        // When rows exist but the summed totalPaid is zero, 100 is reported; otherwise the same
        // DecimalMath step used per order is applied to totalDiscount and totalPaid.
        result.totalDue = result.totalPaid == 0 && !result.entries.isEmpty() ? 100 : DecimalMath.round(DecimalMath.multiplyDivide(result.totalDiscount, 100, result.totalPaid), 2);
		
		return result;
	}
	
	@Override
    public void onStartLoading() {
		// Every start forces a fresh query, so no cached result is delivered first.
		forceLoad();
	}
}
