/*
 * Builds the content URIs of the app's SMS provider and sends change notices for single rows on
 * them. Each table URI is BASE_URI plus one path segment, and notifyChanged appends the row id, so
 * notifyPedidoChanged(7) notifies BASE_URI/pedidos/7. The typed helpers only choose the table URI
 * and pass the id through.
 */
package app.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

import com.lannotro.vendas.VMApp;

/**
 * Content URIs served by com.lannotro.services.ContentProviderSMS, and the change notices its
 * cursors listen to. The provider takes the first path segment as the table name; only
 * pedidosEmpresasUri is a join (pedidos LEFT JOIN empresas). Cursors are registered on the table
 * URI with descendants, so a notice on "<table>/<id>" reaches every list of that table.
 */
public final class ProviderUris {

    /** Authority of ContentProviderSMS, declared in the manifest. */
    public static final String AUTHORITY = "com.lannotro.vendas.global.sms";

    /**
     * Every table URI is built from this, so AUTHORITY must match the provider's manifest entry or
     * no URI here resolves.
     */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri smsUri = table("sms");
    public static final Uri jobsUri = table("jobs");
    public static final Uri pedidosUri = table("pedidos");
    public static final Uri empresasUri = table("empresas");
    public static final Uri produtosUri = table("produtos");
    public static final Uri vendedoresUri = table("vendedores");
    public static final Uri titulosUri = table("titulos");
    /** The pedidos/empresas join read by ContentProviderSMS.query. */
    public static final Uri pedidosEmpresasUri = table("pedidos_empresas");

    private ProviderUris() {
    }

    /**
     * Appends one path segment: table("sms") yields BASE_URI/sms, whose first segment the provider
     * reads as the table name.
     */
    static Uri table(String name) {
        return BASE_URI.buildUpon().appendPath(name).build();
    }

    /** Tells the observers of uri/id that the row changed. Does nothing before the app starts. */
    public static void notifyChanged(Uri uri, long id) {
        // A notice sent while VMApp.instance is still null is dropped and never retried.
        if (VMApp.instance == null) {
            return;
        }
        ContentResolver resolver = VMApp.instance.getApplicationContext().getContentResolver();
        // A null observer excludes no one. The id is appended to whatever uri is given, so passing
        // a URI that already ends in an id gives a path with two ids.
        resolver.notifyChange(ContentUris.withAppendedId(uri, id), null);
    }

    public static void notifyJobChanged(long jobId) {
        notifyChanged(jobsUri, jobId);
    }

    public static void notifyEmpresaChanged(long companyId) {
        notifyChanged(empresasUri, companyId);
    }

    public static void notifyProdutoChanged(long productId) {
        notifyChanged(produtosUri, productId);
    }

    public static void notifyVendedorChanged(long sellerId) {
        notifyChanged(vendedoresUri, sellerId);
    }

    public static void notifyPedidoChanged(long orderId) {
        notifyChanged(pedidosUri, orderId);
    }

    /**
     * pedidosUri and pedidosEmpresasUri are separate paths, so a notice on one does not reach
     * cursors registered only on the other.
     */
    public static void notifyPedidoEmpresaChanged(long orderId) {
        notifyChanged(pedidosEmpresasUri, orderId);
    }
}
