/*
 * Backspace for the calculator display: it removes the last character and shows "0" once the text
 * would be empty, so "7" becomes "0".
 */
package app.dialogs;

import android.view.View;

public class TecladoBackspaceListener implements View.OnClickListener {
    public final Calculator target;

    public TecladoBackspaceListener(Calculator target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while replaceOnInput is set, because the next key replaces the display
        // anyway.
        if (!target.replaceOnInput) {
            String texto = target.display.getText().toString();
            if (texto.length() > 0) {
                texto = texto.substring(0, texto.length() - 1);
                if (texto.equals("")) texto = "0";
                target.display.setText(texto);
            }
        }
    }

}
