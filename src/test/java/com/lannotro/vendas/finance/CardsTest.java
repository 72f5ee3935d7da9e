package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TabHost;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui2.SelectedItem;

import java.util.ArrayList;
import java.util.List;

/** The finance tab's cards tile: a new card, an expense on it, and its statement. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Test
    public void aNewCardTakesAnExpenseThatItsStatementShows() {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> main.findViewById(R.id.ll_cartoes) != null);
        main.findViewById(R.id.ll_cartoes).performClick();
        HomeCartoesActivity cards = AppStart.open(HomeCartoesActivity.class, Shadows.shadowOf(main).getNextStartedActivity());

        cards.findViewById(R.id.fab_novo_cartao).performClick();
        AlertDialog cardDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) cardDialog.findViewById(R.id.txt_conta_nome)).setText("Visa");
        cardDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> cards.adapter.getCount() == 1);
        assertEquals("Visa", ((Conta) cards.adapter.getItem(0)).nome);

        cards.findViewById(R.id.fab_incluir_despesa).performClick();
        AlertDialog entry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Wait.until(() -> ((EditText) entry.findViewById(R.id.edt_conta_lanc_valor)).getText().length() > 0);
        ((EditText) entry.findViewById(R.id.edt_conta_lanc_desc)).setText("Mercado");
        ((EditText) entry.findViewById(R.id.edt_conta_lanc_valor)).setText("75.50");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> ((Conta) cards.adapter.getItem(0)).vlrSaldo != 0);
        assertEquals(75.5, ((Conta) cards.adapter.getItem(0)).vlrSaldo, 0.001);
        cards.listView.performItemClick(null, 0, 0);
        HomeCartoesDespesasActivity statement = AppStart.open(HomeCartoesDespesasActivity.class,
                Shadows.shadowOf(cards).getNextStartedActivity());
        Wait.until(() -> statement.conta != null && statement.adapter.getCount() > 0);
        assertEquals("Visa", statement.conta.nome);
        assertTrue(rows(statement).contains("Mercado 75.5"));
    }

    private static HomeCartoesActivity cardsScreen() {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(2);
        Wait.until(() -> main.findViewById(R.id.ll_cartoes) != null);
        main.findViewById(R.id.ll_cartoes).performClick();
        return AppStart.open(HomeCartoesActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theLeftArrowGoesBackAMonth() {
        HomeCartoesActivity cards = cardsScreen();
        long shown = cards.period.getStartDate().date.getTime();
        cards.monthLeftButton.performClick();
        assertTrue(cards.period.getStartDate().date.getTime() < shown);
    }

    @Test
    public void aNewCardKeepsItsDueAndClosingDays() {
        HomeCartoesActivity cards = cardsScreen();
        cards.findViewById(R.id.fab_novo_cartao).performClick();
        AlertDialog cardDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) cardDialog.findViewById(R.id.txt_conta_nome)).setText("Visa");
        ((EditText) cardDialog.findViewById(R.id.txt_dia_vencimento)).setText("10");
        ((EditText) cardDialog.findViewById(R.id.txt_dia_fechamento)).setText("3");
        cardDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> cards.adapter.getCount() == 1);
        assertEquals(10, ((Conta) cards.adapter.getItem(0)).diaVencimento);
        assertEquals(3, ((Conta) cards.adapter.getItem(0)).diaFechamento);
    }

    private static List<String> rows(HomeCartoesDespesasActivity statement) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < statement.adapter.getCount(); i++) {
            SelectedItem row = statement.adapter.getItemAt(i);
            if (!row.hasValue) rows.add(row.item.documento + " " + row.item.valor);
        }
        return rows;
    }
}
