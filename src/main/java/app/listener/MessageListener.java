/*
 * Callback that receives a single text message string.
 */
package app.listener;

public interface MessageListener {
    void onMessage(String message);
}
