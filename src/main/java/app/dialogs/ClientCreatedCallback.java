/*
 * Receives the newly registered client, writes its name into the event dialog's client button and
 * keeps the Company2 in the button's tag.
 */
package app.dialogs;

import app.listener.OrderSendListener;
import app.sales.db.CnpjResult;
import app.sales.db.Company2;

import com.lannotro.vendas.global.R;

/**
 * Receives the client just registered from the agenda's event dialog and makes it the event's
 * client: the button shows its name and keeps the Company2 in its tag, as ClientSelectedCallback
 * does for a picked client.
 */
public class ClientCreatedCallback implements OrderSendListener {

    public final EventDialogs.AddEventDialog owner;

    public ClientCreatedCallback(EventDialogs.AddEventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSendRequested(Company2 company, CnpjResult cnpj) {
        // Nothing saved, nothing to show.
        if (company == null || owner.clientButton == null)
            return;
        // The name goes into the empresa_s format string of the dialog's activity.
        owner.clientButton.setText(String.format(owner.activity.getString(R.string.empresa_s), company.name));
        owner.clientButton.setTag(company);
    }
}
