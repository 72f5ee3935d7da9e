/*
 * Keeps one custom field's current value in step with text reported through MessageListener, and
 * redraws the owning dialog's list after every change.
 */
package app.dialogs;

import app.listener.MessageListener;
import app.sales.db.CustomField;

public class FieldTextWatcher implements MessageListener {
  public final CustomField entry;
  public final CamposAdicionaisDialog owner;

  public FieldTextWatcher(CamposAdicionaisDialog owner, CustomField entry) {
    this.owner = owner;
    this.entry = entry;
  }

  @Override
  public void onMessage(String message) {
    this.entry.currentValue = message;
    this.owner.listView.invalidateViews();
  }
}
