/*
 * Checks the program's start-up. After AppStart.host, the application object must register itself,
 * create its notification channels and create the expected database tables. LoginActivity must
 * send its first run to the intro and store a trial licence, while a later run goes to the main
 * screen.
 */
package com.lannotro.vendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.intro.CustomIntro;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.pedido.LoginActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;

/** The program's start: VMApp, its database, and LoginActivity's first and later runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Lists table names from SQLite's catalog; the type filter excludes views, indexes and
     * triggers.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Test
    public void appCreatesChannelsAndTheDatabase() {
        AppStart.host();
        VMApp app = (VMApp) RuntimeEnvironment.getApplication();
        // VMApp.instance must already point to the running application once host returns.
        assertEquals(app, VMApp.instance);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : new String[]{"DEFAULT", "HIGH", "LOW", "VENDAS", "SYNC"}) {
            // Each channel id is the fixed prefix plus the suffix, and the suffix is the assertion
            // message, so a failure names the missing channel.
            assertNotNull(id, nm.getNotificationChannel("com.lannotro.CHANNEL_" + id));
        }
        // Getting the database through the helper also exercises its table creation when the
        // tables do not exist yet.
        Set<String> names = tables(DatabaseHelper.getInstance(app).getReadableDatabase());
        for (String t : new String[]{"my_config", "perfis", "usuarios", "produtos", "empresas", "pedidos",
                "pedidos_itens", "titulos", "titulos_baixas", "contas", "contas_lanc", "jobs", "eventos"}) {
            assertTrue(t, names.contains(t));
        }
    }

    @Test
    public void firstRunStartsATrialAndTheIntroThenLaterRunsOpenTheMainScreen() {
        AppStart.host();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(CustomIntro.class.getName(), next.getComponent().getClassName());
        // The stored config after the first run; its licence type must be "T".
        AppConfig config = DatabaseHelper.getInstance(first).loadConfig(null);
        assertEquals("T", config.licenseType);

        // Runs in the same test, with the same application and database, so this run sees what the
        // first run stored.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
