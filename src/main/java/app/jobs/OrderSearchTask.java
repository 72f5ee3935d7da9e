/*
 * Fetches the orders between two dates for the current customer's agent group from the server, off
 * the main thread, and groups them by seller last name. doInBackground expects a String array
 * holding the start and end dates. It returns false when the device is offline or on any error,
 * and true otherwise. It fills three shared collections: the group keys in first-seen order, the
 * orders per group sorted with TimestampComparator, and the running total value per group.
 */
package app.jobs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.listener.NetworkUtils;
import app.listener.OrderSearchCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Seller;
import app.sms.ApiClient;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSearchTask extends AsyncTask {

    public final OrderSearchCallback listener;
    public Context context;

    public OrderSearchTask(Context context, OrderSearchCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * groupKeys records seller last names in the order they are first seen. ordersByGroup and
     * totalsByGroup are LinkedHashMaps, so their iteration order matches groupKeys.
     */
    public final List<String> groupKeys = new ArrayList();
    public final Map<String, Double> totalsByGroup = new LinkedHashMap();
    public Map<String, List<Order2>> ordersByGroup = new LinkedHashMap();

    @Override
    public Object doInBackground(Object[] params) {

        boolean isOnline = NetworkUtils.isConnected();
        if (!isOnline)
            return false;

        Customer customer = Customer.getInstance();
        Seller seller = Seller.loadCurrent();

        // The params array must actually be a String array for this cast to succeed. Index 0 is
        // sent as dtDesde and index 1 as dtAte, both unchanged.
        String dtDesde = ((String[]) params)[0];
        String dtAte = ((String[]) params)[1];

        try {


            Uri.Builder uriBuilder = ApiClient.baseUriBuilder();
            uriBuilder.appendPath("pedidos");
            uriBuilder.appendPath(String.valueOf(customer.agentGroupId));
            uriBuilder.appendPath("buscar");
            uriBuilder.appendQueryParameter("tipo", "1");
            uriBuilder.appendQueryParameter("textoBusca", "");
            uriBuilder.appendQueryParameter("dtDesde", dtDesde);
            uriBuilder.appendQueryParameter("dtAte", dtAte);
            uriBuilder.appendQueryParameter("token", seller.stateCode);
            String url = uriBuilder.build().toString();

            JSONObject response = new ApiClient().getJson(url);
            // Both failure cases throw into the catch below, so they end as false with only a
            // printed stack trace.
            if (response == null) {
                throw new Exception("Não foi possivel verificar os dados.");

            } else if (!response.optBoolean(ApiClient.KEY_SUCCESS)) {
                throw new Exception("Não foi possivel verificar informações do objeto.");
            }

            // Reached only with a true success flag, because the branch above throws otherwise.
            if (response.optBoolean(ApiClient.KEY_SUCCESS)) {
                JSONArray jsonArray = response.getJSONArray(ApiClient.KEY_RESULTS);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonOb = jsonArray.getJSONObject(i);
                    Order2 order = new Order2();
                    order.extra = AppUtils2.optString(jsonOb, "nro_pedido");
                    order.orderDate.setFromIsoDate(AppUtils2.optString(jsonOb, "dt_pedido"));
                    // The local lookups use web ids. Their ids are copied a few lines below, so if
                    // any lookup returns null, that dereference throws and the whole search
                    // returns false.
                    order.company = Company2.findByWebId(AppUtils2.optInt(jsonOb, "idempresa"));
                    order.spareCompany = Company2.findByWebId(AppUtils2.optInt(jsonOb, "idempresa_trans"));
                    order.charge = PaymentMethod.findByWebId(AppUtils2.optInt(jsonOb, "idcobranca"));
                    order.paymentTerms = PaymentTerm.loadByWebId(AppUtils2.optInt(jsonOb, "idcondpagto"));

                    Seller vendedor = null;
                    int idvend = AppUtils2.optInt(jsonOb, "idvend");
                    DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
                    vendedor = db.findSellerByRecordId(idvend);

                    // Every seller not found locally gets a placeholder whose last name is
                    // "Indisponível local", so all such orders fall into a single group under that
                    // key.
                    if (vendedor == null) {
                        vendedor = new Seller();
                        vendedor.lastName = "Indisponível local";
                        vendedor.firstName = "Indisponível local";

                    }

                    order.seller = vendedor;

                    order.companyId = order.company.companyId;
                    order.sellerId = order.seller.id;
                    order.chargeId = order.charge.id;
                    order.paymentTermsId = order.paymentTerms.termId;
                    order.companyTransportId = order.spareCompany.companyId;

                    order.grossValue = AppUtils2.optDouble(jsonOb, "vlr_bruto");
                    order.discountPercent = AppUtils2.optDouble(jsonOb, "perc_desc");
                    order.discountValue = AppUtils2.optDouble(jsonOb, "vlr_desc");
                    order.unitDiscountValue = AppUtils2.optDouble(jsonOb, "vlr_desc_unit");
                    order.surchargeValue = AppUtils2.optDouble(jsonOb, "vlr_acresc");
                    order.totalValue = AppUtils2.optDouble(jsonOb, "vlr_total");

                    order.registerDate.setFromAnyFormat(AppUtils2.optString(jsonOb, "dt_cadastro"));

                    order.notes = AppUtils2.optString(jsonOb, "obs_pedido");
                    order.orderType = AppUtils2.optString(jsonOb, "tipo_ped");
                    order.statusCode = AppUtils2.optString(jsonOb, "status_ped");
                    order.freightStatus = AppUtils2.optString(jsonOb, "status_frete");
                    order.freightType = AppUtils2.optString(jsonOb, "tipo_frete");
                    order.freightValue = AppUtils2.optDouble(jsonOb, "vlr_frete");

                    order.purchaseOrderNumber = AppUtils2.optString(jsonOb, "nro_ordem_compra");
                    order.deliveryDate.setFromIsoDate(AppUtils2.optString(jsonOb, "dt_entrega"));
                    order.grossWeight = AppUtils2.optDouble(jsonOb, "peso_bruto");
                    order.netWeight = AppUtils2.optDouble(jsonOb, "peso_liq");
                    order.costValue = AppUtils2.optDouble(jsonOb, "vlr_custo");
                    order.profitValue = AppUtils2.optDouble(jsonOb, "vlr_lucro");
                    order.commissionValue = AppUtils2.optDouble(jsonOb, "vlr_comissao");
                    order.webOrderId = AppUtils2.optInt(jsonOb, "idpedido_web");
                    order.webRevision = (AppUtils2.optString(jsonOb, "_rev_web"));

                    // Agrupa os pedidos por nome do vendedor
                    String d = order.seller.lastName;
                    if (!groupKeys.contains(d))
                        groupKeys.add(d);

                    if (!ordersByGroup.containsKey(d)) {
                        List<Order2> pedidos = new ArrayList();
                        ordersByGroup.put(d, pedidos);
                        totalsByGroup.put(d, 0d);
                    }

                    ordersByGroup.get(d).add(order);
                    double total = totalsByGroup.get(d);
                    total = total + order.totalValue;
                    totalsByGroup.put(d, total);
                }

                // Ordena os pedidos de cada grupo
                for (String key : ordersByGroup.keySet()) {
                    // Sorting runs once, after every result has been read, and changes only the
                    // order inside each group, not the group order. The comparator receives this
                    // task.
                    Collections.sort(ordersByGroup.get(key), new TimestampComparator(this));
                }
            }

            // Also returns true when the results array is empty, leaving the collections empty. An
            // exception partway through returns false with the collections partly filled.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
