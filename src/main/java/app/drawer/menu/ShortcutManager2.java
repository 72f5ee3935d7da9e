/*
 * Keeps the chosen shortcuts in an insertion-ordered map from item key to item; changes stay in
 * memory until persist() saves the keys as one semicolon-joined preference string. restore()
 * rebuilds the map from that string through the owner's lookups, and sortedItems() returns a copy
 * in drawer order.
 */
package app.drawer.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannotro.vendas.VMApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home-screen shortcuts picked from the drawer ("acesso rápido"), keyed by item key in the
 * order they were added. Edits stay in memory until persist() writes the keys to the
 * preferences; restore() reads them back and resolves them against the owner's items.
 */
public class ShortcutManager2 {

    public static final String PREFS_NAME = "atalhos";
    public static final String PREF_KEYS = "atalhos_selecionados";
    public static final String SEPARATOR = ";";

    public final DrawerMenu owner;
    /** Selected items by key, in insertion order. */
    public final Map<String, ShortcutItem> shortcuts = new LinkedHashMap<>();
    /** Same map as {@link #shortcuts} (both names are used by the screens). */
    public final Map<String, ShortcutItem> entries = shortcuts;

    public ShortcutManager2(DrawerMenu owner) {
        this.owner = owner;
    }

    public boolean contains(String key) {
        // A null key answers false instead of being looked up.
        return key != null && shortcuts.containsKey(key);
    }

    public boolean isSelected(String key) {
        return contains(key);
    }

    public void add(ShortcutItem item) {
        if (item == null || item.key == null) {
            return;
        }
        // Adding an existing key replaces its item but keeps its original position in the order.
        shortcuts.put(item.key, item);
    }

    /** Selected items in the order they were added. */
    public List<ShortcutItem> getItems() {
        // Returns a copy, so callers may sort or change it without touching the selection.
        return new ArrayList<>(shortcuts.values());
    }

    /** Selected items in drawer order: by section, then by position inside the section. */
    public List<ShortcutItem> sortedItems() {
        List<ShortcutItem> items = getItems();
        Collections.sort(items, new Comparator<ShortcutItem>() {
            @Override
            public int compare(ShortcutItem a, ShortcutItem b) {
                // Items without a badge sort after all sectioned ones; for example, indexes 2,
                // none and 0 come out as 0, 2, none.
                int sa = a.badge == null ? Integer.MAX_VALUE : a.badge.index;
                int sb = b.badge == null ? Integer.MAX_VALUE : b.badge.index;
                if (sa != sb) {
                    return sa < sb ? -1 : 1;
                }
                // Within a section, lower order comes first; equal orders keep their added order
                // because the sort is stable.
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        return items;
    }

    public SharedPreferences getPreferences() {
        return VMApp.instance.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Writes the selected keys, in order. */
    public void persist() {
        // apply() saves in the background; an empty selection stores "", which restore() reads as
        // no shortcuts.
        getPreferences().edit()
                .putString(PREF_KEYS, TextUtils.join(SEPARATOR, shortcuts.keySet()))
                .apply();
    }

    /**
     * Replaces the selection with the saved keys. Keys are resolved against the drawer sections
     * first and then the quick entries (income/expense); keys that match no item are dropped.
     */
    public void restore() {
        // The map is cleared even when nothing is saved, so restore() always ends with only the
        // saved keys that can be resolved.
        shortcuts.clear();
        String saved = getPreferences().getString(PREF_KEYS, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        // The highlighted items are fetched once, and only when a key is not found in the
        // sections.
        List<ShortcutItem> quickItems = null;
        for (String key : saved.split(SEPARATOR)) {
            // split can leave empty pieces; for example, "a;;b" gives a, "", b, and the empty one
            // is skipped.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            ShortcutItem item = owner.findItem(key);
            if (item == null) {
                if (quickItems == null) {
                    quickItems = owner.getHighlightedItems();
                }
                for (ShortcutItem quick : quickItems) {
                    if (key.equals(quick.key)) {
                        item = quick;
                        break;
                    }
                }
            }
            if (item != null) {
                shortcuts.put(key, item);
            }
        }
    }
}
