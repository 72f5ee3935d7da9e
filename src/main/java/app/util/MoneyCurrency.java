package app.util;

import app.sales.db.RegistryStore;
import app.ui.AppHelpers;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents ISO 4217 currency data.
 */
public class MoneyCurrency {

    static {
        // Resolves the USD and BRL flag drawables; the results are not kept
        resolveFlagResource("USD");
        // These calls run when the class loads, so VMApp.instance must already exist or class
        // initialization fails.
        resolveFlagResource("BRL");
    }

    /** Default fallback currency — US Dollar. */
    public static MoneyCurrency defaultCurrency = new MoneyCurrency("US Dollar", "USD", "$", 100);

    /** The full name of this currency (e.g. "US Dollar"). */
    public String name;

    /** The ISO 4217 code (e.g. "USD", "BRL"). */
    public String isoCode;

    /** The drawable resource ID for the country flag. */
    public int flagResId;

    /** The currency symbol (e.g. "$", "R$"). */
    public String symbol = "";

    /** The smallest fractional unit (e.g. 100 for cents). */
    public int smallestFraction;

    /** Whether this is a cryptocurrency (1 = yes, 0 = no). */
    public int crypto;

    /** Lazy cache for loading currencies by ISO code. */
    public static Map<String, MoneyCurrency> currencyCache;

    /** Caches flag resource IDs by ISO code. */
    public static Map<String, Integer> flagIdCache = new HashMap<>();

    public MoneyCurrency(String name, String isoCode, String symbol, int smallestFraction) {
        this.name             = name;
        this.isoCode          = isoCode;
        this.smallestFraction = smallestFraction;
        this.symbol           = symbol;

        // The constructor resolves the flag directly and does not use flagIdCache.
        this.flagResId = resolveFlagResource(isoCode);
    }

    /**
     * Returns the currency matching the given ISO code, or null if not found.
     */
    public static MoneyCurrency fromIsoCode(String code) {
        // Filled once on the first lookup and never reloaded; a repeated ISO code replaces the
        // earlier entry.
        if (currencyCache == null) {
            currencyCache = new LinkedHashMap<>();
            CurrencyRepository repo = new CurrencyRepository();
            repo.loadAll();
            for (MoneyCurrency currency : repo.currencies) {
                currencyCache.put(currency.isoCode, currency);
            }
        }
        // An unknown code returns null.
        return currencyCache.containsKey(code) ? currencyCache.get(code) : null;
    }

    /**
     * Loads the system default currency from stored preferences.
     */
    public static MoneyCurrency loadSaved() {
        // A missing full name falls back to the localized "sistema" string.
        String fullname = AppUtils.getAppPrefWithDefault("fullname", VMApp.stringOf(R.string.sistema));
        String isoCode = AppUtils.getAppPref("isocode");
        String symbol = AppUtils.getAppPref("local-symbol");

        // Fallbacks of 100 for the smallest fraction and 0 for crypto are passed when the stored
        // value is unusable.
        int smallestFraction = AppUtils.parseIntOr(
                AppUtils.getAppPref("smallest-fraction"),
                100);

        MoneyCurrency currency = new MoneyCurrency(fullname, isoCode, symbol, smallestFraction);
        currency.crypto = AppUtils.parseIntOr(
                AppUtils.getAppPref("cripto"),
                0);

        // When no ISO code was stored, the currency built here is saved as the default.
        if (currency.isoCode.equals("")) {
            savePreferences(currency);
        }
        return currency;
    }

    /**
     * Resolves the drawable resource ID for a country flag given an ISO code.
     * Falls back to the "no flag" placeholder if not found.
     */
    public static int resolveFlagResource(String isoCode) {
        // Looks for a drawable named ic_flag_ plus the lower-case code, e.g. "BRL" becomes
        // ic_flag_brl; getIdentifier returns 0 when there is none.
        int resId = VMApp.instance.getResources().getIdentifier(
                AppHelpers.newBuilderOf("ic_flag_").append(isoCode.toLowerCase()).toString(),
                "drawable",
                VMApp.instance.getPackageName());
        return resId == 0 ? R.drawable.ic_flag_no_flag : resId;
    }

    /**
     * Persists this currency as the default system currency.
     */
    public static void savePreferences(MoneyCurrency currency) {
        AppUtils.putStringPref("isocode", currency.isoCode);
        AppUtils.putStringPref("fullname", currency.name);
        AppUtils.putStringPref("local-symbol", currency.symbol);
        AppUtils.putStringPref("smallest-fraction", String.valueOf(currency.smallestFraction));
        AppUtils.putStringPref("cripto", String.valueOf(currency.crypto));
        // The default is also written to RegistryStore, and the cached category and subcategory
        // are cleared.
        RegistryStore.writeString(RegistryStore.RegistryKey.MOEDA_PADRAO_ISOCODE, currency.isoCode);
        RegistryStore.writeString(RegistryStore.RegistryKey.MOEDA_PADRAO_FULLNAME, currency.name);
        app.sales.db.BudgetCategory.cachedCategory = null;
        app.sales.db.BudgetCategory.cachedSubcategory = null;
    }

    /**
     * Returns the flag resource ID for this currency, caching the result.
     */
    public int getFlagResource() {
        // The cache is shared by all instances and keyed by ISO code; a miss also overwrites
        // flagResId.
        if (!flagIdCache.containsKey(isoCode)) {
            flagResId = resolveFlagResource(isoCode);
            flagIdCache.put(isoCode, flagResId);
        }
        return flagIdCache.get(isoCode);
    }

    @Override
    public String toString() {
        if (name == null || name.isEmpty()) {
            return isoCode;
        } else {
            return name;
        }
    }

    @Override
    public int hashCode() {
        // The hash depends only on isoCode, which must not be null.
        return isoCode.hashCode();
    }
}
