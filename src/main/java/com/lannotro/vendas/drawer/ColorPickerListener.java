/*
 * Opens a color picker dialog when the profile color button is clicked; ColorChangeCallback then
 * writes the chosen color back through this listener's button and perfil fields.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lannotro.vendas.global.R;

import app.sales.db.SyncRecord;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ColorPickerListener implements View.OnClickListener {

    public final Activity activity;
    public final Button button;
    public final SyncRecord perfil;

    public ColorPickerListener(PerfisFinanActivity perfisFinanActivity, Activity activity, Button colorButton, SyncRecord perfil) {
        this.activity = activity;
        this.button = colorButton;
        this.perfil = perfil;
    }

    @Override
    public void onClick(final View view) {

        final ColorPicker pickerDialog = new ColorPicker(this.activity);
        pickerDialog.setTitle(this.activity.getString(R.string.selecionar));

        pickerDialog.setOnChooseColorListener(new ColorChangeCallback(this));

        // The dialog starts with the color already held in recordStatus preselected, so reopening
        // it shows the last choice.
        pickerDialog.setDefaultColorButton(this.perfil.recordStatus);
        pickerDialog.setColumns(5);
        pickerDialog.show();
    }
}
