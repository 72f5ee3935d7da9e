/*
 * Holds what one rates refresh fills and reads. That covers text fields for the Argentine dollar
 * quotes, the host addresses and key as char arrays, a cache and a list of ServiceCharge quotes,
 * and the crypto codes. ratesBase builds the host address from a System property or the API base,
 * and address joins a path to it. Parser turns locale-formatted text into a double.
 */
package app.dialogs;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.net.ConnectionConfig;
import app.sales.db.ServiceCharge;
import app.sms.ApiClient;

/**
 * Quotes read by the currency panels in one refresh: the Argentine dollar rates as the page shows
 * them (FinanView13DolarArg) and the currency list with its cache (FinanView14TaxasMoedas).
 * The addresses of the rate hosts are a setting: the System property "vendas.rates.base", else
 * "cotacoes" under the web API base address (a server on this machine by default).
 */
public class CotacaoData {

    /** System property holding the base address of the rate hosts. */
    public static final String RATES_BASE_PROPERTY = "vendas.rates.base";
    /** System property holding the key sent to the rates host (empty by default). */
    public static final String RATES_KEY_PROPERTY = "vendas.rates.key";

    // Argentine dollar, as read from the page (text), and sell minus buy.
    public String bnaBuy = "";
    public String bnaSell = "";
    public String blueBuy = "";
    public String blueSell = "";
    public String bnaDiff = "";
    public String blueDiff = "";

    /** The rates host (path "live" is appended) and the crypto ticker host ("products/..."). */
    public char[] ratesUrl = ratesBase().toCharArray();
    /**
     * Both hosts start from the same base address.
     */
    public char[] tickerUrl = ratesBase().toCharArray();
    /** Name and value of the key query parameter of the rates host. */
    public char[] keyParam = "access_key".toCharArray();
    /**
     * Empty when the property is not set.
     */
    public char[] keyValue = ConnectionConfig.property(RATES_KEY_PROPERTY, "").toCharArray();

    /** Saved quotes by ISO code, updated in place by the refresh. */
    public Map<String, ServiceCharge> rateCache = new LinkedHashMap<>();
    /** The quotes shown after the refresh. */
    public List<ServiceCharge> rates = new ArrayList<>();
    /** Crypto currencies, priced by the ticker host instead of the rates host. */
    public String[] cryptoCodes = {"BTC", "ETH", "LTC"};

    /** The base address of the rate hosts, without a trailing slash. */
    public static String ratesBase() {
        String base = ConnectionConfig.property(RATES_BASE_PROPERTY, null);
        if (base == null) {
            // No slash is added before "cotacoes", so the API base address must already end with
            // one.
            base = ApiClient.baseAddress() + "cotacoes";
        }
        // Every trailing slash is removed, so a base ending in "//" still gives address("ar") a
        // single slash before "ar".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** The address of a page under the rate hosts, e.g. address("ar"). */
    public static String address(String path) {
        return ratesBase() + "/" + path;
    }

    /** Reads numbers written in a given locale. */
    public static class Parser {
        /** The number in text written in locale (e.g. "1.234,50" in Italian gives 1234.5); 0 on bad input. */
        public static double parse(String text, Locale locale) {
            if (text == null || text.trim().isEmpty()) {
                return 0;
            }
            ParsePosition pos = new ParsePosition(0);
            // With a ParsePosition, parse returns null instead of throwing on unreadable text, and
            // it stops at the first character it cannot use. In Locale.US, "12.5abc" gives 12.5
            // and "abc" gives 0.
            Number n = NumberFormat.getInstance(locale).parse(text.trim(), pos);
            return n == null ? 0 : n.doubleValue();
        }
    }
}
