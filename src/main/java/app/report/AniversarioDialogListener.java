/*
 * Dialog button listener that sets the done flag on the calendar update task it was given,
 * whichever button is pressed; the activity passed to the constructor is not kept.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;

public class AniversarioDialogListener implements DialogInterface.OnClickListener {
    public final HomeLstAniversariosActivity.UpdateCalendarTask estado;

    public AniversarioDialogListener(@SuppressWarnings("unused") HomeLstAniversariosActivity aThis,
                                     HomeLstAniversariosActivity.UpdateCalendarTask estado) {
        this.estado = estado;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        estado.done = true;

    }
}
