package app.listener;

/**
 * Receives the subject and body typed in EmailInfoDialog.
 */
public interface ItemMarker {
    void onItemMark(String subject, String body);
}
