/*
 * Reports an "Estoque" progress step, fetches stock revisions with a GET built from the session,
 * and turns each entry of the "revs" array into an Item. Each item is then matched to a local
 * product by sid and queued in pendingUpdates when it differs. The session is taken by casting
 * this object to DerivedHolder, so an instance of any other type fails with a ClassCastException.
 */
package app.dialogs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.sales.db.Item;
import app.sales.db.Product;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Fetches the stock revisions from the server and collects the products
// whose local revision (and, in strict mode, stock) differs.
//
public abstract class StockSyncTask {

    public SyncRequest session;
    public boolean strictMode = false;
    /**
     * Keyed by sid, so a repeated sid keeps its last item; entries are never removed here and
     * accumulate across calls.
     */
    public final Map<String, Item> pendingUpdates = new HashMap<String, Item>();

    public void syncStock() throws Exception {
        SyncRequest session = ((DerivedHolder) this).session;
        String text = "Estoque";
        String[] progressMessages = {text};
        ProgressListener syncListener = session.progress;

        if (syncListener != null) {
            syncListener.onProgress (progressMessages);
        }

        ArrayList pendingRows = (ArrayList)session.database.getPedidosPendentes ();
        pendingRows.size ();

        // Yields baseUrl/produtos_estoque_revs/<revKey>?uid=<uid>&token=<token>.
        String url = String.format ("%s/%s?uid=%s&token=%s",
                                    session.baseUrl,
                                    AppHelpers.newBuilderOf ("produtos_estoque_revs/").append (session.revKey).toString (),
                                    session.uid,
                                    session.token);

        String response = session.api.get (url);
        ArrayList<Item> items = new ArrayList<Item>();
        ObjectMapper mapper = new ObjectMapper ();
        JsonNode tree = mapper.readTree (response);

        boolean hasError = tree.get ("error").asBoolean ();
        tree.get ("msg").asText ();

        final JsonNode rev = tree.get ("revs");

        for (JsonNode s : rev) {
            Item item = new Item ();
            item.code = s.get ("sid").asText ();
            item.unit = s.get ("_revest").asText ();
            item.amount = s.path ("estoque_real").asDouble (0);
            items.add (item);
        }

        // The error flag is read first but only acted on after the revs loop, so the response must
        // still parse and iterate before the error is raised.
        if (hasError)
            throw new Exception ("Não foi possivel verificar os dados.");

        for (Item item : items) {
            Product product = session.database.findProdutoBySid (item.code);

            if (product != null) {
                // Local values go to name (product notes, the revision) and price (realStock); the
                // server values sit in unit (revision) and amount (stock).
                item.name = product.notes;
                item.price = product.realStock;
            }

            item.payload = product;

            if (product != null) {
                // Strict mode also compares stock exactly: local revision "5" with stock 10.0
                // against server "5" with 8.0 is queued here, but not in the default mode, which
                // compares revisions only.
                if (strictMode) {
                    if (item.name.equals (item.unit) && item.amount == item.price)
                        ;
                    else
                        pendingUpdates.put (item.code, item);
                }
                else {
                    if (!item.name.equals (item.unit))
                        pendingUpdates.put (item.code, item);
                }
            }
        }
    }
}
