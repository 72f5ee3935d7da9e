/*
 * Stores each message it receives in the modelo_msg_aniversario preference.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;

import app.listener.MessageListener;

public class BirthdayMessageSaver implements MessageListener {
  public BirthdayMessageSaver(HomeLstAniversariosActivity dlg) {
  }

  @Override public void onMessage(String message) {
    app.sales.db.Prefs.putString("modelo_msg_aniversario", message);
  }
}
