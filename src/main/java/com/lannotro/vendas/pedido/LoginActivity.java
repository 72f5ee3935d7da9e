/*
 * Runs once at app start to make sure the database, configuration, installation id and default
 * profile exist. It then applies a chain of one-time seeding and migration steps. Each step is
 * guarded by a marker read from the database record table or from RegistryStore and is set to "1"
 * afterwards, so it is skipped on later launches. If any user exists, the profile and data
 * migrations run and MainActivity opens. Otherwise the configuration is reset, a first user is
 * created on the first profile, default data is seeded and CustomIntro opens. Both paths finish
 * this activity.
 */
package com.lannotro.vendas.pedido;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.intro.CustomIntro;
import com.lannotro.vendas.ConfigProcessosActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.AppConfig;
import app.sales.db.Tag;
import app.sales.db.OperationType;
import app.sales.db.Product;
import app.sales.db.Profile;
import app.sales.db.RegistryStore;
import app.sales.db.RegistryStore.RegistryKey;
import app.sales.db.Customer;
import app.sales.ui.EventStore;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ColorPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

 @Override public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_login);

   // Opens the database once before the shared helper below is used; the returned handle is
   // discarded.
   new DatabaseHelper(getApplicationContext()).getWritableDatabase();

   DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
   AppConfig config = AppConfig.current();
   // With no current configuration, a default one is saved first so the installation id and
   // profile steps below have a record to work on.
   if (config == null) {
    config = new AppConfig();
    db.saveConfig(config);
    db.ensureInstallationId (config);
   }

   db.ensureInstallationId (config);
   db.ensureDefaultPerfil ();

   // An empty marker means the step has not run yet. Here the categories seeded come from
   // BudgetCategory.all().
   String registro = db.getRecordValue("cat_financeiras", "");
   if (registro.isEmpty()) {
    java.util.ArrayList<BudgetCategory> all = (ArrayList<BudgetCategory>) BudgetCategory.all();
    for(BudgetCategory cat:all){
     db.saveFinancialCategory(cat);
    }
    // Setting the colour marker here too means a fresh install skips the recolouring step below.
    // That step only runs where categories were seeded but the colour marker was never written.
    db.setRegistro("cat_financeiras", "1");
    db.setRegistro("cat_financeiras_cores", "1");
   }

   registro = db.getRecordValue("cat_financeiras_cores", "");
   if (registro.isEmpty()) {
    ColorPalette fx = new ColorPalette();
    java.util.ArrayList<BudgetCategory> listCatFinan = (ArrayList<BudgetCategory>) db.listFinancialCategories();
    for(BudgetCategory cat : listCatFinan){
     // One palette hands out successive colours in list order into each category's rank; every
     // category is coloured before any is saved.
     cat.rank = fx.nextColor();
    }
    for(BudgetCategory cat : listCatFinan){
     db.saveFinancialCategory(cat);
    }
    db.setRegistro("cat_financeiras_cores", "1");
   }

   // This marker lives in RegistryStore rather than in the database record table used above.
   registro = RegistryStore.readString(RegistryKey.OPERACOES, "");
   if (registro.isEmpty()) {

    ArrayList<OperationType> listaOperacões = new ArrayList<OperationType>();

    // VENDA leaves billable and stockable at the OperationType defaults; the other five types set
    // both flags explicitly to "S" or "N".
    OperationType op = new OperationType();
    op.name = "VENDA";
    op.kindCode = "V";
    listaOperacões.add(op);

    op = new OperationType();
    op.name = "BONIFICAÇÃO";
    op.kindCode = "S";
    op.billable = "N";
    op.stockable = "S";
    listaOperacões.add(op);

    op = new OperationType();
    op.name = "TROCA";
    op.kindCode = "S";
    op.billable = "N";
    op.stockable = "N";
    listaOperacões.add(op);

    op = new OperationType();
    op.name = "COMPRA";
    op.kindCode = "C";
    op.billable = "S";
    op.stockable = "S";
    listaOperacões.add(op);

    op = new OperationType();
    op.name = "SAÍDA";
    op.kindCode = "S";
    op.billable = "S";
    op.stockable = "S";
    listaOperacões.add(op);

    op = new OperationType();
    op.name = "ENTRADA";
    op.kindCode = "E";
    op.billable = "S";
    op.stockable = "S";
    listaOperacões.add(op);

    for(OperationType operacao:listaOperacões){
     db.saveOperation (operacao);
    }
    RegistryStore.writeString(RegistryKey.OPERACOES, "1");
   }

   registro = db.getRecordValue("tipos_doc_emp", "");
   if (registro.isEmpty()) {
    ArrayList<Tag> listDocType = new ArrayList<Tag>();
    Tag dt;
    Locale locale = Locale.getDefault();

    // Country codes are remapped before lookup: UK becomes GB, LG becomes ES, and a country of
    // "en" switches to the US locale.
    if (locale.getCountry().equals("UK"))
     locale = new Locale(locale.getLanguage(), "GB");

    if (locale.getCountry().equals("LG"))
     locale = new Locale(locale.getLanguage(), "ES");

    if (locale.getCountry().equals("en"))
     locale = Locale.US;

    String pais = locale.getCountry();
    // A country not listed below keeps this empty array, so no document types are inserted but the
    // marker is still written and the step never retries.
    String[] listDocs = new String[0];

    if (pais.equals("AR")){
     listDocs = new String[] { "CUIT", "DNI", "CI", "LC", "LE" };
    }
    if (pais.equals("BO")){
     listDocs = new String[] { "NIT" };
    }
    if (pais.equals("CL")){
     listDocs = new String[] { "RUN", "RUT" };
    }
    if (pais.equals("CO")){
     listDocs = new String[] { "NIT", "CC", "CE" };
    }
    if (pais.equals("CR")){
     listDocs = new String[] { "RNC" };
    }
    if (pais.equals("DO")){
     listDocs = new String[] { "NITE" };
    }
    if (pais.equals("EC")){
     listDocs = new String[] { "RUC" };
    }
    if (pais.equals("SV")){
     listDocs = new String[] { "NIT" };
    }
    if (pais.equals("GT")){
     listDocs = new String[] { "NIT" };
    }
    if (pais.equals("HN")){
     listDocs = new String[] { "RTN" };
    }
    if (pais.equals("MX")){
     listDocs = new String[] { "RFC" };
    }
    if (pais.equals("NI")){
     listDocs = new String[] { "RUC" };
    }
    if (pais.equals("PA")){
     listDocs = new String[] { "NIT" };
    }
    if (pais.equals("PY")){
     listDocs = new String[] { "RUC" };
    }
    if (pais.equals("PE")){
     listDocs = new String[] { "RUC" };
    }
    if (pais.equals("ES")){
     listDocs = new String[] { "DNI", "NIF" };
    }
    if (pais.equals("UY")){
     listDocs = new String[] { "RUT", "CI" };
    }
    if (pais.equals("VE")){
     listDocs = new String[] { "RIF" };
    }
    if (pais.equals("BR")){
     // Brazil's document names come from string resources instead of literals.
     listDocs = new String[] { VMApp.getResourceString(R.string.br_cnpj), VMApp.getResourceString(R.string.br_cpf) };
    }
    if (pais.equals("PT")){
     listDocs = new String[] { "NIF", "NIPC" };
    }
    if (pais.equals("MZ")){
     listDocs = new String[] { "NUIT" };
    }
    if (pais.equals("AO")){
     listDocs = new String[] { "NIF" };
    }

    for (String doc : listDocs) {
     // Each document name becomes a Tag whose second argument is 0.
     dt = new Tag(doc, 0);
     listDocType.add (dt);
    }

    for(Tag dtp:listDocType){
     db.insertDocType(dtp);
    }

    db.setRegistro("tipos_doc_emp", "1");
   }

   EventStore es = new EventStore(this);
   // The marker for sample events is read through the helper obtained from the EventStore's own
   // application context.
   DatabaseHelper esDb = DatabaseHelper.getInstance(es.appContext);
   registro = esDb.getRecordValue("eventos_exemplo", "");
   if (registro.isEmpty()) {
    es.seedDefaults();
    esDb.setRegistro("eventos_exemplo", "1");
   }


   registro = RegistryStore.readString(RegistryKey.ATUALIZAR_REFERENCIA_REPRESENTADA, "");
   if (registro.isEmpty()) {
    db.fixUserReferences(db.getWritableDatabase());
    RegistryStore.writeString(RegistryKey.ATUALIZAR_REFERENCIA_REPRESENTADA, "1");
   }

   // Whether any user exists chooses the path: existing installations migrate and go to
   // MainActivity, while an empty list goes to first-run setup.
   ArrayList<Customer> users = (ArrayList<Customer>) db.listUsers();
   if (users.size() > 0) {
    long idper = AppUtils.getActiveProfileId();
    ContentValues values = new ContentValues();
    values.put("idperfil", idper);
    // This backfill of registros rows without a profile runs on every launch on this path, not
    // once; the row count is not used.
    int rows = db.getWritableDatabase().update("registros", values, "idperfil is null", null);

    registro = RegistryStore.readString(RegistryKey.ATUALIZA_PERFIL, "");
    if (registro.isEmpty()) {
     idper = AppUtils.getActiveProfileId();
     ContentValues values2 = new ContentValues();
     values2.put("idperfil", idper);
     SQLiteDatabase ddb = db.getWritableDatabase();
     // The same backfill for empresas, but guarded so it runs once per installation.
     rows = ddb.update("empresas", values2, "idperfil is null", null);

     RegistryStore.writeString(RegistryKey.ATUALIZA_PERFIL, "1");
    }

    registro = RegistryStore.readString(RegistryKey.ATUALIZA_PERFIL_EVENTOS, "");
    if (registro.isEmpty()) {
     idper = AppUtils.getActiveProfileId();
     ContentValues values3 = new ContentValues();
     values3.put("idperfil", idper);
     SQLiteDatabase ddb3 = db.getWritableDatabase();
     rows = ddb3.update("eventos", values3, "idperfil is null", null);

     RegistryStore.writeString(RegistryKey.ATUALIZA_PERFIL_EVENTOS, "1");
    }

    registro = RegistryStore.readString(RegistryKey.ATUALIZAR_PREC_VENDA_FLEX, "");
    if (registro.isEmpty()) {
     // For order items whose vlr_flex is 0 or null (ifnull treats null as 0), this copies vlr_unit
     // into preco_venda and zeroes both flex columns.
     DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getWritableDatabase().execSQL("update pedidos_itens set preco_venda = vlr_unit, vlr_flex_unit = 0, vlr_flex = 0  where ifnull(vlr_flex,0) = 0");
     RegistryStore.writeString(RegistryKey.ATUALIZAR_PREC_VENDA_FLEX, "1");
    }

    registro = RegistryStore.readString(RegistryKey.ATUALIZAR_SEQ_TITULOS_BAIXAS2, "");
    if (registro.isEmpty()) {
     // Sets the titulos_baixas sequence to 20000, once.
     db.setSequence("titulos_baixas", 20000);
     RegistryStore.writeString(RegistryKey.ATUALIZAR_SEQ_TITULOS_BAIXAS2, "1");
    }

    registro = RegistryStore.readString(RegistryKey.ATUALIZAR_CAMPO_BUSCA, "");
    if (registro.isEmpty()) {
     ConfigProcessosActivity.normalizarCamposBusca();
     RegistryStore.writeString(RegistryKey.ATUALIZAR_CAMPO_BUSCA, "1");
    }

    registro = RegistryStore.readString(RegistryKey.ATUALIZAR_MARCA_POR_REPRESENTADA, "");
    if (registro.isEmpty()) {
     // Exceptions are swallowed so the marker is still written. Brands are reassigned only when
     // exactly one user exists; with two users, marcas is left untouched.
     try {
      ArrayList<Customer> usuarios = (ArrayList<Customer>) db.listUsers();
      if(usuarios.size() == 1){
     	 SQLiteDatabase ddb = db.getWritableDatabase();
          ddb.execSQL("update marcas set idusuario = " + usuarios.get(0).customerId);
      }
     }catch(Exception e){
     }
     RegistryStore.writeString(RegistryKey.ATUALIZAR_MARCA_POR_REPRESENTADA, "1");
    }

    // Has no marker, so it runs on every launch that reaches this path.
    ConfigProcessosActivity.atualizarIdContaTitulos(db, false);

    registro = RegistryStore.readString(RegistryKey.INCREMENTA_SEQ_EMPRESAS, "");
    if (registro.isEmpty()) {
     try {
      // If the peeked company code parses above 3, the empresas sequence advances 20 times: "5"
      // moves it by 20, "2" leaves it alone. A non-numeric code throws NumberFormatException,
      // which is printed, and the marker is still set.
      String code = db.peekCompanyCode(false);
      if (Integer.parseInt(code) > 3)
       for(int i = 0; i < 20; i++)
        db.nextSequence("empresas", true);
     }
     catch(Exception ex){
      ex.printStackTrace();
     }
     RegistryStore.writeString(RegistryKey.INCREMENTA_SEQ_EMPRESAS, "1");
    }

    registro = RegistryStore.readString(RegistryKey.ATUALIZAR_IMAGEMS_CONTALANCS_BAIXAS, "");
    if (registro.isEmpty()) {
     SQLiteDatabase ddb4 = db.getWritableDatabase();
     long idperfil = AppUtils.getActiveProfile().localId;
     ContentValues contentValues = new ContentValues();
     contentValues.put("idperfil", idperfil);
     // A null where clause gives every contas_lanc row the active profile's localId.
     rows = ddb4.update("contas_lanc", contentValues, null, null);

     List<Product> listaDeItens = db.listAllProducts();
     for (Product item : listaDeItens) {
      // contentValues is reused, so each update on imagens matched by idmaterial carries both
      // idperfil and that product's localCode as idusuario.
      contentValues.put("idperfil", idperfil);
      contentValues.put("idusuario", item.localCode);
      ddb4.update("imagens", contentValues, "idmaterial=?", new String[]{String.valueOf(item.id)});
     }

     ArrayList<BillTitle> titulos = (ArrayList<BillTitle>) db.getAllReceivables();

     ContentValues contentValues2 = new ContentValues();

     for (BillTitle titulo : titulos) {
      // Each receivable's agentId is written as idusuario onto the titulos_baixas rows with that
      // title's row id.
      contentValues2.put("idusuario", titulo.agentId);
      ddb4.update("titulos_baixas", contentValues2, "idtitulo=?", new String[]{String.valueOf(titulo.titleRowId)});
     }

     RegistryStore.writeString(RegistryKey.ATUALIZAR_IMAGEMS_CONTALANCS_BAIXAS, "1");
    }

    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    startActivity(intent);
    // finish removes this activity, so Back from MainActivity does not return here.
    finish();
   }
   else{
    // no user yet: reset the configuration to a trial and create the first user
    db = DatabaseHelper.getInstance(getApplicationContext());

    AppConfig config2 = db.loadConfig(null);

    // The cleared deviceId is saved before the licence fields change. updateMyConfig then writes
    // licenseType and lastUse moved 45 days forward.
    config2.deviceId = "";
    db.saveConfig(config2);

    config2.licenseType = "T";
    config2.lastUse.addDays(45);

    db.updateMyConfig(config2);

    ArrayList<Profile> pes = (ArrayList<Profile>) db.getAllProfiles();
    // Takes the first profile, which ensureDefaultPerfil above prepares. An empty list would throw
    // IndexOutOfBoundsException.
    Profile perfil = pes.get(0);
    perfil.email = "";
    db.savePerfil(perfil);

    Customer usuario = new Customer();
    usuario.profileRef = perfil.localId;
    // customerId is read only after saveUsuario, when it is passed to seedDefaultData below.
    db.saveUsuario(usuario);

    AppUtils.saveConfig(usuario);

    // Resets the seller id to 0 for the new user.
    AppUtils.setSellerId(0);

    AppUtils2.seedDefaultData(usuario.profileRef, usuario.customerId, db);

    Intent intent = new Intent(this, CustomIntro.class);
    startActivity(intent);
    finish();
	  }
 }
}
