package app.listener;

import java.util.List;

/**
 * Handed by DoctoActivity to DocumentProductDialog; the dialog hands it the items the user applies.
 */
public interface ActivityBridge {
    void onItemsAdded(List items);
}
