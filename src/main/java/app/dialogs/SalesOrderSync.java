/*
 * Sends locally stored sales orders to a remote API and saves the keys the server returns.
 * transmitPending calls transmitOrder for each selected order that is neither legacy-transmitted
 * nor canceled, recording success or the error text on the list item. transmitOrder first posts
 * the order's company, payment term, charge method and products when they lack a server id, then
 * posts the order with items, fields, titles and settlements. In one transaction it then stores
 * the returned order, item and title keys and clears the order's stock movements. updateOrderItems
 * and updateTitles read agentConfig, which transmitOrder sets beforehand.
 */
package app.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lannotro.vendas.VMApp;

import app.listener.TransmitItem;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem3;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;
import app.sales.db.Profile;
import app.sales.db.StockMovement2;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.LengthLimitedJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesOrderSync {

    public static SalesOrderSync instance;

    /**
     * Supplies the application context from VMApp.instance for the database helper and config
     * lookups.
     */
    public Context getContext(){
        return VMApp.instance.getApplicationContext();
    }


    /**
     * Builds an endpoint URL from ApiClient's base URI plus one path segment, adding the active
     * profile's uid and token as query parameters, which Uri.Builder encodes.
     */
    public String buildApiUrl(String path) {
        Profile profile = AppUtils.getActiveProfile() ;
        Uri.Builder b = ApiClient.baseUriBuilder();
        b.appendPath(path);
        b.appendQueryParameter("uid", profile.uid);
        b.appendQueryParameter("token", profile.token);
        Uri uri = b.build();
        return uri.toString();
    }


    public class OrderSender {

        /**
         * Agent sync tags loaded by transmitOrder and read by updateOrderItems and updateTitles;
         * null until the first transmitOrder call.
         */
        public Customer agentConfig;
        /**
         * Number of orders sent by the last transmitPending call; reset to 0 at its start.
         */
        public int sentCount;

        public void transmitPending(List<TransmitItem> transmitList) {
            AppUtils.getLoggedUserId(getContext());
            DatabaseHelper db = DatabaseHelper.getInstance(getContext());

            sentCount = 0;
            for (TransmitItem item : transmitList) {

                // Only items still selected are sent; orders already legacy-transmitted or
                // canceled are skipped without touching their observation.
                if (! item.selected)
                    continue;

                Order2 order = db.get_Pedido(item.id);
                if (order.isLegacyTransmitted() || order.isCanceled())
                    continue;

                // Each order is tried on its own, so one failure does not stop the rest of the
                // list.
                try {
                    transmitOrder(db, order);
                    // Deselecting a sent item means running the same list again will not resend
                    // it.
                    item.selected = false;
                    item.transmitted = true;
                    item.observation = "";
                    sentCount++;

                } catch (Exception | AssertionError e) {

                    // AssertionError is caught alongside Exception because the missing-key checks
                    // in transmitOrder, updateOrderItems and updateTitles throw it; otherwise
                    // those errors would escape the loop.
                    item.observation = e.getMessage();

                    long id = item.id;
                    String message = e.getMessage();
                    SQLiteDatabase wdb = db.getWritableDatabase();
                    ContentValues data = new ContentValues();
                    // The message is cut to 1000 characters via AppUtils.truncate and saved in
                    // msg_transmitido of the order's pedidos row.
                    data.put("msg_transmitido", AppUtils.truncate(message, 1000));

                    wdb.update("pedidos",
                        data,
                        "idpedido=?",
                        new String[]{String.valueOf(id)}
                    );
                }
            }
        }

        /**
         * Collects every movestoque id linked to the order and closes the cursor, then calls
         * updateMovEstoque with two empty strings for each; an order with no movements changes
         * nothing. It runs inside transmitOrder's transaction, so it is undone if that transaction
         * fails.
         */
        public void clearStockMovements(DatabaseHelper db, Order2 order) {
            long orderId = order.orderId;

            SQLiteDatabase rdb = db.getReadableDatabase();
            String column = "idmovest";
            String where = String.format("%s = ?", "idpedido");
            String[] whereArgs = new String[]{String.valueOf(orderId)};
            Cursor c = rdb.query("movestoque", new String[]{column}, where, whereArgs, null, null, null, null);
            ArrayList<StockMovement2> list = new ArrayList<StockMovement2>();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        StockMovement2 mvt = new StockMovement2();
                        long id = c.getLong(c.getColumnIndex("idmovest"));
                        mvt.id = id;
                        list.add(mvt);
                    } while (c.moveToNext());
                }
                c.close();
            }

            for (StockMovement2 mvt : list) {
                db.updateMovEstoque(mvt.id, "", "");
            }
        }

        /**
         * Pairs the i-th response item with the i-th local item, so both must be in the same
         * order, and a response with more items than order.items makes List.get throw
         * IndexOutOfBoundsException. Each item takes sidOrder as its revision, so call this only
         * after sidOrder is set.
         */
        public void updateOrderItems(JSONObject resp, DatabaseHelper db, Order2 order) throws JSONException {

            JSONArray orderItemsNode = resp.getJSONObject("pedido").getJSONArray("itens");
            for (int i=0; i<orderItemsNode.length(); i++) {

                OrderItem3 item = order.items.get(i);

                item.revision = order.sidOrder;
                item.externalAgentId = agentConfig.legacyAgentGroupTag;
                item.externalServiceId = agentConfig.legacyAgentTag;

                JSONObject node = orderItemsNode.getJSONObject(i);

                // A missing or empty sidpeditem throws AssertionError, which rolls back the whole
                // transaction in transmitOrder.
                if (node.optString("sidpeditem","").equals("")) {
                    throw new java.lang.AssertionError("Erro ao processar item do pedido-sem chave.");
                }

                item.externalItemId = node.optString("sidpeditem", "");

                SQLiteDatabase wdb = db.getWritableDatabase();
                ContentValues data = new ContentValues();
                data.put("sidpeditem", item.externalItemId);
                data.put("sidpedido", item.revision);
                data.put("sidmaterial", item.externalMaterialId);
                data.put("sidag", item.externalAgentId);
                data.put("sidat", item.externalServiceId);

                // Rows are matched by local item id; externalMaterialId is written as it stands on
                // the loaded item.
                wdb.update("pedidos_itens",
                    data,
                    "idpeditem=?",
                    new String[]{String.valueOf(item.itemId)}
                );
            }
        }

        /**
         * Same index pairing as updateOrderItems, for titles: the i-th titulos entry belongs to
         * the i-th loaded title, and an empty sidtitulo throws AssertionError.
         */
        public void updateTitles(JSONObject resp, DatabaseHelper db, Order2 order) throws JSONException {

            JSONArray titlesNode = resp.getJSONObject("pedido").getJSONArray("titulos");
            for (int i=0; i<titlesNode.length(); i++) {

                BillTitle t = order.titles.get(i);
                t.extraA = order.sidOrder;
                t.serverAgentId = agentConfig.legacyAgentGroupTag;
                t.serverAtId = agentConfig.legacyAgentTag;

                JSONObject node = titlesNode.getJSONObject(i);

                Map<Long, PaymentMethod> chargeCache = BillTitle.chargeCache;

                if (node.optString("sidtitulo","").equals("")) {
                    throw new java.lang.AssertionError("Erro ao processar item do pedido-sem chave.");
                }

                t.serverTitleId = node.optString("sidtitulo", "");

                SQLiteDatabase wdb = db.getWritableDatabase();
                ContentValues data = new ContentValues();
                data.put("sidtitulo", t.serverTitleId);
                data.put("sidpedido", t.extraA);
                // sidempresa and _rev are written back with the values loaded from the database,
                // unchanged by this method.
                data.put("sidempresa", t.extraB);
                data.put("_rev", t.serverRev);
                data.put("sidag", t.serverAgentId);
                data.put("sidat", t.serverAtId);

                wdb.update("titulos",
                    data,
                    "idtitulo=?",
                    new String[]{String.valueOf(t.titleRowId)}
                );
            }
        }


        /**
         * Throws on any failed check or server error so transmitPending can record the message;
         * records posted before a failure keep whatever was saved for them.
         */
        public void transmitOrder(DatabaseHelper db, Order2 order) throws Exception {

            Order2 pedido = order;

            // Items, titles and fields are loaded fresh so the posted order and the later key
            // updates use the same lists in the same index order.
            order.items = db.loadOrderItems(order.orderId);
            order.titles = db.listTitulosByPedido(order.orderId);
            order.fields = db.getPedidoCampos(order.orderId);

            ApiClient api = new ApiClient();

            agentConfig = AppUtils.getConfig(getContext());
            // The group and agent tags must both be set and differ; otherwise nothing is posted.
            if (agentConfig.legacyAgentGroupTag.equals(""))
                throw new java.lang.Exception("sidag nao definido.");

            if (agentConfig.legacyAgentTag.equals(""))
                throw new java.lang.Exception("sidat nao definido.");

            if (agentConfig.legacyAgentGroupTag.equals(agentConfig.legacyAgentTag))
                throw new java.lang.Exception("sidag nao pode ser igual ao sidat.");

            Company2 empresa = db.getEmpresa(pedido.companyId);
            // A missing company aborts with the order number in the message.
            if (empresa == null) {
                throw new Exception(String.format("Sem cliente no pedido %s.", pedido.orderNumber));
            }

            // A company without a server id is stamped with the group tag and revision 1, gets the
            // active profile's uid as seller only when isNotTipoAtivo is true (null otherwise),
            // and is posted to empresas; the returned sidempresa is then stored locally.
            if (empresa.legacySidCompany.isEmpty()) {

                Profile p;

                if (    !empresa.legacySidCompany.isEmpty() &&
                        !pedido.sidAgent.isEmpty()
                ) {
                    // no changes
                }
                else {
                    empresa.legacySid = agentConfig.legacyAgentGroupTag;
                    empresa.legacyRev = "1";
                    p = AppUtils.getActiveProfile();
                    if (p.isNotTipoAtivo()) {
                        empresa.sellerUid = p.uid;
                    }
                    else {
                        empresa.sellerUid = null;
                    }
                }

                String jsonData = empresa.toJson(db).toString();

                String customerPostUrl = buildApiUrl("empresas");
                JSONObject resp = api.post(customerPostUrl, jsonData);
                // The server signals failure with an error flag in the body; a missing empresa
                // object or sidempresa key throws JSONException instead.
                if (resp.optBoolean("error")) {
                    throw new Exception(String.format("Não foi possível atualizar o cliente %s.", empresa.reference));
                }

                empresa.legacySidCompany = resp.getJSONObject("empresa").getString("sidempresa");
                db.updateCompanyLegacy(empresa);
            }

            PaymentTerm condPagto = db.loadCondPagto(pedido.paymentTermsId);
            if (condPagto == null) {
                throw new Exception(String.format("Sem condição de pagamento no pedido %s.", pedido.orderNumber));
            }

            // Same pattern for the payment term: without a server id it gets the agent tags and
            // revision 1, is posted to condpagtos, and the returned id is saved.
            if (condPagto.sidcondpagto.isEmpty()) {

                if (    !condPagto.sidcondpagto.isEmpty() &&
                        !pedido.sidAgent.isEmpty()
                ) {
                    // no changes
                }
                else {
                    // first update
                    condPagto.sidag = agentConfig.legacyAgentGroupTag;
                    condPagto.sidat = agentConfig.legacyAgentTag;
                    condPagto.revision = "1";
                }

                String config2tx = condPagto.toJson().toString();
                String urlCondPagto = buildApiUrl("condpagtos");
                JSONObject responsePgto = api.post(urlCondPagto, config2tx);
                if (responsePgto.optBoolean("error")) {
                    throw new Exception(String.format("Não foi possível atualizar a cond. de pagamento '%s'.", condPagto.reference));
                }

                condPagto.sidcondpagto = responsePgto.getJSONObject("condpagto").getString("sidcondpagto");
                db.updateCondicaoPagto(condPagto);
            }

            PaymentMethod cobranca = db.loadCharge(pedido.chargeId);
            if (cobranca == null) {
                throw new Exception(String.format("Sem forma de cobrança no pedido '%s'.", pedido.orderNumber));
            }

            // Same pattern for the charge method, posted to formascobranca.
            if (cobranca.sidCobranca.isEmpty()) {

                if (    !cobranca.sidCobranca.isEmpty() &&
                        !pedido.sidAgent.isEmpty()
                ) {
                    // no changes
                }
                else {
                    // first update
                    cobranca.agSyncId = agentConfig.legacyAgentGroupTag;
                    cobranca.atSyncId = agentConfig.legacyAgentTag;
                    cobranca.revision = "1";
                }

                String dataForm = cobranca.toJson().toString();
                String urlFormCobranca = buildApiUrl("formascobranca");
                JSONObject responseCobranca = api.post(urlFormCobranca, dataForm);
                if (responseCobranca.optBoolean("error")) {
                    throw new Exception(String.format("Não foi possível atualizar a forma de cobrança '%s'.", cobranca.reference));
                }

                cobranca.sidCobranca = responseCobranca.getJSONObject("formacobranca").getString("sidcobranca");
                db.updatePaymentMethod(cobranca);
            }

            // Every product in the order must exist locally; any without a server id is posted to
            // produtos and updated with the returned sidmaterial before the order is sent.
            for (int i=0; i<pedido.items.size(); i++) {

                Product prod = db.getProduct(pedido.items.get(i).materialId);

                if (prod == null) {
                    throw new Exception(String.format("Sem produto no pedido %s.", pedido.orderNumber));
                }

                if (prod.locationCode.isEmpty()) {
                    if (    !prod.locationCode.isEmpty() &&
                            !pedido.sidAgent.isEmpty() &&
                            !pedido.sidAgency.isEmpty()
                    ) {
                        // no changes
                    }
                    else {
                        prod.agSyncId = agentConfig.legacyAgentGroupTag;
                        prod.atSyncId = agentConfig.legacyAgentTag;
                        prod.revision = "1";
                    }

                    String jsonProd = prod.toJson(db).toString();
                    String productsPostUrl = buildApiUrl("produtos");
                    JSONObject productPostResp = api.post(productsPostUrl, jsonProd);
                    if (productPostResp.optBoolean("error")) {
                        throw new java.lang.Exception(String.format("Não foi possível atualizar o produto %s.", prod.reference));
                    }

                    prod.locationCode = productPostResp.getJSONObject("produto").getString("sidmaterial");
                    db.updateMaterial(prod);
                }
            }

            // If either tag is missing, both are replaced with the configured ones, so the pair
            // comes from one source.
            if (pedido.sidAgent.isEmpty()  ||
                pedido.sidAgency.isEmpty()) {

                pedido.sidAgent = agentConfig.legacyAgentGroupTag;
                pedido.sidAgency = agentConfig.legacyAgentTag;
            }

            LengthLimitedJson json = new LengthLimitedJson();
            // Field limits are set before any put, so every value is added under the order's web
            // limits.
            json.maxLengths = pedido.getWebFieldLimits();


            try {
                int appVersionCode = VMApp.instance.getVersionCode();
                json.put("version_code", appVersionCode);
                json.put("nro_pedido", pedido.orderNumber);
                json.put("dt_pedido", pedido.orderDate.toDateString());
                json.put("vlr_bruto", pedido.grossValue);
                // Discount percent and cost keep 4 decimals via truncateDecimal; the other
                // truncated money values keep 2.
                json.put("perc_desc", AppUtils.truncateDecimal(pedido.discountPercent, 4));
                json.put("vlr_desc", AppUtils.truncateDecimal(pedido.discountValue, 2));
                json.put("vlr_desc_unit", pedido.unitDiscountValue);
                json.put("vlr_total", AppUtils.truncateDecimal(pedido.totalValue,2));
                json.put("dt_cadastro", pedido.registerDate.toIsoDateTime());
                json.put("obs_pedido", pedido.notes);
                json.put("rascunho", pedido.draftFlag);
                json.put("transmitido", pedido.transmittedFlag);
                json.put("tipo_ped", pedido.orderType);
                json.put("status_ped", pedido.statusCode);
                json.put("status_frete", pedido.freightStatus);
                json.put("tipo_frete", pedido.freightType);
                json.put("arquivado", pedido.archivedFlag);

                json.put("status_email_env", pedido.emailSentStatus);
                json.put("status_email_lido", pedido.emailReadStatus);
                json.put("dh_email_env", pedido.registerDate.toIsoDateTime());
                json.put("id_email", pedido.emailId);

                json.put("vlr_frete", pedido.freightValue);
                json.put("nro_ordem_compra", pedido.purchaseOrderNumber);
                json.put("dt_entrega", pedido.deliveryDate.toDateString());
                json.put("peso_bruto", pedido.grossWeight);
                json.put("peso_liq", pedido.netWeight);
                json.put("vlr_custo", AppUtils.truncateDecimal(pedido.costValue, 4));
                json.put("vlr_lucro", AppUtils.truncateDecimal(pedido.profitValue, 2));
                json.put("vlr_comissao", AppUtils.truncateDecimal(pedido.commissionValue, 2));

                json.put("sidag", pedido.sidAgent);
                json.put("sidat", pedido.sidAgency);
                json.put("sidpedido", pedido.sidOrder);
                json.put("_rev", pedido.sidAlt);

                json.put("tipo_acresc", pedido.surchargeType);
                json.put("perc_acresc", pedido.surchargePercent);
                json.put("vlr_acresc", pedido.surchargeValue);
                json.put("vlr_acresc_unit", pedido.unitSurchargeValue);
                json.put("vlr_seguro", pedido.insuranceValue);
                json.put("vlr_flex", pedido.flexValue);

                // Company, charge and payment term are read again from the database, after the
                // update calls above, for the ids sent in the JSON.
                pedido.company = db.getEmpresa(pedido.companyId);
                Company2 cli = pedido.getCompany();
                json.put("sidempresa", cli.legacySidCompany);

                pedido.charge = db.loadCharge(pedido.chargeId);               //formas de cobranca
                json.put("sidcobranca", pedido.charge.sidCobranca);

                pedido.paymentTerms = db.loadCondPagto(pedido.paymentTermsId);
                json.put("sidcondpagto", pedido.paymentTerms.sidcondpagto);


                JSONArray itens  = new JSONArray();
                for (int i=0; i<pedido.items.size(); i++) {
                    JSONObject item = pedido.items.get(i).toRoundedJson(db);
                    itens.put(item);
                }
                json.put("itens", itens);


                JSONArray itensCampos = new JSONArray();
                for (int i=0; i<pedido.fields.size(); i++) {
                    JSONObject field = pedido.fields.get(i).toJson();
                    itensCampos.put(field);
                }
                json.put("campos", itensCampos);


                JSONArray titlesArray = new JSONArray();
                for (int i=0; i<pedido.titles.size(); i++) {
                    BillTitle bt = pedido.titles.get(i);
                    // Each title carries its settlements from getBaixas in a baixas array.
                    JSONObject jsonTitle = bt.toJsonLegacy(db);

                    JSONArray baixasArray = new JSONArray();
                    ArrayList<PaymentSettlement> baixaList = db.getBaixas(bt.titleRowId);
                    for (int j=0; j<baixaList.size(); j++) {
                        JSONObject baixa = baixaList.get(j).toJson();
                        baixasArray.put(baixa);
                    }
                    jsonTitle.put("baixas", baixasArray);
                    titlesArray.put(jsonTitle);
                }
                json.put("titulos", titlesArray);

            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrown after logging, so transmitPending still records the JSON error.
                throw e;
            }

            String jsonData = json.toString();

            String url = buildApiUrl("pedidos");
            JSONObject resp = api.post(url, jsonData);
            if (resp.optBoolean("error")) {
                throw new java.lang.Exception(String.format("Não foi possível atualizar o pedido %s.", order.orderNumber));
            }

            // All local key updates run in one transaction; if any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls them back, though the
            // server has already accepted the order.
            SQLiteDatabase tdb = db.getWritableDatabase();
            tdb.beginTransaction();
            try {
                pedido.sidOrder = resp.getJSONObject("pedido").getString("sidpedido") ;

                // An empty key aborts before any local write.
                if (pedido.sidOrder.equals("")) {
                    throw new java.lang.AssertionError("Erro ao processar pedido-sem chave.");
                }

                // updatePedidoSync runs first because updateOrderItems and updateTitles copy
                // pedido.sidOrder into the items and titles.
                db.updatePedidoSync(pedido);
                updateOrderItems(resp, db, pedido);
                updateTitles(resp, db, pedido);

                clearStockMovements(db, pedido);

                tdb.setTransactionSuccessful();
            } finally {
                tdb.endTransaction();
            }


        }

    }


}
