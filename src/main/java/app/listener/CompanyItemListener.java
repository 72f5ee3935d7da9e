package app.listener;

import android.view.View;

/**
 * Row actions of the client lists (edit, call, map, history).
 */
public interface CompanyItemListener {
    void onEditClick(int position);

    void onCallClick(int position);

    void onGpsClick(int position);

    void onHistoryClick(View view, int position);

    /** EmpresaCursorAdapter raises the same actions under these names. */
    default void onEdit(int position) {
        onEditClick(position);
    }

    default void onCall(int position) {
        onCallClick(position);
    }

    default void onGps(int position) {
        onGpsClick(position);
    }

    default void onHistory(View view, int position) {
        onHistoryClick(view, position);
    }
}
