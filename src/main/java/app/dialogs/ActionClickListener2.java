/*
 * Forwards every click to NumpadDialog.appendDigit with the fixed digit 3, for the dialog given at
 * construction.
 */
package app.dialogs;

import android.view.View;

public class ActionClickListener2 implements View.OnClickListener {
   public final NumpadDialog dialog;

   public ActionClickListener2(NumpadDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      NumpadDialog.appendDigit(this.dialog, 3);
   }
}
