package com.lannotro.vendas.drawer;

import p.a.a.b;

public class ColorChangeCallback implements b.c {

    public final ColorPickerListener picker;

    public ColorChangeCallback(ColorPickerListener picker) {
        this.picker = picker;
    }

    /**
     * Shows the picked colour and stores it in the profile. It stays unsaved until the dialog is
     * confirmed.
     */
    @Override
    public void a(int id2, int color) {
        this.picker.button.setBackgroundColor(color);
        this.picker.perfil.recordStatus = color;
    }

    @Override
    public void b() {

    }
}
