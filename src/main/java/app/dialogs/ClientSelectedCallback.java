/*
 * Handles the company picked in a search by writing it onto the owning listener's button: the
 * formatted name as text and the Company2 itself as tag.
 */
package app.dialogs;

import com.lannotro.vendas.global.R;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class ClientSelectedCallback implements ClientSelectListener {

    public final ClientPickClickListener owner;

    public ClientSelectedCallback(ClientPickClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClientSelected(Company2 col) {
        // A null pick is ignored, so the button keeps its text and tag.
        if (col == null)
            return;
        owner.button.setText(String.format(owner.activity.getString(R.string.empresa_s), col.name));
        owner.button.setTag(col);
    }

}
