package app.listener;

/**
 * Receives the text typed in a code or text input dialog.
 */
public interface CodeInputCallback {
    void onInput(String value);
}
