package app.dialogs;

import android.view.View;

public class OwnerClickListener implements View.OnClickListener {
   public final Calculator calculator;

   public OwnerClickListener(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick(View view) {
      // Each press hands the decimal separator to appendDecimal on this calculator.
      Calculator.appendDecimal(this.calculator);
   }
}
