package app.listener;

/**
 * Receives a number typed in a calculator or numeric keypad.
 */
public interface ValueCallback {
    void onValue(double value);
}
