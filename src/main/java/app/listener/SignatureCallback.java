package app.listener;

/**
 * Receives a signature drawn in SignatureDialog, as Base64 PNG text.
 */
public interface SignatureCallback {
    void onSignature(String base64);
}
