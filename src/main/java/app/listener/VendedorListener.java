package app.listener;

/**
 * Implemented by ListaVendedoresActivity and held by LicencaAdapter; nothing is called on it.
 */
public interface VendedorListener {
}
