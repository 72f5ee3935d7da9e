/*
 * Takes a payment result passed to onRecord, copies it into the fragment's calculo object and asks
 * the fragment to redraw its totals.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstTitulosBaixasFragment2;

import app.listener.RecordCallback;
import app.sales.db.PaymentCalculator;

public class BaixaTituloListener implements RecordCallback {
   public final HomeLstTitulosBaixasFragment2 fragment;

   public BaixaTituloListener(HomeLstTitulosBaixasFragment2 fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onRecord(PaymentCalculator calculator) {
      try {
         // The copy comes first so updateTotals reads the new values; any failure is only printed.
         this.fragment.calculo.copyFrom(calculator);
         this.fragment.updateTotals();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
