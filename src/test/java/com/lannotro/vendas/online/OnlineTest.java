package com.lannotro.vendas.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.drawer.OpcoesOnline2Activity;
import com.lannotro.vendas.download.AtualizacaoWSActivity;
import com.lannotro.vendas.finan.FinanView55Online;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.sync.SiteSyncJobsService;
import com.lannotro.vendas.sync.SiteSyncLocalService;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;
import com.lannotro.vendas.testing.PausedTasksRule;
import com.lannotro.vendas.testing.StandInServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.jobs.JobRepository;
import app.jobs.PublishDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.lannotro.gcm.MyGcmListenerService;
import java.util.HashMap;
import java.util.Map;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Product;
import app.sales.db.Customer;
import app.sales.db.ListaEnvio;
import app.util.AppUtils;
import app.sales.db.RegistryStore;

/**
 * The online version (web panel): every job of it needs a linked account, and linking needs the
 * licence server, which the stand-in always refuses. Each test runs a job from the app up to that
 * check and shows it stopping there.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * Tests feed this rule through seed and read what the app sent through records.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * finish() is called once per background step; one test calls it three times for a chain of
     * three steps.
     */
    @Rule
    public final PausedTasksRule tasks = new PausedTasksRule();

    /** The "Versão online" card of the start screen, with its quick items built. */
    private static FinanView55Online onlineCard(MainActivity main) {
        FinanView55Online card = main.findViewById(R.id.finanView55Online);
        // refresh() rebuilds the card's items, which appear only later, so the container is
        // awaited.
        card.refresh();
        Wait.until(() -> card.itemContainer.getChildCount() > 0);
        return card;
    }

    private static View firstItem(FinanView55Online card) {
        // The container's first child is itself a group, and that group's first child is the
        // clickable item.
        return ((ViewGroup) card.itemContainer.getChildAt(0)).getChildAt(0);
    }

    /** The "log in" question just shown on {@code from}: yes, a manager's login, and the stand-in's refusal. */
    private void loginAskedForIsRefused(android.app.Activity from) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question is recognised by its mensagem_entrar text, which tells it apart from any
        // other dialog.
        assertEquals(from.getString(R.string.mensagem_entrar), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing yes must start the login screen, which is read from the activity that showed
        // the question.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Login2Activity.class.getName(), next.getComponent().getClassName());

        Login2Activity login = AppStart.open(Login2Activity.class, next);
        login.emailField.setText("gerente@loja.com.br");
        login.passwordField.setText("senha123");
        login.findViewById(R.id.btn_login).performClick();
        // Lets the login request run before the refusal dialog is read.
        tasks.finish();

        assertEquals(login.getString(R.string.usuario_senha_invalido),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void goingOnlineAsksForTheLoginWhichTheServerRefuses() {
        MainActivity main = AppStart.start();
        FinanView55Online card = onlineCard(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        firstItem(card).performClick();
        loginAskedForIsRefused(main);
        // After the refusal no session is kept, so a second click must ask for the login again.
        assertFalse(Login2Activity.isLoggedIn());
        firstItem(card).performClick();
        assertEquals(main.getString(R.string.mensagem_entrar),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void publishingTheCatalogueStopsWithoutTheLicencesUidAndToken() throws Exception {
        MainActivity main = AppStart.start();
        // idag and idat are present but the token is empty, so the publish stops for lack of a
        // token.
        server.seed("catalogo_agentes", new JSONObject().put("token", "").put("idag", 7).put("idat", 9));
        FinanView55Online card = onlineCard(main);

        PublishDialog publish = new PublishDialog(main, card.sessionState);
        publish.dialog.show();
        // Pressing OK starts the publish, and tasks.finish() lets it run up to its check.
        publish.okButton.performClick();
        tasks.finish();

        assertEquals("Não existe uid/token para publicar; acesse o menu Minha conta para atualizar.",
                publish.line2.getText().toString());
        // Cancel stays enabled, so the dialog can still be closed after the refusal.
        assertTrue(publish.cancelButton.isEnabled());
        assertTrue(server.records("catalogos").isEmpty());
        // Nothing reached the server's catalogue records, and the session document still has no
        // agent.
        assertFalse(card.sessionState.getDocument().hasAgent());
    }

    @Test
    public void syncAllOfAnUnlinkedAccountEndsWithAnErrorNoticeAndStopsTheService() throws Exception {
        AppStart.start();
        server.seed("empresas", new JSONObject().put("nome", "Ana Mercearia"));
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        // The count is taken before the sync, so the final assertion shows that no customer was
        // added.
        long customersBefore = android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "empresas");
        // The activity from setupActivity only supplies the Context for the intent.
        Intent intent = new Intent(Robolectric.setupActivity(MainActivity.class), SiteSyncLocalService.class)
                .setAction("com.lannotro.services.action.sync_all");

        ServiceController<SiteSyncLocalService> controller = Robolectric.buildService(SiteSyncLocalService.class, intent).create();
        SiteSyncLocalService service = controller.get();
        Thread worker;
        // Called by hand with startId 1; the service keeps its work on the worker field.
        service.onStartCommand(intent, 0, 1);
        worker = service.worker;
        // The worker may be null if the service ends at once. join waits at most 60000 ms.
        if (worker != null) worker.join(60000);

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 7008 must carry the unhandled-error title, and id 7007 must be
        // absent.
        assertEquals(service.getString(R.string.erro_não_tratado_na_atualização),
                shadowOf(shadowOf(nm).getNotification(7008)).getContentTitle().toString());
        assertNull(shadowOf(nm).getNotification(7007));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(customersBefore, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "empresas"));
    }

    @Test
    public void theSyncServiceRestartedByTheSystemWithoutAnIntentStopsItself() {
        AppStart.start();
        SiteSyncLocalService service = Robolectric.buildService(SiteSyncLocalService.class).create().get();

        // A null intent, as after a system restart: the service still returns START_STICKY and
        // stops itself.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theJobsServiceRestartedByTheSystemWithoutAnIntentStopsItself() {
        AppStart.start();
        SiteSyncJobsService service = Robolectric.buildService(SiteSyncJobsService.class).create().get();

        // The jobs service must follow the same rule on a null intent.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSavedOrderIsNotQueuedForAnUnlinkedAccountAndTransmitNeedsALinkedSeller() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = customerAndProduct();

        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        pva.clienteButton.performClick();
        // The customer picker is a dialog whose list fills later, so its adapter is awaited before
        // the first row is picked.
        ListView customers = ShadowDialog.getLatestDialog().findViewById(R.id.lvBuscaEmpres);
        Wait.until(() -> customers.getAdapter().getCount() > 0);
        customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
        ShadowLooper.idleMainLooper();
        ListAdapter products = pva.produtoDropdown.getAdapter();
        ((android.widget.Filterable) products).getFilter().filter("Caneta");
        Wait.until(() -> products.getCount() > 0);
        // The dropdown's listener takes an AdapterView, so a bare ListView carries the adapter for
        // the direct call.
        ListView list = new ListView(pva);
        list.setAdapter(products);
        pva.produtoDropdown.getOnItemClickListener().onItemClick(list, products.getView(0, null, list), 0, 0);
        pva.qtdeEdit.setText("4");
        // DONE on the quantity field adds the item, and the wait confirms that one item is in the
        // order.
        pva.qtdeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Wait.until(() -> pva.state.pedido.items.size() == 1);
        shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Order2 saved = db.get_Pedido(pva.state.pedido.orderId);
        // 4 pens at 2.5 each give a total of 10.0.
        assertEquals(10.0, saved.totalValue, 0.001);
        // The jobs table stays empty: saving for an unlinked account queues nothing.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "jobs"));

        // Asks to transmit every job of the order's user. With no seller profile selected, the
        // result is a toast, no started service and no order at the server.
        JobRepository.transmitJobs(JobRepository.queryIdsWhere("q_time", "idusuario", saved.userId));
        assertEquals(main.getString(R.string.nenhum_perfil_de_vendedor_selecionado), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        assertTrue(server.records("pedidos").isEmpty());
    }

    @Test
    public void aPushMessageWithoutAnIconIsShownWithTheDefaultIcon() {
        AppStart.start();
        MyGcmListenerService push = Robolectric.setupService(MyGcmListenerService.class);
        // The data carries the notif, tit and msg keys but no icon.
        Map<String, String> data = new HashMap<>();
        data.put("notif", "mensagem_gcm");
        data.put("tit", "Novidades");
        data.put("msg", "Nova tabela de preços disponível.");
        push.onMessageReceived(new RemoteMessage("servidor", data));

        NotificationManager nm = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under id 0.
        assertEquals("Novidades", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
        assertEquals("Nova tabela de preços disponível.", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
    }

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

        // The expected message joins its two lines with \r\n.
        assertEquals("Não foi possível completar a operação.\r\nCódigo de licença não reconhecido pelo servidor local.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isActivated());
        // The button stays enabled, so another code can still be tried.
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

        // The entry for becoming a manager asks for the login, which the server then refuses.
        options.activateManagerLayout.performClick();
        loginAskedForIsRefused(options);
        // After the refusal, the manager entry is still offered.
        assertEquals(View.VISIBLE, options.activateManagerLayout.getVisibility());
    }

    @Test
    public void thePublishedCatalogueCarriesEachSendListsShowStockChoice() throws Exception {
        MainActivity main = AppStart.start();
        // The linked seller and the agent seeded next share the token t41, so the publish gets
        // past the uid/token check that stops the earlier publishing test.
        TransmitTest.linkedSeller(new JSONObject().put("token", "t41"));
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        server.seed("catalogo_agentes", new JSONObject().put("token", "t41").put("idag", 7).put("idat", 9));
        ListaEnvio list = new ListaEnvio();
        list.userId = Customer.getInstance().customerId;
        list.description = "Clientes do interior";
        list.order = 3;
        // The order 3 and showStock "N" set here are checked below as "ordem" and "exibir_estoque"
        // in the published JSON.
        list.showStock = "N";
        db.saveListaEnvio(list);
        FinanView55Online card = onlineCard(main);

        PublishDialog publish = new PublishDialog(main, card.sessionState);
        publish.dialog.show();
        publish.okButton.performClick();
        tasks.finish();

        // Exactly one catalogue record reached the server.
        assertEquals(1, server.records("catalogos").size());
        net.lingala.zip4j.core.ZipFile zip = new net.lingala.zip4j.core.ZipFile(
                new java.io.File(AppUtils.getSharedDir(), "CatalogoQuard.zip"));
        String json;
        // The catalogue JSON is read from inside the zip that publishing left in the shared
        // directory.
        try (java.io.InputStream in = zip.getInputStream(zip.getFileHeader("arq/CatalogoQuard.json"))) {
            json = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // getJSONObject(0) takes the first send list, which the assertions expect to be the one
        // saved here.
        JSONObject sent = new JSONObject(json).getJSONObject("CatalogoQuard").getJSONArray("listas_envio").getJSONObject(0);
        assertEquals(3, sent.getInt("ordem"));
        assertEquals("N", sent.getString("exibir_estoque"));
    }

    @Test
    public void aFailedWebServiceDownloadKeepsTheLocalCustomersAndProducts() {
        AppStart.start();
        // The flag is written before a new MainActivity is built below, so that activity starts
        // with it set.
        RegistryStore.writeBoolean(RegistryStore.RegistryKey.OPCOES_EXTRAS, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHelper db = customerAndProduct();
        long customersBefore = android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "empresas");
        long productsBefore = android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "produtos");
        AtualizacaoWSActivity screen = AppStart.open(AtualizacaoWSActivity.class,
                AppStart.tapDrawerEntry(main, "AtualizacaoWSActivity"));

        // The probe (https only, which the stand-in does not speak) answered; then the server no longer answers.
        AtualizacaoWSActivity.ServerCheckTask check = screen.new ServerCheckTask(screen);
        check.onPreExecute();
        // serverUrl is changed after the probe, so the downloads that follow go to this address.
        screen.serverUrl = "http://127.0.0.1:1/android";
        // onPostExecute(TRUE) plays the probe's success by hand and starts the downloads.
        check.onPostExecute(Boolean.TRUE);
        tasks.finish();

        assertEquals("Erro ao atualizar clientes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(customersBefore, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "empresas"));
        // The count is unchanged and above zero, so the failure kept existing rows rather than
        // finding none.
        assertTrue(customersBefore > 0);

        // Again without the customers: the products download fails the same way.
        ((android.widget.CheckBox) ((ViewGroup) screen.adapter.getView(0, null, screen.listView)).getChildAt(0)).performClick();
        // The same task object is run again, with onPreExecute and then onPostExecute(TRUE), over
        // the changed selection.
        check.onPreExecute();
        check.onPostExecute(Boolean.TRUE);
        tasks.finish();

        assertEquals("Erro ao atualizar produtos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The product count must match the count taken before either download.
        assertEquals(productsBefore, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "produtos"));
        assertTrue(productsBefore > 0);
    }

    @Test
    public void anImageWhoseDownloadFailsLeavesTheProductWithItsOldImage() throws Exception {
        AppStart.start();
        RegistryStore.writeBoolean(RegistryStore.RegistryKey.OPCOES_EXTRAS, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.database.sqlite.SQLiteDatabase sql = customerAndProduct().getReadableDatabase();
        app.sales.db.Attachment image = new app.sales.db.Attachment();
        // The product's id is looked up by the reference "CAN01" that customerAndProduct set.
        image.materialId = android.database.DatabaseUtils.longForQuery(sql, "select idmaterial from produtos where referencia = ?", new String[]{"CAN01"});
        image.imageMaterialId = 7;
        DatabaseHelper.getInstanceFromApp().saveImagem(image);
        // setProductImage makes this attachment the product's image, which the final assertions
        // expect to remain.
        DatabaseHelper.getInstanceFromApp().setProductImage(image);
        AtualizacaoWSActivity screen = AppStart.open(AtualizacaoWSActivity.class,
                AppStart.tapDrawerEntry(main, "AtualizacaoWSActivity"));

        // The server lists a newer version of the image, then does not answer its download.
        java.io.File list = new java.io.File(AppUtils.getTempDir(), "imagens.json");
        // The list has one entry, image 7 of this product with dt_atualizacao 2.0, and the server
        // at serverUrl then fails its download.
        java.nio.file.Files.writeString(list.toPath(), "[{\"idimgmat\": 7, \"idmaterial\": " + image.materialId + ", \"dt_atualizacao\": 2.0}]");
        screen.serverUrl = "http://127.0.0.1:1/android";
        AtualizacaoWSActivity.SyncItem item = screen.new SyncItem();
        // The image list is handed over as a local file URI.
        item.url = list.toURI().toString();
        // syncImages is called directly on a DataSyncTask built with null as its second argument.
        screen.new DataSyncTask(screen, null).syncImages(item);

        // The product must still point to the same attachment, and that attachment's row must
        // still exist.
        assertEquals("the product's image", image.attachmentId, android.database.DatabaseUtils.longForQuery(sql,
                "select idimg_padrao from produtos where idmaterial = ?", new String[]{String.valueOf(image.materialId)}));
        assertEquals("its image row", 1, android.database.DatabaseUtils.longForQuery(sql,
                "select count(*) from imagens where idimg = ?", new String[]{String.valueOf(image.attachmentId)}));
    }

    /** One customer, "Ana Mercearia", and one product, "Caneta azul", saved as their screens save them. */
    private static DatabaseHelper customerAndProduct() {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Company2 c = new Company2();
        c.name = "Ana Mercearia";
        // typeEmployer "S" and a reference from peekCompanyCode(false) are set before the save.
        c.typeEmployer = "S";
        c.reference = db.peekCompanyCode(false);
        db.save(c);
        Product p = new Product();
        p.reference = "CAN01";
        p.description = "Caneta azul";
        p.salePrice = 2.5;
        // The product is saved with Boolean.FALSE, unlike the true passed by PrintingTest's sale
        // helper.
        db.saveProduto(p, Boolean.FALSE);
        return db;
    }
}
