/*
 * Receives the color chosen in the dialog that ColorPickerListener opens, paints that listener's
 * button with it and stores it in the profile's recordStatus; cancelling changes nothing.
 */
package com.lannotro.vendas.drawer;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ColorChangeCallback implements ColorPicker.OnChooseColorListener {

    public final ColorPickerListener picker;

    public ColorChangeCallback(ColorPickerListener picker) {
        this.picker = picker;
    }

    @Override
    public void onChooseColor(int id2, int color) {
        this.picker.button.setBackgroundColor(color);
        this.picker.perfil.recordStatus = color;
    }

    @Override
    public void onCancel() {

    }
}
