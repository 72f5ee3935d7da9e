/*
 * Covers the seller register opened from the drawer. A seller is added through the menu's dialog
 * with a code and a name, renamed from the row's edit button, and deleted from the row's delete
 * button once the dialog's checkbox is ticked; each step is checked against the vendedores table.
 * Other cases pick sellers in the drawer header and read the current seller back, refuse an empty
 * name, and expect a prompt for a seller once the user carries an agent id. find walks the delete
 * dialog's view tree, because its checkbox and button are located by type and text.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;

/** The seller register: its list from the drawer, its edit dialog and its checked delete. */
@RunWith(RobolectricTestRunner.class)
public class SellersTest {

    private static HomeLstVendedoresActivity openList() {
        Class<HomeLstVendedoresActivity> type = HomeLstVendedoresActivity.class;
        // Each call starts the app afresh before opening the list.
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    private static void add(HomeLstVendedoresActivity list, String code, String name) {
        // Both fields are filled in the latest dialog, the one this menu tap shows, and then its
        // positive button is pressed.
        menu(list, R.id.action_add);
        type(dialog(), R.id.txt_referencia, code);
        type(dialog(), R.id.txt_nome, name);
        ok();
    }

    @Test
    public void sellerIsAddedEditedAndRemoved() {
        HomeLstVendedoresActivity list = openList();
        int before = count("vendedores");
        add(list, "V7", "Ana Souza");
        assertEquals(1, count("vendedores where referencia=? and nome=?", "V7", "Ana Souza"));

        // The list reloads after the save, so the test waits for one more row before searching it.
        waitFor(() -> list.listView.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_dsmarca, "Ana Souza");
        tapInRow(list.listView, row, R.id.btn_edit);
        type(dialog(), R.id.txt_nome, "Ana Souza Lima");
        ok();
        assertEquals(1, count("vendedores where referencia=? and nome=?", "V7", "Ana Souza Lima"));

        // hasRow turns rowWith's failure into false, so the wait keeps polling while the old name
        // is still shown.
        waitFor(() -> hasRow(list, "Ana Souza Lima"));
        tapInRow(list.listView, rowWith(list.listView, R.id.txt_dsmarca, "Ana Souza Lima"), R.id.btn_delete);
        // The decor view holds the dialog's whole view tree and serves as the root for find.
        View content = dialog().getWindow().getDecorView();
        // The first checkbox in the dialog, whatever its text, must be ticked before the delete
        // button is pressed.
        find(content, CheckBox.class, null).performClick();
        find(content, Button.class, "Excluir").performClick();
        idle();
        assertEquals(before, count("vendedores"));
    }

    /** The drawer header's seller: each pick becomes the current seller, also after an earlier pick. */
    @Test
    public void theSellerPickedInTheDrawerHeaderBecomesCurrent() {
        MainActivity main = AppStart.start();
        HomeLstVendedoresActivity list = AppStart.open(HomeLstVendedoresActivity.class,
                AppStart.tapDrawerEntry(main, HomeLstVendedoresActivity.class.getSimpleName()));
        add(list, "V1", "Ana Souza");
        add(list, "V2", "Bruno Lima");
        // Picks one seller and then the other, so the second pass checks that a new pick replaces
        // an earlier one.
        for (String name : new String[] {"Ana Souza", "Bruno Lima"}) {
            // Tapping the header shows a dialog whose list offers the sellers by name.
            main.findViewById(R.id.navdrawerVendedor).performClick();
            ListView sellers = dialog().findViewById(R.id.lv);
            tapRow(sellers, rowWith(sellers, R.id.txt_ds, name));
            // The picked name is compared with the lastName field of the seller loaded as current.
            assertEquals(name, Seller.loadCurrent().lastName);
        }
    }

    @Test
    public void sellerWithoutANameIsRefused() {
        HomeLstVendedoresActivity list = openList();
        int before = count("vendedores");
        // An empty name is refused with a message dialog and leaves the table unchanged.
        add(list, "V8", "");
        assertEquals("Nome inválido", message());
        assertEquals(before, count("vendedores"));
    }

    /** Linked to the online workspace (agent mode) with no seller picked yet, adding a seller asks for one. */
    @Test
    public void addingASellerOnlineWithNoSellerPickedAsksForOne() {
        HomeLstVendedoresActivity list = openList();
        Customer user = Customer.getInstance();
        // A non-zero agent id, written back through updateUsuario, puts the user in the linked
        // state this case covers.
        user.agentId = 9;
        DatabaseHelper.getInstanceFromApp().updateUsuario(user);
        menu(list, R.id.action_add);
        assertEquals("Nenhum perfil de vendedor selecionado", message());
    }

    private static boolean hasRow(HomeLstVendedoresActivity list, String name) {
        try {
            // rowWith throws AssertionError when no row shows the name; the catch turns that into
            // false.
            rowWith(list.listView, R.id.txt_dsmarca, name);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The first view of {@code type} (showing {@code text}, when given) under {@code root}. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, the root before its children. When text is given the view is cast to
        // TextView, so text only suits TextView types such as Button and CheckBox; null comes back
        // when nothing matches.
        if (type.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString())))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }
}
