/*
 * Dialog button listener that, on any button press, passes the item given at construction to the
 * owning ProductSearchDialog's insertItem and then dismisses the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.sales.db.OrderItem3;

public class ConfirmClickListener3 implements DialogInterface.OnClickListener {

  public final ProductSearchDialog owner;
  public final OrderItem3 item;

  public ConfirmClickListener3(ProductSearchDialog owner, OrderItem3 item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    owner.insertItem(item);
    dialog.dismiss();
  }
}
