/*
 * Checks the app's SQLite helper under Robolectric in three ways. A fresh install must create
 * every table that the helper's createTables code reaches. A database left at version 1700 must
 * come up at 1720 with its rows kept. Several helper rules are checked as well: sequences, the
 * default user on saves, a profile round trip and the column helpers. The expected table list is
 * not written out but scraped from DatabaseHelper.java by regexes, which follow calls out of
 * createTables and resolve table names through static fields, local string variables or literal
 * arguments. Every test starts from what freshFiles leaves: no shared helper instance and no
 * database file.
 */
package com.lannotro.vendas.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sales.db.DatabaseHelper;

/** The database helper: a fresh install, an upgrade from an old version, and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Application app;
    private DatabaseHelper helper;

    /**
     * Runs before each test. It closes and clears the static singleton, so getInstance builds a
     * new helper, then deletes the CatalogoQuard database file, so no test sees rows written by
     * another.
     */
    @Before
    public void freshFiles() {
        app = RuntimeEnvironment.getApplication();
        // The singleton is closed before the reference is dropped, so its connection is released
        // before the file is deleted below.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        app.deleteDatabase("CatalogoQuard");
    }

    @After
    public void close() {
        // helper stays null when a test fails before assigning it. When it holds the singleton,
        // closing it here leaves a closed instance that the next freshFiles closes again and
        // clears.
        if (helper != null) helper.close();
    }

    // ------------------------------------------------------------------ the table list, read from the code

    private static final Pattern METHOD = Pattern.compile(
            "(?:public|private|protected)[\\w\\s<>\\[\\]]*?\\s(\\w+)\\s*\\(([^)]*)\\)\\s*(?:throws [\\w.,\\s]+)?\\{");
    /**
     * Matches a call whose first argument is a variable named db, database, dbConn or sdb. Group 1
     * is the called name, and group 2, when present, is a string literal passed second, so m(db,
     * "x") gives m and x.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\(\\s*(?:db|database|dbConn|sdb)\\b\\s*(?:,\\s*\"(\\w+)\")?");
    /**
     * After CREATE TABLE, group 1 is an identifier still inside the literal. Otherwise the literal
     * ends, an optional ), + or comma and an optional .append( may follow, and then either another
     * literal (group 2) or an identifier (group 3) that resolve must turn into a name.
     */
    private static final Pattern CREATE = Pattern.compile(
            "CREATE TABLE (?:([A-Za-z_]\\w*)|\"\\s*(?:\\)|\\+|,)?\\s*(?:\\.append\\()?\\s*(?:\"(\\w+)\"|(\\w+)))");

    /**
     * The tables named by the CREATE TABLE statements that createTables reaches, read from
     * DatabaseHelper.java: literal names, the helper's constants, local names, and names passed
     * as literals to the creating method.
     */
    static Set<String> tablesInCreateTables() throws Exception {
        // The path is relative to the working directory, so the test has to run from the module
        // root. Block comments are stripped first and then whole-line // comments, so
        // commented-out CREATE statements and calls are not counted.
        String src = new String(Files.readAllBytes(Paths.get("src/main/java/app/sales/db/DatabaseHelper.java")),
                StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "");
        // Maps each method name to its body text. merge with concat joins the bodies of overloads
        // that share a name, so reaching the name reaches all of them.
        Map<String, String> bodies = new HashMap<>();
        Matcher m = METHOD.matcher(src);
        while (m.find()) {
            // Scans from just past the opening brace and counts braces until the depth returns to
            // zero. i then points one past the closing brace, which the substring includes.
            int depth = 1, i = m.end();
            while (depth > 0 && i < src.length()) {
                char c = src.charAt(i++);
                depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            }
            bodies.merge(m.group(1), src.substring(m.end(), i), String::concat);
        }
        // A breadth-first walk of the call graph from createTables. reached doubles as the visited
        // set, so each method is queued at most once. literalArgs collects, per called name, every
        // literal passed to it as the second argument.
        Set<String> reached = new HashSet<>();
        Map<String, Set<String>> literalArgs = new HashMap<>();
        Deque<String> todo = new ArrayDeque<>();
        todo.add("createTables");
        reached.add("createTables");
        while (!todo.isEmpty()) {
            // Only names that have a body are ever queued, so get finds a body for each of them.
            // createTables itself must appear in the source as a method.
            Matcher call = CALL.matcher(bodies.get(todo.poll()));
            while (call.find()) {
                String name = call.group(1);
                if (call.group(2) != null) literalArgs.computeIfAbsent(name, k -> new HashSet<>()).add(call.group(2));
                // Literal arguments are recorded even for calls that are not followed, but only
                // names with a scraped body are walked into.
                if (bodies.containsKey(name) && reached.add(name)) todo.add(name);
            }
        }
        // A TreeSet keeps the names sorted, so the assertion messages that print the set stay
        // readable.
        Set<String> tables = new TreeSet<>();
        for (String method : reached) {
            String body = bodies.get(method);
            Matcher c = CREATE.matcher(body);
            // The groups are tried in order: a name inside the literal, then a literal after the
            // concatenation, else an identifier resolved against this method's body and the
            // literals it was called with.
            while (c.find()) {
                if (c.group(1) != null) tables.add(c.group(1));
                else if (c.group(2) != null) tables.add(c.group(2));
                else tables.addAll(resolve(c.group(3), body, literalArgs.get(method)));
            }
        }
        return tables;
    }

    /**
     * Resolves an identifier used as a table name. It tries a static field of DatabaseHelper read
     * by reflection, then a local String assigned a literal in the same body, then every literal
     * the method was called with. Anything else fails the test. An instance field of that name
     * skips the first step and falls through to the later ones.
     */
    private static Set<String> resolve(String name, String body, Set<String> passedIn) throws Exception {
        Set<String> out = new HashSet<>();
        try {
            Field f = DatabaseHelper.class.getDeclaredField(name);
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                // setAccessible lets private constants be read. A null receiver is enough because
                // the field is static.
                out.add((String) f.get(null));
                return out;
            }
        } catch (NoSuchFieldException notAField) {
            // a local or a parameter
        }
        // The name goes into the regex unescaped. It came from a \w+ group, so it holds no
        // metacharacters.
        Matcher local = Pattern.compile("String " + name + "\\s*=\\s*\"(\\w+)\"").matcher(body);
        if (local.find()) out.add(local.group(1));
        else if (passedIn != null) out.addAll(passedIn);
        else throw new AssertionError("table name " + name + " not resolved");
        return out;
    }

    /**
     * Lists every table in sqlite_master, SQLite's internal ones included. assertHasAll only
     * checks that the expected names are present, so these extras do no harm.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    /**
     * Fails with the sorted names that are missing. Tables in actual that were not expected are
     * allowed.
     */
    private static void assertHasAll(Set<String> expected, Set<String> actual) {
        Set<String> missing = new TreeSet<>(expected);
        missing.removeAll(actual);
        assertTrue("missing tables: " + missing, missing.isEmpty());
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void freshInstallMakesEveryTableOfCreateTables() throws Exception {
        Set<String> expected = tablesInCreateTables();
        // A sanity check on the scraper, requiring more than 50 names including vendedores. A
        // regex that stopped matching would then fail here instead of passing with an empty
        // expected set.
        assertTrue(expected.toString(), expected.size() > 50 && expected.contains("vendedores"));

        helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Opening through the helper must create the schema at version 1720.
        assertEquals(1720, db.getVersion());
        assertHasAll(expected, tables(db));
    }

    @Test
    public void upgradeFromAnOldVersionKeepsTheDataAndAddsTablesAndColumns() throws Exception {
        // Builds an old-layout database directly at the helper's path, with five tables and a few
        // rows, so the helper finds an existing file to upgrade rather than an empty one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("CatalogoQuard"), null);
        old.execSQL("CREATE TABLE perfis (idperfil INTEGER PRIMARY KEY, nome TEXT, email TEXT, cnpj_cpf TEXT, tipo_lic TEXT, uid TEXT)");
        old.execSQL("INSERT INTO perfis VALUES (1, 'Loja Antiga', 'loja@antiga.com.br', '12345678000190', 'P', 'u-1')");
        old.execSQL("CREATE TABLE registros (idregistro INTEGER PRIMARY KEY AUTOINCREMENT, idperfil INTEGER, idusuario INTEGER, nome VARCHAR(100), valor TEXT)");
        // Two records for profile 1, one with no user and one for user 7. The later assertions
        // expect only the first to reach my_registros.
        old.execSQL("INSERT INTO registros (idperfil, idusuario, nome, valor) VALUES (1, NULL, 'ULT_BACKUP', '2019-05-01'), (1, 7, 'DO_USUARIO', 'x')");
        old.execSQL("CREATE TABLE produtos (idmaterial INTEGER PRIMARY KEY, ds_mat TEXT, referencia TEXT, preco_venda REAL)");
        old.execSQL("INSERT INTO produtos VALUES (10, 'Caneta azul', 'CAN-1', 2.5)");
        old.execSQL("CREATE TABLE empresas (idempresa INTEGER PRIMARY KEY, nome TEXT, cnpj_cpf TEXT, fone TEXT)");
        old.execSQL("INSERT INTO empresas VALUES (5, 'Cliente Antigo', '11222333000181', '1133334444')");
        old.execSQL("CREATE TABLE pedidos (idpedido INTEGER PRIMARY KEY AUTOINCREMENT, idempresa INTEGER, dt_pedido TEXT, vlr_total REAL)");
        old.execSQL("INSERT INTO pedidos VALUES (3, 5, '2019-04-30', 25.0)");
        // Stamping version 1700 makes the helper see an older schema and upgrade it up to 1720.
        old.setVersion(1700);
        old.close();

        helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(1720, db.getVersion());
        assertHasAll(tablesInCreateTables(), tables(db));
        // These columns do not exist in the old tables, so their presence shows that the upgrade
        // altered the kept tables rather than only creating new ones.
        assertTrue(columns(db, "produtos").containsAll(java.util.Arrays.asList("estoque_real", "sidmaterial", "cod_sinc", "chequed", "progresso")));
        assertTrue(columns(db, "pedidos").containsAll(java.util.Arrays.asList("sidpedido", "idusuario", "status_ped")));
        assertTrue(columns(db, "registros").containsAll(java.util.Arrays.asList("tag", "descricao")));
        assertTrue(columns(db, "empresas").contains("flag_nova_estr"));
        // The old rows must survive the rebuild with their ids intact: product 10, client 5 and
        // the order that points at client 5.
        assertEquals("Caneta azul", DatabaseUtils.stringForQuery(db, "select ds_mat from produtos where idmaterial = 10", null));
        assertEquals("Cliente Antigo", DatabaseUtils.stringForQuery(db, "select nome from empresas where idempresa = 5", null));
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from pedidos where idempresa = 5", null));
        // the old profile becomes the configuration, and its own records (no user) carry over
        assertEquals("Loja Antiga", DatabaseUtils.stringForQuery(db, "select nome from my_config", null));
        assertEquals("2019-05-01", DatabaseUtils.stringForQuery(db, "select valor from my_registros where nome = 'ULT_BACKUP'", null));
        assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from my_registros where nome = 'DO_USUARIO'", null));
    }

    @Test
    public void sequencesHandOutEachNumberOnceAndPeeksDoNotUseThemUp() {
        helper = DatabaseHelper.getInstance(app);
        // The boolean decides whether a number is used up. With false, 1 is only read, so the next
        // consuming call still hands out 1 and then 2. The peek after them shows 3 without taking
        // it, which the final consuming call confirms by returning 3.
        assertEquals(1, helper.nextSequence("produtos", false));
        assertEquals("1", helper.peekProductCode(false));
        assertEquals(1, helper.nextSequence("produtos", true));
        assertEquals(2, helper.nextSequence("produtos", true));
        assertEquals("3", helper.peekProductCode(false));
        // With true the peek adds the TEMP- prefix to the same next number.
        assertEquals("TEMP-3", helper.peekProductCode(true));
        // each sequence counts on its own
        assertEquals("TEMP-1", helper.peekCompanyCode(true));
        assertEquals(3, helper.nextSequence("produtos", true));
    }

    @Test
    public void aSendListSavedWithNoUserIsListedForTheCurrentUser() {
        helper = DatabaseHelper.getInstance(app);
        // Logs in user 7. The list is saved without any user set on it, and listing for user 7
        // must still return it.
        helper.setLoggedUser(7, 3);
        app.sales.db.ListaEnvio list = new app.sales.db.ListaEnvio();
        list.description = "Clientes do interior";
        helper.saveListaEnvio(list);
        assertEquals(1, helper.getListasEnvio(7).size());
    }

    @Test
    public void anImageSavedWithNoUserIsFiledUnderTheCurrentUser() {
        helper = DatabaseHelper.getInstance(app);
        helper.setLoggedUser(7, 3);
        app.sales.db.Attachment image = new app.sales.db.Attachment();
        image.materialId = 10;
        // The query reads image.attachmentId back, so saveImagem is expected to fill that id on
        // the object it was given.
        helper.saveImagem(image);
        assertEquals(7, DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "select idusuario from imagens where idimg = ?", new String[]{String.valueOf(image.attachmentId)}));
    }

    @Test
    public void aProfileLoadedAndSavedAgainKeepsItsPhonesDocumentCityWalletAndSmallLogo() {
        helper = DatabaseHelper.getInstance(app);
        app.sales.db.Profile profile = new app.sales.db.Profile();
        // Saving an empty profile gives it a localId. The six columns are then written with raw
        // SQL, bypassing the model, so that the load and save cycle below has to carry them
        // through.
        helper.savePerfil(profile);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update perfis set fone = ?, fone2 = ?, cnpj_cpf = ?, ds_cidade = ?, sidcarteira = ?, caminho_logo_mini = ? where idperfil = ?",
                new Object[]{"1133334444", "11999990000", "11222333000181", "Campinas", "c-1", "mini.png", profile.localId});
        helper.savePerfil(helper.loadProfile(profile.localId));
        // The values are joined with | in SQL. In SQLite a concatenation with any NULL part is
        // NULL, so a single column lost by the save would fail the whole comparison.
        assertEquals("1133334444|11999990000|11222333000181|Campinas|c-1|mini.png", DatabaseUtils.stringForQuery(db,
                "select fone || '|' || fone2 || '|' || cnpj_cpf || '|' || ds_cidade || '|' || sidcarteira || '|' || caminho_logo_mini from perfis where idperfil = ?",
                new String[]{String.valueOf(profile.localId)}));
    }

    @Test
    public void columnHelpersAddAColumnOnceAndTableExistsTellsMissingTables() {
        helper = DatabaseHelper.getInstance(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(helper.tableExists(db, "produtos"));
        assertFalse(helper.tableExists(db, "nao_existe"));
        // For a table that does not exist, columnExists answers false rather than throwing.
        assertFalse(helper.columnExists(db, "nao_existe", "idx"));

        helper.addVarcharColumn(db, "produtos", "obs_teste", 40);
        // SQLite rejects ADD COLUMN for a column that already exists, so this second call passing
        // shows that the helper checks before altering.
        helper.addVarcharColumn(db, "produtos", "obs_teste", 40);
        assertTrue(columns(db, "produtos").contains("obs_teste"));
        helper.addIntegerDefaultColumn(db, "marcas", "nivel_teste", 2);
        // The row is inserted without nivel_teste, so reading 2 back shows that the column's
        // default was applied.
        db.execSQL("insert into marcas (idmarca, ds_marca) values (1, 'Marca')");
        assertEquals(2, DatabaseUtils.longForQuery(db, "select nivel_teste from marcas where idmarca = 1", null));
        // flag_nova_estr marks a rebuilt table and is never added by this helper
        boolean refused = false;
        try {
            // The name is given in upper case and the AssertionError is still expected. If the
            // call returns normally, refused stays false and the final assertion fails.
            helper.addTextColumn(db, "empresas", "FLAG_NOVA_ESTR");
        } catch (AssertionError expected) {
            refused = true;
        }
        assertTrue(refused);
    }
}
