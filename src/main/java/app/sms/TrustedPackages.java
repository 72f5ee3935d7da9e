/*
 * Holds the package names in a mutable ArrayList, so code holding it can add or remove entries at
 * run time. The entries are lower-case, so an exact lookup needs a lower-case name.
 */
package app.sms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Apps whose notifications VMNotificationService imports as payment notices (lower-case package
 * names): WhatsApp (only receipt/contact messages), the Nubank app and this app itself.
 */
public final class TrustedPackages {

    public static final List<String> packages = new ArrayList<>(Arrays.asList(
            "com.whatsapp",
            "com.nu.production",
            "com.lannotro.vendas"));

    private TrustedPackages() {
    }
}
