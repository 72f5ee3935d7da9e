/*
 * Serializes one sales order into a JSON file. export puts five parts under the single key
 * CatalogoQuard: the user, the order header, its items, its bill titles and the customer company,
 * each built by a build method from rows looked up through the DatabaseHelper. It then writes the
 * compact JSON text to outputFile. The hideValues flag is read by the order, item and title
 * builders at build time, so it must be set before export. The builders also store the company,
 * charge, payment term and product they look up back on the model objects they were given.
 */
package app.export.order;

import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;
import app.util.LengthLimitedJson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogExporter {

    /**
     * When true, money amounts in the order and its items are written as 0 and the titles section
     * is left out. Ids, dates, weights, quantities and text keep their values; the customer
     * section ignores it.
     */
    public boolean hideValues;

    /**
     * The order to export, the database used for every lookup, and the destination file, all fixed
     * at construction.
     */
    public final Order2 order;
    public final DatabaseHelper database;
    public final File outputFile;

    public CatalogExporter(Order2 order, DatabaseHelper database, File outputFile) {

        this.order = order;
        this.database = database;
        this.outputFile = outputFile;
    }

    /**
     * Builds the sections in a fixed order inside one try. If any builder throws JSONException,
     * the later sections are skipped and root.put never runs, so the file then holds an empty
     * object. The file is written in that case too, an IOException is only printed, and export
     * returns normally either way.
     */
    public void export() {

        JSONObject root = new JSONObject();
        JSONObject catalog = new JSONObject();
        try {
            // getUsuario's result is used directly, so a user must exist for order.userId.
            catalog.put("usuario", this.database.getUsuario(this.order.userId).toJson());
            catalog.put("pedido", buildOrder(this.order, this.database));
            catalog.put("pedido_itens", buildOrderItems(this.order.orderId, this.database));
            // When hideValues is set buildTitles returns null, and put with a null value removes
            // the key, so the output then has no titulos entry at all rather than an empty array.
            catalog.put("titulos", buildTitles(this.order.orderId, this.database));
            catalog.put("cliente", buildCustomer(this.order.companyId, this.database));
            // All sections sit under one top-level key, so the file holds one object with a single
            // member.
            root.put("CatalogoQuard", catalog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // FileWriter opens outputFile for overwrite, replacing any earlier export, and encodes
            // with the platform default charset.
            FileWriter fw = new FileWriter(this.outputFile);
            fw.write(root.toString());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the order's columns into a flat object keyed by the export names. It then loads the
     * company, charge and payment term by id, stores each on order and writes its reference. A
     * JSONException inside the copy is printed and the partly filled object is still returned; the
     * hideValues block sits outside that try, which is why the method declares JSONException.
     */
    public final JSONObject buildOrder(Order2 order, DatabaseHelper db) throws JSONException {

        JSONObject json = new JSONObject();
        try {
            json.put("idpedido", order.orderId);
            json.put("idusuario", order.userId);
            json.put("nro_pedido", order.orderNumber);
            json.put("dt_pedido", order.orderDate.toDateString());
            json.put("idempresa", order.companyId);
            json.put("idtabpreco", order.priceTableId);
            json.put("idfilial", order.branchId);
            json.put("idvendedor", order.sellerId);
            json.put("idcondpagto", order.paymentTermsId);
            json.put("idcobranca", order.chargeId);
            json.put("vlr_bruto", order.grossValue);
            json.put("perc_desc", order.discountPercent);
            json.put("vlr_desc", order.discountValue);
            json.put("vlr_desc_unit", order.unitDiscountValue);
            json.put("vlr_acresc", order.surchargeValue);
            json.put("vlr_total", order.totalValue);
            json.put("dt_cadastro", order.registerDate.toDateTimeString());
            json.put("obs_pedido", order.notes);
            json.put("rascunho", order.draftFlag);
            json.put("transmitido", order.transmittedFlag);
            json.put("tipo_ped", order.orderType);
            json.put("status_ped", order.statusCode);
            json.put("status_frete", order.freightStatus);
            json.put("tipo_frete", order.freightType);
            json.put("arquivado", order.archivedFlag);
            json.put("status_email_env", order.emailSentStatus);
            json.put("status_email_lido", order.emailReadStatus);
            json.put("dh_email_env", order.registerDate.toDateTimeString());
            json.put("id_email", order.emailId);
            json.put("idempresa_trans", order.companyTransportId);
            json.put("vlr_frete", order.freightValue);
            json.put("nro_ordem_compra", order.purchaseOrderNumber);
            json.put("dt_entrega", order.deliveryDate);
            json.put("peso_bruto", order.grossWeight);
            json.put("peso_liq", order.netWeight);
            json.put("volumes", order.volumes);
            json.put("qtde_unid", order.unitQuantity);
            json.put("vlr_custo", order.costValue);
            json.put("vlr_lucro", order.profitValue);
            json.put("vlr_comissao", order.commissionValue);
            json.put("vlr_acresc_unit", order.unitSurchargeValue);
            json.put("vlr_seguro", order.insuranceValue);
            json.put("vlr_flex", order.flexValue);
            json.put("tipo_acresc", order.surchargeType);
            json.put("perc_acresc", order.surchargePercent);
            // order.company is assigned before getCompany is read, so the reference comes from the
            // freshly loaded row; the company must exist because its reference is read without a
            // null check.
            order.company = db.getEmpresa(order.companyId);
            json.put("empresa_referencia", order.getCompany().reference);
            PaymentMethod paymentMethod = db.loadCharge(order.chargeId);
            order.charge = paymentMethod;
            // A missing charge or payment term gives an empty string instead of null, because put
            // with null would drop the key.
            json.put("forma_cob_referencia", paymentMethod == null ? "" : paymentMethod.reference);
            PaymentTerm paymentTerm = db.loadCondPagto(order.paymentTermsId);
            order.paymentTerms = paymentTerm;
            json.put("cond_pagto_referencia", paymentTerm == null ? "" : paymentTerm.reference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // put replaces an existing key, so these lines overwrite the copied amounts with 0 while
        // every key stays present.
        if (hideValues) {

            json.put("vlr_bruto", 0);
            json.put("perc_desc", 0);
            json.put("vlr_desc", 0);
            json.put("vlr_desc_unit", 0);
            json.put("vlr_acresc", 0);
            json.put("vlr_total", 0);
            json.put("vlr_bruto", 0);
            json.put("vlr_frete", 0);

            json.put("vlr_custo", 0);
            json.put("vlr_lucro", 0);
            json.put("vlr_comissao", 0);
            json.put("vlr_acresc_unit", 0);
            json.put("vlr_seguro", 0);
            json.put("vlr_flex", 0);
        }

        return json;
    }

    /**
     * Loads the order's items and turns each into one object, in the order loadOrderItems returns
     * them; an order with no items gives an empty array. Each item's product is looked up by
     * materialId, stored on the item's material field and its reference written, or an empty
     * string when none is found. A JSONException inside one item leaves that item partly filled
     * but still appended.
     */
    public final JSONArray buildOrderItems(long pedido, DatabaseHelper db) throws JSONException {

        List<OrderItem3> items = db.loadOrderItems(pedido);
        JSONArray lista = new JSONArray();
        for (OrderItem3 i : items) {

            JSONObject json = new JSONObject();
            try {
                json.put("idpeditem", i.itemId);
                json.put("idpedido", i.orderId);
                json.put("idmaterial", i.materialId);
                json.put("idusuario", i.userId);
                json.put("idtabpreco", i.priceTableId);
                json.put("qtde", i.quantity);
                json.put("vlr_unit", i.unitPrice);
                json.put("vlr_bruto", i.grossValue);
                json.put("perc_desc", i.discountPercent);
                json.put("vlr_desc", i.discountValue);
                json.put("vlr_desc_geral", i.generalDiscountValue);
                json.put("perc_desc_geral", i.generalDiscountPercent);
                json.put("vlr_total", i.totalValue);
                json.put("tipo_comissao", i.commissionType);
                json.put("vlr_bc_comissao", i.commissionBase);
                json.put("perc_comissao", i.commissionPercent);
                json.put("vlr_comissao", i.commissionValue);
                json.put("tipo_custo", i.costType);
                json.put("vlr_custo_unit", i.unitCost);
                json.put("vlr_custo", i.totalCost);
                json.put("perc_lucro", i.profitPercent);
                json.put("vlr_lucro", i.profitValue);
                json.put("vlr_final", i.finalValue);
                json.put("obs", i.note);
                json.put("obs_interna", i.internalNote);
                json.put("ordem", i.sequence);
                json.put("vlr_frete", i.freightValue);
                json.put("vlr_seguro", i.insuranceValue);
                json.put("vlr_acresc", i.surchargeValue);
                json.put("vlr_acresc_geral", i.generalSurchargeValue);
                json.put("preco_venda", i.salePrice);
                json.put("vlr_flex_unit", i.flexUnitValue);
                json.put("vlr_flex", i.flexValue);
                Product product = db.getProduct(i.materialId);
                i.material = product;
                json.put("produto_referencia", product == null ? "" : product.reference);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Zeroes every price, discount, commission, cost, profit, freight, insurance,
            // surcharge and flex figure of the item; qtde, ids, notes and ordem keep their values.
            if (hideValues) {

                json.put("vlr_unit", 0);
                json.put("vlr_bruto", 0);
                json.put("perc_desc", 0);
                json.put("vlr_desc", 0);
                json.put("vlr_desc_geral", 0);
                json.put("perc_desc_geral", 0);
                json.put("vlr_total", 0);
                json.put("perc_comissao", 0);
                json.put("vlr_comissao", 0);
                json.put("vlr_bc_comissao", 0);
                json.put("vlr_custo_unit", 0);
                json.put("vlr_custo", 0);
                json.put("perc_lucro", 0);
                json.put("vlr_lucro", 0);
                json.put("vlr_final", 0);
                json.put("vlr_frete", 0);
                json.put("vlr_seguro", 0);
                json.put("vlr_acresc", 0);
                json.put("vlr_acresc_geral", 0);
                json.put("preco_venda", 0);
                json.put("vlr_flex_unit", 0);
                json.put("vlr_flex", 0);
            }

            lista.put(json);
        }
        return lista;
    }

    /**
     * Returns null when hideValues is set; otherwise returns one object per bill title of the
     * order, with company, charge and payment-term references resolved per title. A missing
     * company falls back to an empty reference here. Only the loaded company is cached on the
     * title; the charge and term are not stored.
     */
    public final JSONArray buildTitles(long pedido, DatabaseHelper db) {

        if (hideValues) {
            return null;
        }

        final ArrayList<BillTitle> items = db.listTitulosByPedido(pedido);
        JSONArray lista = new JSONArray();
        for (BillTitle i : items) {

            JSONObject json = new JSONObject();
            try {
                json.put("idtitulo", i.titleRowId);
                json.put("idusuario", i.agentId);
                json.put("idempresa", i.companyId);
                json.put("idcobranca", i.chargeId);
                json.put("idcondpagto", i.conditionId);
                // createdOn, dueDate and issuedOn are each formatted directly, so every title
                // needs all three dates set.
                json.put("dt_cadastro", i.createdOn.toDateString());
                json.put("dt_vencim", i.dueDate.toDateString());
                json.put("numero", i.number);
                json.put("idpedido", i.orderId);
                json.put("vlr_titulo", i.totalValue);
                json.put("vlr_saldo", i.balance);
                json.put("vlr_multa", i.fine);
                json.put("perc_juros_mes", i.interestRate);
                json.put("status", i.status);
                json.put("obs", i.note);
                json.put("nro_parc", i.installmentNo);
                json.put("tot_parc", i.installmentTotal);
                json.put("idusuario", i.agentId);
                json.put("tipo", i.type);
                json.put("dt_emissao", i.issuedOn.toDateString());
                json.put("idconta", i.accountId);
                json.put("cod_barras", i.barCode);
                Company2 company = db.getEmpresa(i.companyId);
                i.company = company;
                // termReference starts empty and is replaced only when a payment term is found,
                // matching the empty-string fallback of the other references.
                String termReference = "";
                json.put("empresa_referencia", company == null ? "" : company.reference);
                PaymentMethod paymentMethod = db.loadCharge(i.chargeId);
                json.put("forma_cob_referencia", paymentMethod == null ? "" : paymentMethod.reference);
                PaymentTerm paymentTerm = db.loadCondPagto(i.conditionId);
                if (paymentTerm != null) {
                    termReference = paymentTerm.reference;
                }
                json.put("cond_pagto_referencia", termReference);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            lista.put(json);
        }
        return lista;
    }

    /**
     * Writes the customer company's fields into a LengthLimitedJson. Its maxLengths come from the
     * company itself and are set before the first put. The company must exist, because
     * getEmpresa's result is used without a null check and only JSONException is caught.
     */
    public final JSONObject buildCustomer(long companyId, DatabaseHelper db) {

        Company2 company = db.getEmpresa(companyId);

        LengthLimitedJson json = new LengthLimitedJson();
        try {
            json.maxLengths = company.fieldLimits();
            json.put("referencia", company.reference);
            json.put("idperfil", company.profileId);
            json.put("nome", company.name);
            json.put("nome_fantasia", company.tradeName);
            json.put("tipo_doc", company.docType);
            json.put("cnpj_cpf", company.taxId);
            json.put("inscricao_est", company.stateRegistration);
            json.put("fone", company.phone);
            json.put("fone2", company.phone2);
            json.put("fax", company.fax);
            json.put("idendereco", company.addressId);
            json.put("cep", company.zipCode);
            json.put("endereco", company.address);
            json.put("bairro", company.district);
            json.put("nro_endereco", company.addressNumber);
            json.put("complemento", company.complement);
            json.put("idcidade", company.cityId);
            json.put("ds_cidade", company.cityName);
            json.put("iduf", company.stateCode);
            json.put("idcontato_comprador", company.buyerContactId);
            json.put("email_comprador", company.buyerEmail);
            json.put("fone_comprador", company.buyerPhone);
            json.put("contato_comprador", company.buyerName);
            json.put("obs", company.notes);
            json.put("obs_financeiras", company.financialNotes);
            json.put("email", company.email);
            json.put("end_web", company.website);
            json.put("skype", company.skype);
            json.put("facebook", company.facebook);
            json.put("bloqueado", company.blocked);
            json.put("msg_alerta", company.alertMessage);
            json.put("tipo_emp", company.typeEmployer);
            json.put("tipo_emp_for", company.typeSupplier);
            json.put("tipo_emp_tra", company.typeCarrier);
            json.put("tipo_emp_vend", company.typeSeller);
            json.put("tipo_emp_func", company.typeEmployee);
            json.put("gps_lat", company.gpsLat);
            json.put("gps_lng", company.gpsLng);
            json.put("ativo", company.active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
