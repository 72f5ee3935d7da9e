/*
 * Searches server orders for a date range in the background. doInBackground builds the
 * authenticated request URL, fetches the JSON, turns each entry into an Order2 and groups the
 * orders by seller. It keeps a running total per seller and sorts each seller's orders with
 * ByDateComparator. The results stay in the task's public collections, and the Boolean result says
 * whether the search succeeded.
 */
package app.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.listener.NetworkUtils;
import app.listener.OrderSearchCallback;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Profile;
import app.sms.ApiClient;
import app.util.AppDate;
import app.util.AppUtils;

public class OrderSearchTask extends AsyncTask<String, Void, Boolean> {
	public ApiClient httpClient;
	public Context context;
	public final OrderSearchCallback callback;

	public final List<String> sellerNames = new ArrayList<>();
	/**
	 * Linked maps keep sellers in the order they first appear in the response, matching the order
	 * of sellerNames.
	 */
	public final Map<String, Double> sellerTotals = new LinkedHashMap<String, Double>();
	public Map<String, List<Order2>> ordersBySeller = new LinkedHashMap<String, List<Order2>>();


	public OrderSearchTask(Context context, OrderSearchCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public Boolean doInBackground(String... params) {
		if (!NetworkUtils.isConnected()) {
			return false;
		}

		Customer config = AppUtils.getConfig(context);

		try {
			httpClient = new ApiClient();

			// params[0] and params[1] are the start and end dates, inserted into the query as
			// given, without URL encoding.
			String queryParams = String.format("&tipoBusca=1&textoBusca=&dtDesde=%s&dtAte=%s", params[0], params[1]);

			String route = "pedidos/" + config.companyCode + "/buscar";
			Profile record = AppUtils.getActiveProfile();

			// The raw query string is appended after build(). It can start with '&' because uid
			// and token have already opened the query.
			String uri = ApiClient.baseUriBuilder().appendPath(route).appendQueryParameter("uid", record.uid).appendQueryParameter("token", record.token).build().toString() + queryParams;
			JSONObject json = httpClient.getJson(uri);

			if (json == null) {
				throw new Exception("Não foi possivel verificar os dados.");
			}

			// A missing error flag defaults to true, so a reply without it counts as a failure.
			if (json.optBoolean("error", true)) {
				throw new Exception("Não foi possivel consultar os dados.");
			}

			JSONArray jsonOrders = json.getJSONArray("pedidos");

			for (int i = 0; i < jsonOrders.length(); i++) {
				JSONObject jsonOrder = jsonOrders.getJSONObject(i);


				Order2 order = new Order2();

				order.sidOrder = jsonOrder.optString("sidpedido");
				order.company = new Company2();
				order.company.name = jsonOrder.optString("empresa_nome");
				order.charge = new PaymentMethod();
				order.paymentTerms = new PaymentTerm();
				// optDouble yields NaN when the field is absent, and that NaN then carries into
				// the seller's total.
				order.totalValue = jsonOrder.optDouble("vlr_total");
				order.orderNumber = jsonOrder.optString("nro_pedido");
				order.orderDate = AppDate.parseIsoUtc(jsonOrder.optString("dt_pedido"));

				String sellerName = jsonOrder.optString("nome_vend");

				// Example: orders for A (10), B (5) and A (7) give sellerNames [A, B] and totals A
				// = 17, B = 5.
				if (!sellerNames.contains(sellerName)) {
					sellerNames.add(sellerName);
				}

				if (!ordersBySeller.containsKey(sellerName)) {
					ordersBySeller.put(sellerName, new ArrayList<Order2>());
					sellerTotals.put(sellerName, 0d);
				}

				ordersBySeller.get(sellerName).add(order);

				double total = sellerTotals.get(sellerName);
				total += order.totalValue;

				sellerTotals.put(sellerName, total);
			}

			for (String sellerName : ordersBySeller.keySet()) {
				Collections.sort(ordersBySeller.get(sellerName), new ByDateComparator(this));
			}

		} catch (Exception e) {
			// Every failure, including the two thrown messages above and any JSON error, ends here
			// and only yields false.
			e.printStackTrace();

			return false;
		}

		return true;
	}
}
