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
}
