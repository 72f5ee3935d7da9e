package com.lannotro.vendas.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.drawer.OpcoesOnline2Activity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.PausedTasksRule;
import com.lannotro.vendas.testing.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's "Versão online" screens: each job goes as far as the app's checks or the licence stand-in's refusal. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Rule
    public final PausedTasksRule tasks = new PausedTasksRule();

    @Test
    public void aTypedSellerCodeGoesToTheLicenceServerAndTheScreenShowsItsRefusal() {
        MainActivity main = AppStart.start();
        AtivarCodVendedorOnlineActivity screen = AppStart.open(AtivarCodVendedorOnlineActivity.class,
                AppStart.tapDrawerEntry(main, "AtivarCodVendedorOnlineActivity"));

        screen.findViewById(R.id.btn_ativar_vendedor).performClick();
        AlertDialog paste = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(paste).getView()).setText(" VEND-0012345 ");
        paste.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmSubmitButton).performClick();
        for (int i = 0; i < 3; i++) tasks.finish(); // clearing data, reaching the server, the licence

        assertEquals("Não foi possível completar a operação.\r\nCódigo de licença não reconhecido pelo servidor local.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isActivated());
        assertTrue(screen.mActivateWithSellerCodeButton.isEnabled());
    }

    @Test
    public void theOnlineOptionsStopAtTheAppsChecksAndTheManagerLoginAtTheServersRefusal() {
        MainActivity main = AppStart.start();
        OpcoesOnline2Activity options = AppStart.open(OpcoesOnline2Activity.class,
                AppStart.tapDrawerEntry(main, "OpcoesOnline2Activity"));

        // No manager device yet: publishing and the monitor are not offered, leaving the profile is off.
        assertEquals(View.GONE, options.publishLayout.getVisibility());
        assertEquals(View.GONE, options.monitLayout.getVisibility());
        assertFalse(shadowOf(options).getOptionsMenu().findItem(R.id.menu_sair_integracao).isEnabled());

        options.activateManagerLayout.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(options.getString(R.string.mensagem_entrar), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Login2Activity login = AppStart.open(Login2Activity.class, shadowOf(options).getNextStartedActivity());
        login.emailField.setText("gerente@loja.com.br");
        login.passwordField.setText("senha123");
        login.findViewById(R.id.btn_login).performClick();
        tasks.finish();

        assertEquals(login.getString(R.string.usuario_senha_invalido),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, options.activateManagerLayout.getVisibility());
    }
}
