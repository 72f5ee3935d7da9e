// Stand-in for the outside currency-rate hosts read by the dashboard panels (FinanView14TaxasMoedas,
// FinanView13DolarArg, FinanView7DolarBrasil). Part of StandInServer: it answers under /cotacoes/
// from rates kept in memory, which a test seeds (putRate/putTicker/putQuote, or POST /cotacoes).
package com.lannotro.stubs.server;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes (base = the app's rates address, by default &lt;api base&gt;cotacoes):
 * <ul>
 * <li>GET  live?currencies=EUR,BRL → {"success":true,"source":"USD","quotes":{"USDEUR":0.92,...}}
 *      (stored codes only; USD is 1);</li>
 * <li>GET  products/&lt;BTC-USD&gt;/ticker → {"bid":..} or 404 {"message":"NotFound"};</li>
 * <li>GET  ar → page with #precioCompraBna, #precioVentaBna, #precioCompraBlue, #precioVentaBlue;</li>
 * <li>GET  br → page with dollar, euro, peso and the indicators (names of putQuote below);</li>
 * <li>POST (no sub-path) {"rates":{"EUR":0.92},"tickers":{"BTC-USD":65000},"quotes":{"precioCompraBna":"350,50"}}
 *      stores them; DELETE clears them.</li>
 * </ul>
 */
final class RatesEndpoint {

    /** Units of a currency per US dollar, by ISO code. */
    private final Map<String, Double> rates = new LinkedHashMap<>();
    /** Bid prices by product, e.g. "BTC-USD". */
    private final Map<String, Double> tickers = new LinkedHashMap<>();
    /** Texts shown on the two pages, by name. */
    private final Map<String, String> quotes = new LinkedHashMap<>();

    synchronized void putRate(String code, double perUsd) {
        rates.put(code.toUpperCase(Locale.ROOT), perUsd);
    }

    synchronized void putTicker(String product, double bid) {
        tickers.put(product.toUpperCase(Locale.ROOT), bid);
    }

    synchronized void putQuote(String name, String text) {
        quotes.put(name, text);
    }

    synchronized void clear() {
        rates.clear();
        tickers.clear();
        quotes.clear();
    }

    synchronized StandInServer.Res route(StandInServer.Req r) throws JSONException {
        String s1 = r.seg(1);
        if (r.method.equals("DELETE")) {
            clear();
            return StandInServer.Res.json(StandInServer.ok());
        }
        if (r.method.equals("POST") && s1.isEmpty()) {
            return seed(r.json());
        }
        switch (s1) {
            case "live":
                return live(r.q("currencies"));
            case "products":
                return ticker(r.seg(2));
            case "ar":
                return StandInServer.Res.html(argentinaPage());
            case "br":
                return StandInServer.Res.html(brazilPage());
            default:
                return StandInServer.Res.json(404, StandInServer.fail("Cotação não encontrada no servidor local."));
        }
    }

    private StandInServer.Res seed(JSONObject body) throws JSONException {
        JSONObject o = body.optJSONObject("rates");
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            putRate(k, o.getDouble(k));
        }
        o = body.optJSONObject("tickers");
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            putTicker(k, o.getDouble(k));
        }
        o = body.optJSONObject("quotes");
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            putQuote(k, o.getString(k));
        }
        return StandInServer.Res.json(StandInServer.ok());
    }

    private StandInServer.Res live(String currencies) throws JSONException {
        JSONObject q = new JSONObject();
        if (currencies.trim().isEmpty()) {
            for (Map.Entry<String, Double> e : rates.entrySet()) {
                q.put("USD" + e.getKey(), e.getValue().doubleValue());
            }
        } else {
            for (String c : currencies.split(",")) {
                String code = c.trim().toUpperCase(Locale.ROOT);
                Double v = code.equals("USD") && !rates.containsKey(code) ? Double.valueOf(1.0) : rates.get(code);
                if (v != null) {
                    q.put("USD" + code, v.doubleValue());
                }
            }
        }
        return StandInServer.Res.json(new JSONObject().put("success", true).put("source", "USD")
                .put("timestamp", System.currentTimeMillis() / 1000L).put("quotes", q));
    }

    private StandInServer.Res ticker(String product) throws JSONException {
        Double bid = tickers.get(product.toUpperCase(Locale.ROOT));
        if (bid == null) {
            return StandInServer.Res.json(404, new JSONObject().put("message", "NotFound"));
        }
        return StandInServer.Res.json(new JSONObject().put("bid", String.valueOf(bid.doubleValue()))
                .put("time", StandInServer.isoNow()));
    }

    private String text(String name) {
        String v = quotes.get(name);
        return v == null ? "" : esc(v);
    }

    /** An element with an id, left out while its quote is not stored (the panel then shows 0.0). */
    private String idSpan(String id) {
        return quotes.containsKey(id) ? "<p><span id=\"" + id + "\">" + text(id) + "</span></p>" : "";
    }

    private String argentinaPage() {
        return StandInServer.page("Cotizaciones",
                "<div class=\"bna\">" + idSpan("precioCompraBna") + idSpan("precioVentaBna") + "</div>"
                        + "<div class=\"blue\">" + idSpan("precioCompraBlue") + idSpan("precioVentaBlue") + "</div>");
    }

    /** One currency box: value link and a variation link marked up or down by its sign. */
    private String currencyBox(String label, String value, String var) {
        StringBuilder sb = new StringBuilder("<div><div class=\"hidden-xs\"><h3>").append(label);
        if (quotes.containsKey(value)) {
            sb.append("<a class=\"subtituloGrafico subtituloGraficoValor\">").append(text(value)).append("</a>");
        }
        if (quotes.containsKey(var)) {
            sb.append("<a class=\"subtituloGrafico alignDireita ").append(quotes.get(var).trim().startsWith("-") ? "valoresDown" : "valoresUp")
                    .append("\">").append(text(var)).append("</a>");
        }
        return sb.append("</h3></div></div>").toString();
    }

    private String indicatorRow(String label, String value, String date) {
        return "<tr><td>" + label + "</td><td class=\"up\">" + text(value) + "</td><td><span>" + text(date) + "</span></td></tr>";
    }

    private String brazilPage() {
        String pesoVar = quotes.containsKey("pesosArVar")
                ? "<td class=\"" + (quotes.get("pesosArVar").trim().startsWith("-") ? "down" : "up") + "\"><a>" + text("pesosArVar") + "</a></td>"
                : "<td></td>";
        String pesoValue = quotes.containsKey("pesoAr") ? "<a>" + text("pesoAr") + "</a>" : "";
        return StandInServer.page("Cotações",
                "<section class=\"currency-exchange\"><div class=\"container\"><div>"
                        + currencyBox("Dólar comercial", "dolarComercial", "dolarComercialVar")
                        + currencyBox("Euro", "euro", "euroVar")
                        + "<div><table><tbody>"
                        + "<tr><td>Moeda</td><td></td><td>Valor</td><td>Variação</td></tr>"
                        + "<tr><td>Dólar turismo</td><td></td><td></td><td></td></tr>"
                        + "<tr><td>Peso argentino</td><td></td><td>" + pesoValue + "</td>" + pesoVar + "</tr>"
                        + "</tbody></table></div>"
                        + "</div></div></section>"
                        + "<section class=\"financial-indicators\"><div class=\"container\"><div class=\"row\">"
                        + "<div class=\"col-lg-6 col-md-6 col-sm-12 col-xs-12 accordion open\"><table><tbody>"
                        + indicatorRow("Salário mínimo", "salarioMin", "salarioMinData")
                        + indicatorRow("TR", "tr", "trData")
                        + indicatorRow("CDI", "cdi", "cdiData")
                        + indicatorRow("SELIC", "selic", "selicData")
                        + "</tbody></table></div></div></div></section>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
