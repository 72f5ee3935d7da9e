/*
 * Callback that receives the edited cc, bcc, subject, body and signature strings together.
 */
package app.listener;

public interface EmailFieldsListener {
    void onFieldsChanged(String cc, String bcc, String subject, String body, String signature);
}
