package app.listener;

/**
 * Handed to EmpresaMovAdapter by AcessoRapidoDialog; the adapter keeps it and calls nothing on it.
 */
public interface AdapterCallback {
}
