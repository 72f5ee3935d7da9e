/*
 * Data for one tip card. The first constructor keeps repeat true, and the second sets it
 * explicitly.
 */
package com.lannotro.vendas.finan;

/**
 * One tip card of FinanView25Dicas: its type (the card click listener opens the screen that
 * belongs to it; type 0 also animates the title), icon, stripe colour, title and text.
 */
public class DicaItem {
    public int type;
    public int iconRes;
    public int color;
    public String title;
    public String description;
    /** Whether the card is still shown once the user has seen it (true unless the caller says otherwise). */
    public boolean repeat = true;

    public DicaItem(int type, int iconRes, int color, String title, String description) {
        this.type = type;
        this.iconRes = iconRes;
        this.color = color;
        this.title = title;
        this.description = description;
    }

    /**
     * Same as the five-argument form, then sets repeat to the given value, for example false for a
     * card that should not come back.
     */
    public DicaItem(int type, int iconRes, int color, String title, String description, boolean repeat) {
        this(type, iconRes, color, title, description);
        this.repeat = repeat;
    }
}
