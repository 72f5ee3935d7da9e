/*
 * Keeps payment terms in table cond_pagtos in line with the server for the session document's
 * agent, as the sync task with type code 64. Local items are keyed by sync code. Remote nodes come
 * from condpagtos/revs/full, filtered by the agent id (idat) and keyed by idcondpagto. applyRemote
 * finds or creates a PaymentTerm, copies the node's fields into it and saves it with
 * saveCondicaoPagto. markNotSynced deactivates the term instead of deleting it.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.PaymentTerm;
import app.util.AppUtils2;

import java.util.Map;

public class PaymentTermSync extends SyncTask {
    public PaymentTermSync(SyncContext context) {
        this.typeCode = 64;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        return this.context.database.getCodSincMap(context.accounts.session.getDocument(), "cond_pagtos", "idcondpagto_web");
    }

    @Override
    public JsonNode findRemoteNode(SyncItem key) {
        return this.remoteNodes.get(key.key);
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        String url = this.context.accounts.buildUrl("condpagtos")
                .appendPath("revs").appendPath("full")
                .appendQueryParameter("idat", String.valueOf(this.context.accounts.session.getDocument().agentId))
                .build().toString();
        return fetchObjects(url, "idcondpagto");
    }

    @Override
    public String getLabel() {
        return VMApp.getResourceString(R.string.condicoes_de_pagamento);
    }

    @Override
    public void applyRemote(JsonNode node, SyncItem syncItem) {
        // The lookup by cod_sinc runs for every action. For inserts, its result is replaced by a
        // lookup on referencia, so a term already stored with the same sidcondpagto is reused
        // rather than duplicated.
        PaymentTerm item = this.context.database.findCondPagtoByUsuario(context.accounts.session.getDocument(), "cod_sinc", syncItem.key);
        if (syncItem.action == ChangeType.insert) {
            String sidaux = AppUtils2.jsonText(node, "sidcondpagto");
            item = this.context.database.findCondPagtoByUsuario(context.accounts.session.getDocument(), "referencia", sidaux);
            if (item == null) {
                item = new PaymentTerm();
                // A new term takes its id from the document's customerId, and its group and agent
                // ids from the node's idag and idat.
                item.id = this.context.accounts.session.getDocument().customerId;
                item.agentGroupId = node.get("idag").asInt();
                item.agentId = node.get("idat").asInt();
            }
        }
        if (item != null) {
            // Unlike the other fields, the reference is read straight from the node and not
            // through AppUtils2.jsonText.
            item.reference = node.get("sidcondpagto").asText();
            item.description = AppUtils2.jsonText(node, "ds_cond");
            item.days = AppUtils2.jsonText(node, "dias");
            item.type = AppUtils2.jsonText(node, "tipo");
            item.surcharge = AppUtils2.jsonDouble(node, "perc_acresc");
            item.discount = AppUtils2.jsonDouble(node, "perc_desc");
            item.active = AppUtils2.jsonText(node, "ativo");
            item.webId = syncItem.remoteId;
            item.webRevision = syncItem.revision;
            item.syncCode = syncItem.key;
            this.context.database.saveCondicaoPagto(item);
        }
    }

    @Override
    public void markNotSynced(SyncItem key) {
        // A term removed on the server has ativo set to N, matched by its cod_sinc.
        this.context.database.updateAtivoByColumn("cond_pagtos", "cod_sinc", key.key, "N");
    }
}
