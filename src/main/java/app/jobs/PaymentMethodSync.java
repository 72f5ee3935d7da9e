/*
 * Synchronises the current document's payment methods (the formas_cobrancas table). Local keys
 * come from getCodSincMap on idcobranca_web, and remote items come from one full listing filtered
 * by agent id. applyRemote writes each remote record, and markNotSynced sets ativo to "N" instead
 * of deleting.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.PaymentMethod;
import app.util.AppUtils2;

import java.util.Map;

public class PaymentMethodSync extends SyncTask {
    public PaymentMethodSync(SyncContext context) {
        this.typeCode = 32;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        return this.context.database.getCodSincMap(this.context.accounts.session.getDocument(), "formas_cobrancas", "idcobranca_web");
    }

    @Override
    public JsonNode findRemoteNode(SyncItem localCopy) {
        return remoteNodes.get(localCopy.key);
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        // The whole list comes from a single "full" request with no paging, unlike the page loop
        // in ClientSync.
        String url = this.context.accounts.buildUrl("formacobrancas").appendPath("revs").appendPath("full")
                .appendQueryParameter("idat", String.valueOf(this.context.accounts.session.getDocument().agentId)).build().toString();
        return fetchObjects(url, "idcobranca");
    }

    @Override
    public String getLabel() {
        return VMApp.getResString(R.string.formas_de_cobranca);
    }

    @Override
    public void applyRemote(JsonNode jsonNode, SyncItem syncItem) {
        PaymentMethod paymentMethod = this.context.database.findPaymentForm(this.context.accounts.session.getDocument(), "cod_sinc", syncItem.key);
        // On insert, the cod_sinc lookup is discarded. A method whose referencia equals
        // sidcobranca is reused; otherwise a new one owned by the document's customerId is
        // created.
        if (syncItem.action == ChangeType.insert) {
            paymentMethod = this.context.database.findPaymentForm(this.context.accounts.session.getDocument(), "referencia",
                    AppUtils2.jsonText(jsonNode, "sidcobranca"));
            if (paymentMethod == null) {
                paymentMethod = new PaymentMethod();
                paymentMethod.userId = this.context.accounts.session.getDocument().customerId;
            }
        }
        // An update or other non-insert action with no local match on cod_sinc is skipped.
        if (paymentMethod == null)
            return;

        paymentMethod.reference = AppUtils2.jsonText(jsonNode, "sidcobranca");
        paymentMethod.description = AppUtils2.jsonText(jsonNode, "ds_cob");
        paymentMethod.active = AppUtils2.jsonText(jsonNode, "ativo");
        // The sync metadata (remote id, revision and key) is stored in dueDays, notes and
        // extraCode.
        paymentMethod.dueDays = syncItem.remoteId;
        paymentMethod.notes = syncItem.revision;
        paymentMethod.extraCode = syncItem.key;
        this.context.database.saveFormaCobranca(paymentMethod);
    }

    @Override
    public void markNotSynced(SyncItem syncItem) {
        this.context.database.updateAtivoByColumn("formas_cobrancas", "cod_sinc", syncItem.key, "N");
    }
}
