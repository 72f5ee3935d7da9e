/*
 * Covers the represented firms, the rows of "usuarios", under Robolectric: adding and editing them
 * from the list, signing on the pad, the free-licence block, the photo path through gallery and
 * crop, and picking a firm in the drawer header. Helpers open the list, send a finger stroke to
 * the signature pad, and create a firm by confirming the new-firm dialog and saving a name.
 * Results are checked through SQL with value and count, through intents the screens started, and
 * through view state such as the header text and each row's colour band. The two colour tests add
 * twelve firms and scroll to the last one so its row is drawn in a view the list first made for a
 * firm above it.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.HomeLstUsuariosActivity;
import com.lannotro.vendas.drawer.HomeUsuarioEdicaoActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.orders.Orders;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.widget.AssinaturaView;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.sales.db.Customer;

/** Represented firms (the users of the app): added and edited from the list, signed on the pad. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private static HomeLstUsuariosActivity openList(MainActivity main) {
        Class<HomeLstUsuariosActivity> type = HomeLstUsuariosActivity.class;
        return AppStart.open(type, AppStart.tapDrawerEntry(main, type.getSimpleName()));
    }

    /**
     * xy holds x,y pairs: the first pair is DOWN, the last UP, the rest MOVE, timed t plus the
     * array index in ms. The eight floats used below give DOWN (20,100), MOVE (120,60), MOVE
     * (220,140), UP (380,90). The length must be even; with a single pair only DOWN is sent, since
     * the i == 0 test comes first.
     */
    private static void stroke(AssinaturaView pad, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            pad.dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch, handing it back to MotionEvent's
            // pool.
            e.recycle();
        }
    }

    /** The new-firm menu of the list and its confirmation, which open the edit screen. */
    private static HomeUsuarioEdicaoActivity openNewFirm(HomeLstUsuariosActivity list) {
        menu(list, R.id.action_criar_usuario);
        android.app.Dialog confirm = dialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.checkConfirm)).setChecked(true);
        // The checkbox must be ticked before submitting; idle() then lets the click's work run so
        // next() finds the started edit screen.
        confirm.findViewById(R.id.confirmSubmitButton).performClick();
        idle();
        return next(list, HomeUsuarioEdicaoActivity.class);
    }

    /** A new firm opened from the list, then the name typed and saved on the edit screen. */
    private static HomeUsuarioEdicaoActivity addFirm(HomeLstUsuariosActivity list, String name) {
        HomeUsuarioEdicaoActivity edit = openNewFirm(list);
        type(edit, R.id.txt_usuario_edicao_nome, name);
        menu(edit, R.id.action_salvar_usuario);
        return edit;
    }

    @Test
    public void representedFirmIsAddedEditedAndSigned() {
        HomeLstUsuariosActivity list = openList(AppStart.start());
        int before = count("usuarios");
        HomeUsuarioEdicaoActivity edit = addFirm(list, "Distribuidora Sul");
        assertEquals(before + 1, count("usuarios"));
        // The id comes back as text and is reused as the query argument below.
        String id = value("select idusuario from usuarios where nome=?", "Distribuidora Sul");
        back(list, edit);
        // the firm linked to the online version, as the workspace sync leaves it
        app.sales.db.DatabaseHelper.getInstanceFromApp().setUserSids(Long.parseLong(id), "ag1", "at1");

        waitFor(() -> list.adapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.usuario_nome, "Distribuidora Sul");
        tapRow(list.listView, row);
        edit = next(list, HomeUsuarioEdicaoActivity.class);
        menu(edit, R.id.action_usuario_assinatura_eletr);
        AssinaturaView pad = dialog().findViewById(R.id.pad_assinatura);
        // The pad gets a 400×200 size so every point of the stroke (x up to 380, y up to 140)
        // falls inside it.
        pad.layout(0, 0, 400, 200);
        stroke(pad, 20, 100, 120, 60, 220, 140, 380, 90);
        ok();
        type(edit, R.id.txt_usuario_edicao_fantasia, "Sul Papelaria");
        menu(edit, R.id.action_salvar_usuario);
        assertEquals("Sul Papelaria", value("select nome_fantasia from usuarios where idusuario=?", id));
        assertEquals("ag1", value("select sidag from usuarios where idusuario=?", id));
        String signature = value("select assinatura from usuarios where idusuario=?", id);
        // null is mapped to empty, so the assertion fails both when no signature was stored and
        // when an empty one was.
        assertNotEquals("", signature == null ? "" : signature);
    }

    @Test
    public void theFreeLicenceOffersNoNewRepresentedFirm() {
        MainActivity main = AppStart.start();
        // After logout the new-firm menu must show the free-version message instead of opening the
        // edit screen.
        Login2Activity.logout();
        HomeLstUsuariosActivity list = openList(main);
        int before = count("usuarios");
        menu(list, R.id.action_criar_usuario);
        assertEquals("Esta opção não está disponível na versão gratuita. Adquira a licença PRO para usar todas as funções do app.", message());
        // Drains every intent the list started, checking none targets the edit screen; the loop
        // ends when getNextStartedActivity returns null.
        for (android.content.Intent i; (i = Shadows.shadowOf(list).getNextStartedActivity()) != null; )
            assertNotEquals(HomeUsuarioEdicaoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(before, count("usuarios"));
    }

    @Test
    public void aGalleryPhotoGoesThroughTheCropScreenAndIsSaved() throws Exception {
        HomeLstUsuariosActivity list = openList(AppStart.start());
        waitFor(() -> list.adapter.getCount() > 0);
        tapRow(list.listView, 0);
        HomeUsuarioEdicaoActivity edit = next(list, HomeUsuarioEdicaoActivity.class);
        // All permissions the edit screen asks for are granted so nothing stops the gallery path.
        Shadows.shadowOf(edit.getApplication()).grantPermissions(edit.permissions);
        edit.avatarView.performClick();
        idle();
        edit.imageSheet.getView().findViewById(R.id.btn_galeria_usuario_edicao).performClick();
        Intent pick = Shadows.shadowOf(edit).getNextStartedActivity();
        File photo = new File(edit.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 300×200 PNG is written so the saved photo can be decoded at the end.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Enabled only after the pick intent was taken, so it governs the crop screen started from
        // the gallery result.
        Shadows.shadowOf(edit.getApplication()).checkActivities(true); // as a device: undeclared screens are refused
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = Shadows.shadowOf(edit).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop output location comes from the crop intent's EXTRA_OUTPUT, which the copy below
        // fills.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING); // what the crop screen writes
        Shadows.shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        menu(edit, R.id.action_salvar_usuario);
        waitFor(edit::isFinishing);
        // Decoding the firm's photo file and finding a width above 0 shows a readable image was
        // saved there.
        assertTrue(BitmapFactory.decodeFile(Customer.getPhotoFile(edit.currentUser.customerId).getPath()).getWidth() > 0);
    }

    /** The first firm's edit screen, its photo sheet's gallery button tapped with {@code granted} allowed. */
    private static HomeUsuarioEdicaoActivity tapGallery(String... granted) {
        HomeLstUsuariosActivity list = openList(AppStart.start());
        waitFor(() -> list.adapter.getCount() > 0);
        tapRow(list.listView, 0);
        HomeUsuarioEdicaoActivity edit = next(list, HomeUsuarioEdicaoActivity.class);
        // Only the permissions passed in are granted; the others stay denied.
        Shadows.shadowOf(edit.getApplication()).grantPermissions(granted);
        edit.avatarView.performClick();
        idle();
        edit.imageSheet.getView().findViewById(R.id.btn_galeria_usuario_edicao).performClick();
        return edit;
    }

    @Test
    public void theGalleryOpensWhenStorageIsAllowedAndTheCameraIsNot() {
        HomeUsuarioEdicaoActivity edit = tapGallery(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = Shadows.shadowOf(edit).getNextStartedActivity();
        // A missing launch is mapped to a null action so the assertion fails cleanly instead of
        // throwing a NullPointerException.
        assertEquals(Intent.ACTION_GET_CONTENT, pick == null ? null : pick.getAction());
    }

    @Test
    public void aCancelledCropLeavesTheFirmsPhotoAsItWas() throws Exception {
        HomeUsuarioEdicaoActivity edit = tapGallery(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = new File(edit.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers with the photo, which starts the crop screen read next.
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = Shadows.shadowOf(edit).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING); // an earlier crop's output
        // The crop is cancelled with no data, leaving the copied file in the crop output.
        Shadows.shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
        menu(edit, R.id.action_salvar_usuario);
        waitFor(edit::isFinishing);
        // No photo may exist for the firm: the file left in the crop output must not be taken as
        // its photo.
        assertFalse(Customer.getPhotoFile(edit.currentUser.customerId).exists());
    }

    @Test
    public void aNewFirmWhenEveryProfileHasAnAgencyGetsTheWholeEditScreen() {
        HomeLstUsuariosActivity list = openList(AppStart.start());
        // the profiles linked to the online agency, as the workspace sync leaves them
        app.sales.db.DatabaseHelper.getInstanceFromApp().getWritableDatabase().execSQL("update perfis set idag=1");
        HomeUsuarioEdicaoActivity edit = openNewFirm(list);
        // A filled document-type spinner and a photo sheet after the avatar click show the screen
        // was built in full.
        assertTrue(edit.documentTypeSpinner.getCount() > 0);
        edit.avatarView.performClick();
        idle();
        assertNotNull(edit.imageSheet);
    }

    @Test
    public void theFirmPickedInTheHeaderStaysCurrentForNewOrdersAndAfterARestart() {
        MainActivity main = AppStart.start();
        addFirm(openList(main), "Distribuidora Sul");
        String id = value("select idusuario from usuarios where nome=?", "Distribuidora Sul");

        // Tapping the header opens the firm picker dialog, whose list is searched by firm name.
        main.navDrawer.performClick();
        ListView firms = dialog().findViewById(R.id.lvUsuario);
        tapRow(firms, rowWith(firms, R.id.usuario_nome_selecao, "Distribuidora Sul"));
        assertEquals("Distribuidora Sul", ((TextView) main.findViewById(R.id.txt_menu_drawer_razao_social)).getText().toString());
        // The drawer entry "IntentO" opens the order screen, where an order is built and saved.
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "IntentO"));
        Orders.pickCustomer(pva, "Consumidor final");
        Orders.addProduct(pva, "Produto padrão 1", "1");
        menu(pva, R.id.action_pedido_salvar);
        // The order must carry the idusuario of the firm picked in the header.
        assertEquals(id, value("select idusuario from pedidos where idpedido=?", pva.state.pedido.orderId));

        main = AppStart.start(); // a second start: the database stays
        assertEquals("Distribuidora Sul", ((TextView) main.findViewById(R.id.txt_menu_drawer_razao_social)).getText().toString());
    }

    @Test
    public void aFirmPickedInTheHeaderMakesItsOwnProfileTheActiveOne() {
        MainActivity main = AppStart.start();
        app.sales.db.DatabaseHelper db = app.sales.db.DatabaseHelper.getInstanceFromApp();
        app.sales.db.Profile second = new app.sales.db.Profile();
        // The save is expected to fill second.localId, which becomes the firm's profileRef.
        db.savePerfil(second);
        Customer firm = new Customer();
        firm.name = "Firma Norte";
        firm.profileRef = second.localId;
        db.saveUsuario(firm);

        main.navDrawer.performClick();
        ListView firms = dialog().findViewById(R.id.lvUsuario);
        tapRow(firms, rowWith(firms, R.id.usuario_nome_selecao, "Firma Norte"));
        // Picking the firm must switch the helper's active profileId to that firm's profile.
        assertEquals(second.localId, app.sales.db.DatabaseHelper.getInstanceFromApp().profileId);
    }

    @Test
    public void aFirmScrolledIntoTheHeaderPickerShowsItsProfilesColour() {
        MainActivity main = AppStart.start();
        twelveFirmsTheLastInASecondProfile();
        main.navDrawer.performClick();
        idle();
        ListView firms = dialog().findViewById(R.id.lvUsuario);
        // 0xFFFFFFFF is opaque white; the band of the scrolled-in row must show another colour.
        assertNotEquals(0xFFFFFFFF, colourOfFirma12(firms));
    }

    @Test
    public void aFirmScrolledIntoTheSortDialogShowsItsProfilesColour() {
        MainActivity main = AppStart.start();
        twelveFirmsTheLastInASecondProfile();
        HomeLstUsuariosActivity list = openList(main);
        // 13 is the twelve firms added here plus one already in the table.
        waitFor(() -> list.adapter.getCount() == 13);
        menu(list, R.id.action_ordenar);
        ListView firms = dialog().findViewById(R.id.lvListDialog);
        assertNotEquals(0xFFFFFFFF, colourOfFirma12(firms));
    }

    private static void twelveFirmsTheLastInASecondProfile() {
        app.sales.db.DatabaseHelper db = app.sales.db.DatabaseHelper.getInstanceFromApp();
        for (int i = 1; i <= 12; i++) {
            Customer firm = new Customer();
            firm.name = "Firma " + i;
            // profileRef 2 for "Firma 12" and 1 for the other eleven.
            firm.profileRef = i == 12 ? 2 : 1; // the last one works in a second profile
            db.saveUsuario(firm);
        }
    }

    /** Scrolls down to the last firm, whose row is one the list made for a firm above it, and reads its colour band. */
    private static int colourOfFirma12(ListView firms) {
        // Searches upward from the last position, since the list's order need not put "Firma 12"
        // last.
        int row = firms.getCount() - 1;
        while (!"Firma 12".equals(((Customer) firms.getItemAtPosition(row)).name)) row--;
        firms.setSelection(row);
        idle();
        // Adapter position minus the first visible position gives the child index: row 12 with
        // position 5 first visible reads child 7.
        android.view.View shown = firms.getChildAt(row - firms.getFirstVisiblePosition());
        // The left band's background is read as a ColorDrawable to get its colour.
        return ((android.graphics.drawable.ColorDrawable) shown.findViewById(R.id.vw_left_color).getBackground()).getColor();
    }
}
