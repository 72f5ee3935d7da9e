/*
 * Builds the list of selectable currencies. It converts each platform currency that has defined
 * decimal digits into a MoneyCurrency, adds Bitcoin, sorts everything by name ignoring case, and
 * replaces the currencies field with the result.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * The currencies the user can pick for quotes and as the system currency: every ISO 4217
 * currency the platform knows (names and symbols in Brazilian Portuguese, smallest fraction from
 * the currency's decimal digits), plus Bitcoin as the one crypto currency, sorted by name.
 */
public class CurrencyRepository {

    /**
     * Locale used for the display names and symbols.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");

    /**
     * Empty until load or loadAll runs. Each run assigns a new list rather than changing this one.
     */
    public List<MoneyCurrency> currencies = new ArrayList<>();

    /** Fills {@link #currencies}; same list as {@link #loadAll()}. */
    public void load() {
        loadAll();
    }

    public void loadAll() {
        List<MoneyCurrency> list = new ArrayList<>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            int digits = currency.getDefaultFractionDigits();
            // Funds, metals and testing codes (XAU, XTS, …) have no decimal digits defined.
            if (digits < 0) {
                continue;
            }
            // The fraction is 10 to the power of the decimal digits. Two digits give 100, three
            // give 1000, and zero digits give 1.
            int fraction = 1;
            for (int i = 0; i < digits; i++) {
                fraction *= 10;
            }
            list.add(new MoneyCurrency(AppUtils.capitalize(currency.getDisplayName(PT_BR)), currency.getCurrencyCode(),
                    currency.getSymbol(PT_BR), fraction));
        }
        // Bitcoin gets 100000000 as its fraction, which is 10 to the power of 8.
        MoneyCurrency bitcoin = new MoneyCurrency("Bitcoin", "BTC", "\u20bf", 100000000);
        bitcoin.crypto = 1;
        list.add(bitcoin);
        // Because the comparison ignores case, "euro" and "Euro" sort together. Collections.sort
        // is stable, so entries with equal names keep the order in which they were added.
        Collections.sort(list, new Comparator<MoneyCurrency>() {
            @Override
            public int compare(MoneyCurrency a, MoneyCurrency b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        currencies = list;
    }
}
