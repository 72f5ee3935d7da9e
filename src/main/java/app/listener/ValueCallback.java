package app.listener;

/**
 * Receives a number typed in a calculator or numeric keypad.
 */
public interface ValueCallback {
    void onValue(double value);

    /** NumpadDialog reports under this name. */
    default void accept(double value) {
        onValue(value);
    }
}
