package app.net;

/**
 * Connection settings shared by the web clients (app.sms.ApiClient, app.mail.MailSender).
 * Addresses are settings, never fixed hosts: by default they point at the local stand-in server
 * on this machine.
 */
public final class ConnectionConfig {

    /** Name of the System property holding the web API base address. */
    public static final String BASE_PROPERTY = "vendas.api.base";

    /** Name of the System property holding the mail API base address (defaults to the web API). */
    public static final String MAIL_BASE_PROPERTY = "vendas.mail.base";

    /** Name of the System property holding the mail API key. */
    public static final String MAIL_KEY_PROPERTY = "vendas.mail.key";

    /** Name of the System property holding the web API key. */
    public static final String API_KEY_PROPERTY = "vendas.api.key";

    /**
     * Name of the System property holding the base address of the boleto gateways (PagSeguro,
     * Asaas, Boleto Fácil); by default "boletos" under the web API base (the local stand-in).
     */
    public static final String BOLETO_BASE_PROPERTY = "vendas.boleto.base";

    /** The stand-in server's address on this machine. */
    public static final String DEFAULT_BASE = "http://127.0.0.1:8765/";

    /** The setting the web API base address is read from. */
    public static String setting = BASE_PROPERTY;

    public static int connectTimeoutMs = 15000;
    public static int readTimeoutMs = 30000;

    private ConnectionConfig() {
    }

    /** The value of a System property, or def when it is unset or blank. */
    public static String property(String name, String def) {
        try {
            String v = System.getProperty(name);
            return v == null || v.trim().isEmpty() ? def : v.trim();
        } catch (SecurityException e) {
            return def;
        }
    }

    /** The boleto gateways' base address, without a trailing slash. */
    public static String boletoBase() {
        String base = configuredBase();
        String boletos = property(BOLETO_BASE_PROPERTY, (base.endsWith("/") ? base : base + "/") + "boletos");
        return boletos.endsWith("/") ? boletos.substring(0, boletos.length() - 1) : boletos;
    }

    /** The web API base address from the System property, else the local default. */
    public static String configuredBase() {
        return property(setting, DEFAULT_BASE);
    }
}
