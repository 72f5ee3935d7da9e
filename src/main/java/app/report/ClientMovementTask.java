/*
 * Builds the per-order sales movement of one client off the main thread and opens a share dialog
 * for it. The constructor shows a progress dialog at once. doInBackground runs one grouped SQL
 * query over order items, turns each result row into an Order filled from several database
 * lookups, and returns the list. onPostExecute then either opens the share options or shows an
 * error toast, and dismisses the progress dialog in both cases.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.db.Order;
import app.dialogs.ShareOptionsDialog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * With the raw AsyncTask type, doInBackground returns Object and onPostExecute casts it back to a
 * list of Order.
 */
public class ClientMovementTask extends AsyncTask {

    public final HomeLstMovimClientesActivity activity;
    public final Activity parentActivity;
    public final long companyId;
    public final ArrayList<Order> results = new ArrayList<>();
    public final ProgressDialog progressDialog;

    public ClientMovementTask(HomeLstMovimClientesActivity activity, Activity parent, long companyId){
        this.activity = activity;
        this.parentActivity = parent;
        this.companyId = companyId;
        // ProgressDialog.show needs the UI thread, so the task has to be constructed there; the
        // dialog stays up until onPostExecute.
        this.progressDialog = ProgressDialog.show(parent, "", activity.getString(R.string.favor_aguarde));
    }

    @Override
    public Object doInBackground(Object[] params) {
        try{
            String sql;
            // The conditions are joined with and: only the logged-in user's orders, type P with a
            // missing type counted as P, any status except CA with a missing status allowed, and
            // this client's company id.
            List<String> where = new ArrayList<>();

            where.add("ped.idusuario = ?");

            where.add("ifnull(ped.tipo_ped, 'P') = 'P'");

            where.add("ifnull(ped.status_ped, '') <> 'CA'");

            where.add(String.format(Locale.US, "ped.idempresa = %d", companyId));

            // The company id is written in with Locale.US so its digits do not depend on the
            // device locale, while the user id stays a ? placeholder bound in rawQuery.
            String select = TextUtils.join(" and ", where);

            sql = "";
            sql += " select";
            sql += "\n";
            // Rows are grouped by order and product cost, so an order whose items carry different
            // costs yields one result per distinct cost; sale value is item total minus the
            // general discount, and commission is that value times the product percentage over
            // 100, with missing values taken as 0.
            sql += "\tped.idempresa, ped.idpedido, ped.idcondpagto, ped.idcobranca, prod.vlr_custo, sum(ite.qtde) qtde,";
            sql += "\n";
            sql += "\tsum(ite.vlr_total - ifnull(ite.vlr_desc_geral,0)) as vlr_venda,";
            sql += "\n";
            sql += "\tsum((ite.vlr_total - ifnull(ite.vlr_desc_geral,0)) * ifnull(prod.perc_comissao,0) /100) as vlr_comissao";
            sql += "\n";
            sql += " from";
            sql += "\n";
            sql += "\tpedidos_itens ite";
            sql += "\n";
            sql += "\tleft join produtos prod on prod.idmaterial = ite.idmaterial";
            sql += "\n";
            sql += "\tleft join pedidos ped on ped.idpedido = ite.idpedido";
            sql += "\n";
            sql += "\tleft join empresas e on e.idempresa = ped.idempresa";
            sql += "\n";
            sql += " where";
            sql += "\n";
            sql += select;
            sql += " group by  ped.idpedido, ped.idempresa, ped.idcondpagto, ped.idcobranca, prod.vlr_custo";
            sql += "\n";
            // strftime with %s turns the order date into seconds, so results run from oldest to
            // newest.
            sql += " order by   strftime('%s', ped.dt_pedido)  ";

            DatabaseHelper db = DatabaseHelper.getInstance(parentActivity);
            SQLiteDatabase dbConn = db.getReadableDatabase();
            Cursor c = dbConn.rawQuery(sql, new String[] { String.valueOf(AppUtils.getLoggedUserId(parentActivity)) });

            if(c != null){
                if(c.moveToFirst()){
                    do{
                        Order order = new Order();

                        // A missing customer is replaced by an empty Company2, so later code can
                        // read customer without a null check.
                        order.customer = db.getEmpresa(c.getLong(c.getColumnIndex("idempresa")));

                        if(order.customer == null)
                            order.customer = new Company2();

                        // The order record is loaded into seller; its fields are copied only when
                        // it was found, otherwise they keep their Order defaults.
                        order.seller = db.get_Pedido(c.getLong(c.getColumnIndex("idpedido")));
                        order.paymentMethod = db.loadCharge(c.getLong(c.getColumnIndex("idcobranca")));
                        order.campaign = db.loadCondPagto(c.getLong(c.getColumnIndex("idcondpagto")));

                        if(order.seller != null){
                            order.customerId = order.seller.orderId;
                            order.customerCode = order.seller.orderNumber;
                            order.id = order.seller.companyId;
                            order.date.date = order.seller.orderDate.date;
                        }

                        if(order.paymentMethod != null)
                            order.code = order.paymentMethod.description;

                        if(order.campaign != null)
                            order.note = order.campaign.description;

                        // subtotal holds the summed quantity and tax the sale value rounded to two
                        // places.
                        order.subtotal = c.getDouble(c.getColumnIndex("qtde"));
                        order.tax = AppUtils.round(c.getDouble(c.getColumnIndex("vlr_venda")), 2);
                        order.commission = AppUtils.round(c.getDouble(c.getColumnIndex("vlr_comissao")), 2);

                        // valor de venda menos custo vezes quantidade
                        double custo = c.getDouble(c.getColumnIndex("vlr_custo"));

                        // freight gets the margin only when a cost is recorded: for a sale value
                        // of 150.00, quantity 3 and cost 40, it is 150.00 - 40 * 3 = 30.00; a zero
                        // or negative cost leaves freight at its default.
                        if(custo > 0)
                            order.freight = AppUtils.round(order.tax - (custo * order.subtotal), 2);

                        results.add(order);
                    } while (c.moveToNext());
                }

                c.close();
            }

            return results;
        }catch(Exception e){
            Log.d("error", e.toString());
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        List<Order> list = (List<Order>) result;

        // An empty list is not null, so a client with no orders still gets the share dialog.
        if(list != null){
            ShareOptionsDialog dialog = new ShareOptionsDialog(parentActivity, new SalesReportSource(activity, list, parentActivity));
            dialog.options = 31;
            dialog.showOptions();
        } else
            Toast.makeText(parentActivity, VMApp.getResourceString(R.string.erro_ao_gerar_o_relatorio), Toast.LENGTH_LONG).show();

        // Runs after both branches, so the progress dialog is closed on success and on error.
        progressDialog.dismiss();
    }

}
