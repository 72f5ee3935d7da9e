/*
 * Taps every drawer entry of the main screen and records a short description of what each tap
 * produced. The result is compared with a fixed map of expected outcomes. tap() is the core: it
 * clears prior recorded state, fires the entry's click listener and idles the looper. It then
 * classifies the outcome in a fixed order: explicit activity (opened through its whole creation),
 * chooser, other implicit intent, started service, new dialog, and finally a toast polled for. A
 * second test inserts an access rule and removes the overlay permission, then checks that the
 * matching entries show their blocking or permission dialogs instead.
 */
package com.lannotro.vendas.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.SuporteActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.drawer.menu.MenuGroup;
import app.drawer.menu.ShortcutItem;
import app.sales.db.DatabaseHelper;

/** Every entry of the main screen's drawer, tapped as a person does, opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class DrawerEntriesTest {

    /**
     * Provides the server rule that the started app talks to during these tests.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** Entry (its key, or its label where the key is empty) → what the tap opens. */
    private static Map<String, String> expected() {
        // A LinkedHashMap keeps drawer order, so a failure prints both maps in the same order.
        // Map.equals itself ignores order and only compares keys and values.
        Map<String, String> m = new LinkedHashMap<>();
        // Início
        m.put("YouTubeTutorial", "YouTubeTutorial");
        m.put("HomeLstMovimClientesActivity", "HomeLstMovimClientesActivity");
        m.put("HomeVendasPorVendedorActivity", "HomeVendasPorVendedorActivity");
        m.put("ListViewMultiChartActivity", "ListViewMultiChartActivity");
        // Comercial
        m.put("PainelFinanActivity", "PainelFinanActivity");
        m.put("HomeContasActivity", "HomeContasActivity");
        // A value is the outcome string built by tap(). For activities it is the simple class
        // name, followed by the tipo_ped extra when present, here "P".
        m.put("Intent", "PedidoVendaActivity2 P");
        m.put("HomeCaixaDiarioActivity", "HomeCaixaDiarioActivity");
        m.put("HomeListasEnvioActivity", "HomeListasEnvioActivity");
        m.put("HomeLstEnvioSMSActivity", "HomeLstEnvioSMSActivity");
        m.put("HomeLstCargasActivity", "HomeLstCargasActivity");
        m.put("HomeLstRotasActivity", "HomeLstRotasActivity");
        // A started service is reported as "service " plus its class name after it has been
        // created and started.
        m.put("OverlayCalcService", "service OverlayCalcService");
        m.put("IntentO", "PedidoVendaActivity2 O");
        m.put("ListaPrecoActivity", "ListaPrecoActivity");
        m.put("EventDialogs", "dialog Incluir evento");
        m.put("HomeESEstoqueFragment", "HomeESEstoqueFragment");
        m.put("HomeLstDoctosFragment", "HomeLstDoctosFragment");
        m.put("HomeLstFlexActivity", "HomeLstFlexActivity");
        m.put("InterestCalcDialog", "dialog Calculadora de juros");
        // Relatórios
        m.put("HomeLstVendasSinteticoFragment", "HomeLstVendasSinteticoFragment");
        m.put("HomeLstProdutosVendidosFragment", "HomeLstProdutosVendidosFragment");
        m.put("HomeLstVendasPorProdutoFragment", "HomeLstVendasPorProdutoFragment");
        m.put("HomeLstNecessCompraFragment", "HomeLstNecessCompraFragment");
        // The R and P keys both open the same screen class. Only the key tells the two entries
        // apart.
        m.put("HomeLstTitulosFragmentR", "HomeLstTitulosFragment");
        m.put("HomeLstTitulosFragmentP", "HomeLstTitulosFragment");
        m.put("HomeLstBaixasFragmentR", "HomeLstBaixasFragment");
        m.put("HomeLstBaixasFragmentP", "HomeLstBaixasFragment");
        m.put("HomeLstComissaoPorProduto", "HomeLstComissaoPorProduto");
        m.put("HomeLstComisaoPorPagamentos", "HomeLstComisaoPorPagamentos");
        m.put("HomeLstLancSinteticoR", "HomeLstLancSintetico");
        m.put("HomeLstMovEstoqueFragment", "HomeLstMovEstoqueFragment");
        m.put("HomeLstInventarioFragment", "HomeLstInventarioFragment");
        m.put("HomeLstRelEmpresasFragment", "HomeLstRelEmpresasFragment");
        m.put("HomeLstCobrancaFragment", "HomeLstCobrancaFragment");
        m.put("HomeLstClientesSemVendas", "HomeLstClientesSemVendas");
        m.put("HomeCurbaABCActivity", "HomeCurbaABCActivity");
        m.put("HomeLstAniversariosActivity", "HomeLstAniversariosActivity");
        // Cadastros
        m.put("HomeLstEmpresasActivity", "HomeLstEmpresasActivity");
        m.put("HomeLstProdutosActivity", "HomeLstProdutosActivity");
        m.put("HomeLstTabPrecosActivity", "HomeLstTabPrecosActivity");
        m.put("HomeLstCategoriasActivity", "HomeLstCategoriasActivity");
        m.put("HomeLstClassificacoesActivity", "HomeLstClassificacoesActivity");
        m.put("HomeLstCondPagtoActivity", "HomeLstCondPagtoActivity");
        m.put("HomeLstFormaCobActivity", "HomeLstFormaCobActivity");
        m.put("HomeLstMarcasActivity", "HomeLstMarcasActivity");
        m.put("HomeLstVendedoresActivity", "HomeLstVendedoresActivity");
        m.put("HomeLstUsuariosActivity", "HomeLstUsuariosActivity");
        // Suporte
        m.put("SuporteActivity", "SuporteActivity");
        m.put("Helpdesk", "Helpdesk");
        // Outras opções (the web-service import is there only with the extra options)
        m.put("Indicar a um amigo", "share text/plain");
        m.put("GDriveConfigurarActivity", "GDriveConfigurarActivity");
        m.put("GDriveRestoreActivity", "GDriveRestoreActivity");
        m.put("ImportarCadastrosActivity", "ImportarCadastrosActivity");
        m.put("ExportarExcelActivity", "ExportarExcelActivity");
        m.put("com.lannotro.vendas.ConfigActivity", "ConfigActivity");
        m.put("ZerarDadosActivity", "ZerarDadosActivity");
        m.put("Bloqueio de tela", "dialog Definir bloqueio de tela");
        // An implicit intent without a component is reported by the scheme of its data URI.
        m.put("Avaliar o app", "view market");
        m.put("Código digital", "dialog txt_input_codigo_digital_app");
        // This dialog shows no visible title, so it is named by the first app-owned view id in it.
        m.put("Versão", "dialog chknaomostrarnovamente");
        // This entry neither starts anything nor shows a dialog, so tap() falls through to waiting
        // for a toast. This is its text.
        m.put("Verificar nova versão", "toast Não existem atualizações disponíveis");
        // Versão online
        m.put("AtivarCodVendedorOnlineActivity", "AtivarCodVendedorOnlineActivity");
        m.put("OpcoesOnline2Activity", "OpcoesOnline2Activity");
        m.put("HomeLstTransmitirOnlineV2", "HomeLstTransmitirOnlineV2");
        return m;
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        // AppStart.start() brings the app up to the main screen whose drawer sections are walked
        // below.
        MainActivity main = AppStart.start();
        Map<String, String> opened = new LinkedHashMap<>();
        for (MenuGroup section : main.drawerPresenter.sections) {
            for (ShortcutItem item : section.children) {
                // Entries are keyed by key, or by label when the key is empty. Two entries with
                // the same key would overwrite each other and make the map differ from the
                // expected one.
                opened.put(item.key.isEmpty() ? item.label : item.key, tap(main, item));
            }
        }
        // Fails on any missing, extra or differently opened entry, since map equality compares
        // every key and value.
        assertEquals(expected(), opened);
    }

    @Test
    public void entriesAnAccessRuleOrAMissingPermissionBlocksShowTheirBlock() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // an access rule of the profile, as the manager's site sends it
        ContentValues rule = new ContentValues();
        // The row is tied to the current profile via db.profileId, and "N" under this key is what
        // must make the support entry blocked.
        rule.put("sidacessoitem", "a1");
        rule.put("chave", "PERM_CHAT_ONLINE");
        rule.put("valor", "N");
        rule.put("idperfil", db.profileId);
        db.getWritableDatabase().insert("acessos_itens", null, rule);

        // Clears earlier started activities, so the null returned by the tap means this tap
        // started nothing.
        Shadows.shadowOf(main).clearNextStartedActivities();
        assertEquals(null, AppStart.tapDrawerEntry(main, SuporteActivity.class.getSimpleName()));
        // The blocked entry must show the access-blocked dialog with its title and message
        // strings.
        Dialog block = Screens.shownDialog();
        assertEquals(main.getString(R.string.acesso_bloqueado_titulo), MainScreenStartTest.title(block));
        assertEquals(main.getString(R.string.acesso_bloqueado),
                ((android.widget.TextView) block.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the next shownDialog() call returns the permission dialog rather than
        // this one.
        block.dismiss();

        // the floating calculator without the right to draw over other apps asks for it
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        // The floating-calculator entry is tapped after the overlay permission was denied just
        // above.
        AppStart.tapDrawerEntry(main, "OverlayCalcService");
        // The dialog's collected texts must include the permission request string.
        assertTrue(Screens.texts(Screens.shownDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.permissao_sobrepor)));
    }

    /** Taps the entry and names what it opened; a screen is opened through its whole creation. */
    private static String tap(MainActivity main, ShortcutItem item) {
        // Started services are recorded on the application, while started activities are recorded
        // on the main activity.
        Application app = RuntimeEnvironment.getApplication();
        // Remembered so that a dialog left showing from an earlier tap is not mistaken for this
        // tap's dialog.
        Dialog before = Screens.shownDialog();
        // Resetting toasts, activities and services before the click means everything inspected
        // afterwards was produced by this tap alone.
        ShadowToast.reset();
        Shadows.shadowOf(main).clearNextStartedActivities();
        Shadows.shadowOf(app).clearStartedServices();
        // The listener is called directly with a fresh View, bypassing the drawer list.
        item.clickListener.onClick(new View(main));
        // Runs work the click posted to the main looper, so started intents and dialogs are
        // recorded before they are checked.
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // An explicit component means an activity of the app. It is opened fully so a crash or
        // early exit during creation fails the test.
        if (intent != null && intent.getComponent() != null) {
            Activity screen = AppStart.open(activityClass(intent), intent);
            // A screen that finishes itself while being created fails here, with the entry's label
            // as the message.
            assertFalse(item.label, screen.isFinishing());
            String name = screen.getClass().getSimpleName();
            // The order type is appended, so the two order entries read "PedidoVendaActivity2 P"
            // and "PedidoVendaActivity2 O".
            if (intent.hasExtra("tipo_ped")) name += " " + intent.getStringExtra("tipo_ped");
            // Finished so that the opened screen does not linger into the next tap.
            screen.finish();
            return name;
        }
        // A chooser wraps the real share intent in EXTRA_INTENT, and its MIME type names the
        // share.
        if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "share " + ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
        }
        // Any other implicit intent is assumed to carry data. Its URI scheme becomes the name.
        if (intent != null) return "view " + intent.getData().getScheme();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        if (service != null) {
            // The service is built from its intent, created, and sent one start command (flags 0,
            // start id 1), so its startup code runs as it would on a device.
            Service s = Robolectric.buildService(serviceClass(service), service).create().startCommand(0, 1).get();
            return "service " + s.getClass().getSimpleName();
        }
        Dialog dialog = Screens.shownDialog();
        // Only a dialog different from the one shown before the tap counts. It is dismissed so
        // later taps start clean.
        if (dialog != null && dialog != before) {
            String name = dialogName(dialog);
            dialog.dismiss();
            return "dialog " + name;
        }
        // The update check answers from a thread of its own.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the waiting early.
                break;
            }
            ShadowLooper.idleMainLooper();
        }
        // When no toast appeared, the result reads "toast null", which then mismatches the
        // expected map.
        return "toast " + ShadowToast.getTextOfLatestToast();
    }

    /** The dialog's title, or for an untitled one the name of the first view of the app's own layout. */
    private static String dialogName(Dialog dialog) {
        // AppCompat dialogs use the library's title id. Platform dialogs use android's alertTitle,
        // which is looked up by name at runtime.
        View t = dialog.findViewById(dialog instanceof androidx.appcompat.app.AlertDialog
                ? androidx.appcompat.R.id.alertTitle
                : dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        // The title is used only when it is a TextView that is non-empty and visible. Otherwise an
        // untitled dialog would be named "".
        if (t instanceof android.widget.TextView && ((android.widget.TextView) t).getText().length() > 0
                && t.getVisibility() == View.VISIBLE) {
            return ((android.widget.TextView) t).getText().toString();
        }
        // Falls back to searching the whole window for the first app-owned id.
        return firstOwnId(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first, pre-order search for the first view whose id belongs to the app's own
     * resources. It returns its entry name, or null when none is found.
     */
    private static String firstOwnId(View view) {
        // The top byte of an app resource id is 0x7f. For example, 0x7f0a0123 >>> 24 is 0x7f,
        // while android's own ids (0x01...) and View.NO_ID (-1) are skipped.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            return view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                String name = firstOwnId(g.getChildAt(i));
                if (name != null) return name;
            }
        }
        return null;
    }

    /**
     * Loads the activity class named in the intent. A class that cannot be found turns into a test
     * failure instead of a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same lookup as activityClass, for the service named in a started-service intent.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
