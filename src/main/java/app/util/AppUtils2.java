/*
 * Static helper methods for the rest of the app. Lenient JSON readers turn missing or bad fields
 * into 0 or empty strings, and joiners flatten entity lists into comma-separated ids.
 * seedDefaultData fills a new profile with payment methods, payment terms, price tables, products
 * and a sample order, and other methods cover pinned shortcuts, fingerprint checks, map intents
 * and permission prompts. A second group serves zip and spreadsheet handling: file-header lookup
 * in a ZipModel, DOS timestamp packing, little-endian byte reads and writes, charset detection and
 * CRC computation. The only shared state is the pair of static fields that getDecimalFormat fills
 * on first use and reuses afterwards.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.IconCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.map.MapsActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.dialogs.PermissionsDialog;
import app.dialogs.Refreshable;
import app.listener.NetworkUtils;
import app.sales.db.AppConfig;
import app.sales.db.Brand;
import app.sales.db.BudgetCategory;
import app.sales.db.Category;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PriceTable;
import app.sales.db.Product;
import app.sales.db.SequencedItem;
import app.sms.ApiClient;

import java.io.Closeable;
import java.io.DataInput;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils2 {

    /**
     * Null maps to the empty string, so callers can concatenate or compare the result without a
     * null check; any other object goes through its own toString.
     */
    public static String toStringOrEmpty(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * The response's success flag (ApiClient.keySuccess). Any failure gives false: a null object,
     * a missing key or a non-boolean value.
     */
    public static boolean isSuccess(JSONObject jsonObject) {
        boolean success=false;
        try{
            success = jsonObject.getBoolean(ApiClient.KEY_SUCCESS);
        }catch (Exception e){

        }
        return success;
    }

    /**
     * A null object, a missing field and a non-numeric value all give 0, so a stored 0 cannot be
     * told apart from a failure. getInt also accepts numeric text and truncates fractions, so "12"
     * reads as 12 and 3.7 as 3.
     */
    public static int optInt(JSONObject jsonObject, String field) {
        if (jsonObject == null) return 0;
        int d=0;
        try{
            d = jsonObject.getInt(field);
        }
        catch (Exception e){

        }
        return d;
    }

    /**
     * A null object and a missing field both give the empty string. Only JSONException is caught
     * here, which getString raises for an absent key.
     */
    public static String optString(JSONObject jsonObject, String field) {
        if (jsonObject == null) return "";
        String s="";
        try{
            s = jsonObject.getString(field);
            // getString renders a JSON null as the four-letter text null, so this comparison maps
            // a null field to empty. A genuine string value spelled null is emptied too.
            if(s.equals("null")){
                s="";
            }
        }catch (JSONException e){

        }

        return s;
    }

    /** optString under the name the licence checks call. */
    public static String readString(JSONObject jsonObject, String field) { return optString(jsonObject, field); }

    /**
     * Same fallback rule as optInt: a null object, a missing key or an unparsable value gives 0.
     * getDouble accepts numeric text such as "2.5" with a dot separator; comma decimals need
     * parseLocalizedDouble.
     */
    public static double optDouble(JSONObject jsonObject, String field) {

        if (jsonObject == null) return 0;
        double d=0;
        try{
            d = jsonObject.getDouble(field);

        }catch (Exception e){

        }

        return d;
    }
    /**
     * Long counterpart of optInt, for values beyond the int range; every failure gives 0.
     */
    public static long optLong(JSONObject jsonObject, String field) {
        if (jsonObject == null) return 0;
        long l=0;
        try{
            l = jsonObject.getLong(field);
        }
        catch (Exception e){

        }
        return l;
    }
    /**
     * Returns the object stored under ApiClient.KEY_DATA. It returns a new empty JSONObject when
     * the key is absent, when the value is not an object or when jsonObject is null, so callers
     * can chain optX reads on the result without null checks.
     */
    public static JSONObject optNestedObject(JSONObject jsonObject) {

        JSONObject Jo;
        try{
            Jo = jsonObject.getJSONObject(ApiClient.KEY_DATA);
        }catch (Exception e){
            Jo=new JSONObject();
        }
        return Jo;
    }
    /**
     * Reads the KEY_MESSAGE field with an empty default. The try block only matters for a null
     * _jo, whose optString call throws; that case also yields empty.
     */
    public static String optStringOrEmpty(JSONObject _jo) {
        String s="";
        try{
            s = _jo.optString(ApiClient.KEY_MESSAGE, "");

        }catch (Exception e){

        }

        return s;
    }
    /**
     * Parses numeric text under the given locale's separators, then under Locale.US, and finally
     * gives 0. NumberFormat.parse reads the longest valid prefix and throws only when there is
     * none. The US attempt therefore runs only for text that does not start with a number in the
     * given locale: "abc" fails both and returns 0.
     */
    public static double parseLocalizedDouble(JSONObject _jo, String _key, Locale locale) {

        String valueStr = AppUtils2.optString(_jo,_key);
        //para o caso do valor estar vazio e nao decimal
        if (valueStr.trim().equals("")) return 0;
        //try with current locale, else try with English (decimal separator
        try { return NumberFormat.getInstance(locale).parse(valueStr).doubleValue();
        } catch (Exception ex) {
            try { return NumberFormat.getInstance(Locale.US).parse(valueStr).doubleValue(); } catch (Exception ex1) { return 0; }}
    }


    /**
     * Comma-separated category ids in list order, without spaces: ids 3, 8 and 12 give "3,8,12". A
     * null list returns empty, and an empty list also joins to empty.
     */
    public static String joinCategoryIds(List<Category> items){
        if(items==null){
            return "";
        }
        List<String> list= new ArrayList<>();
        for(Category item2 : items){
            list.add(String.valueOf(item2.id));
        }
        return TextUtils.join(",",list);
    }
    /**
     * Same shape as joinCategoryIds but over descriptions; TextUtils.join writes a null
     * description as the text null.
     */
    public static String joinNames(List<Category> items){
        if(items==null){
            return "";
        }
        List<String> list= new ArrayList<>();
        for(Category item2 : items){
            list.add(item2.description);
        }
        return TextUtils.join(",",list);
    }

    /**
     * Requires a non-null list, because the for-each dereferences it directly. Ids are boxed into
     * Long in list order.
     */
    public static List<Long> idsOfBrands(List<Brand> items) {
        List<Long> list=new ArrayList<Long>();
        for(Brand cat : items){
            list.add(cat.id);
        }
        return list;
    }

    /**
     * Category version of idsOfBrands with the same non-null precondition.
     */
    public static List<Long> idsOfItems(List<Category> items) {
        List<Long> list=new ArrayList<Long>();
        for(Category cat : items){
            list.add(cat.id);
        }

        return list;
    }
    /**
     * Comma-joined brand ids in list order; a null list gives empty.
     */
    public static String joinBrandIds(List<Brand> items){
        if(items==null){
            return "";
        }
        List<String> list= new ArrayList<>();
        for(Brand item2 : items){
            list.add(String.valueOf(item2.id));
        }
        return TextUtils.join(",",list);
    }
    /**
     * Joins the reference field of each Brand, not its id; String.valueOf renders a null reference
     * as the text null.
     */
    public static String joinPaymentCodes(List<Brand> items){
        if(items==null){
            return "";
        }
        List<String> list= new ArrayList<>();
        for(Brand item2 : items){
            list.add(String.valueOf(item2.reference));
        }
        return TextUtils.join(",",list);
    }

    /**
     * Inserts four payment methods for the given user, labelled by the dinheiro, debito, cartao
     * and cheque strings. Each gets id 0, the active flag and a reference read from peekChargeCode
     * right before its own save.
     */
    public static void addDefaultPaymentMethods(long perfilID, DatabaseHelper dh){
        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.id = 0L;
        paymentMethod.description = VMApp.getResourceString(R.string.dinheiro);
        paymentMethod.userId = perfilID;
        paymentMethod.reference = dh.peekChargeCode(false);
        // "S" is the same marker that seedDefaultData passes to get_CondPagtos and
        // listFormasCobrancaAtivo when listing active records.
        paymentMethod.active = "S";
        // Each record is saved before the next peekChargeCode call, so the code for the next
        // method is read only after this one is stored.
        dh.saveFormaCobranca(paymentMethod);

        paymentMethod = new PaymentMethod();
        paymentMethod.id = 0L;
        paymentMethod.description = VMApp.getResourceString(R.string.debito);
        paymentMethod.userId = perfilID;
        paymentMethod.reference = dh.peekChargeCode(false);
        paymentMethod.active = "S";
        dh.saveFormaCobranca(paymentMethod);

        paymentMethod = new PaymentMethod();
        paymentMethod.id = 0L;
        paymentMethod.description = VMApp.getResourceString(R.string.cartao);
        paymentMethod.userId = perfilID;
        paymentMethod.reference = dh.peekChargeCode(false);
        paymentMethod.active = "S";
        dh.saveFormaCobranca(paymentMethod);

        paymentMethod = new PaymentMethod();
        paymentMethod.id = 0L;
        paymentMethod.description = VMApp.getResourceString(R.string.cheque);
        paymentMethod.userId = perfilID;
        paymentMethod.reference = dh.peekChargeCode(false);
        paymentMethod.active = "S";
        dh.saveFormaCobranca(paymentMethod);
    }


    /**
     * Saves five payment terms for the user. The third constructor argument is a day list as text:
     * "0", "7", "30" and "30,60,90" with kind "V", and "10" with kind "F". The remaining numbers
     * and strings are 0 or empty for every term.
     */
    public static void addDefaultPaymentTerms(long perfilID, DatabaseHelper dh){
        PaymentTerm paymentTerm;
        // peekPaymentCondCode is read once per term, just before the save that stores it, matching
        // the pattern in addDefaultPaymentMethods.
        paymentTerm = new PaymentTerm(0, VMApp.getResourceString(R.string.a_vista),
                "0",perfilID,dh.peekPaymentCondCode(false),"S","V",0,0,"","",
                "","");
        dh.saveCondicaoPagto(paymentTerm);

        paymentTerm = new PaymentTerm(0, VMApp.getResourceString(R.string.dias7),
                "7",perfilID,dh.peekPaymentCondCode(false),"S","V",0,0,"","",
                "","");
        dh.saveCondicaoPagto(paymentTerm);

        paymentTerm = new PaymentTerm(0, VMApp.getResourceString(R.string.dias30),
                "30",perfilID,dh.peekPaymentCondCode(false),"S","V",0,0,"","",
                "","");
        dh.saveCondicaoPagto(paymentTerm);

        paymentTerm = new PaymentTerm(0, VMApp.getResourceString(R.string.dias306090),
                "30,60,90",perfilID,dh.peekPaymentCondCode(false),"S","V",0,0,"","",
                "","");
        dh.saveCondicaoPagto(paymentTerm);


        // The only term with kind "F" instead of "V"; its "10" pairs with the dia_10_todo_mes
        // label.
        paymentTerm = new PaymentTerm(0, VMApp.getResourceString(R.string.dia_10_todo_mes),
                "10",perfilID,dh.peekPaymentCondCode(false),"S","F",0,0,"","",
                "","");
        dh.saveCondicaoPagto(paymentTerm);



    }


    /**
     * Cached MoneyCurrency that getDecimalFormat loads while building the shared symbols if it is
     * still null. It is public, so other code may assign it before the first getDecimalFormat
     * call.
     */
    public static MoneyCurrency settings;
    /**
     * Symbols built once by getDecimalFormat and reused for every format it creates. Setting this
     * field back to null makes the next call rebuild it from the current default locale and
     * settings.
     */
    public static DecimalFormatSymbols decimalFormatSymbols;
    /**
     * Returns a new DecimalFormat for the pattern on each call, but reuses one cached
     * DecimalFormatSymbols. The symbols come from the default locale and take the saved currency
     * symbol when its isoCode is not empty. Under a Spanish-language default locale they get comma
     * decimals and dot grouping, so pattern #,##0.00 formats 1234.5 as 1.234,50.
     */
    public static DecimalFormat getDecimalFormat(String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);

        if (decimalFormatSymbols == null) {
            decimalFormatSymbols = DecimalFormatSymbols.getInstance();

            // The saved currency is loaded only when no other code has set settings yet.
            if (settings == null) settings = MoneyCurrency.loadSaved();

            // An empty isoCode leaves the locale's own currency symbol in place.
            if (!settings.isoCode.equals("")) {
                decimalFormatSymbols.setCurrencySymbol(settings.symbol);
            }

            // Compares only the language, so every Spanish region matches and has its separators
            // forced, whatever that country's own conventions are.
            if ((decimalFormatSymbols!=null) && (Locale.getDefault().getLanguage().equals(new Locale("es").getLanguage()))) {
                decimalFormatSymbols.setDecimalSeparator(',');
                decimalFormatSymbols.setMonetaryDecimalSeparator(',');
                decimalFormatSymbols.setGroupingSeparator('.');
            }

        }

        // Applied on every call, so a rebuilt cache reaches only formats created after the
        // rebuild.
        df.setDecimalFormatSymbols(decimalFormatSymbols);

        return df;
    }

    /**
     * Compares against the running platform's API level: isSdkAtLeast(24) is true on API 24 and
     * above.
     */
    public static final boolean isSdkAtLeast(int value) {
        return Build.VERSION.SDK_INT >= value;
    }


    /**
     * From API 24 the configuration holds a locale list, and entry 0 is the top preference; older
     * versions expose the single locale field.
     */
    @NonNull
    public static final Locale getLocaleCompat(@NonNull Configuration configuration) {
        Locale locale;
        if (isSdkAtLeast(24)) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale;
    }

    /**
     * Current calendar year in the default time zone plus addYears: if the year is Y,
     * yearOffset(-1) returns Y-1.
     */
    public static int yearOffset(int addYears) {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + addYears;
    }
    /**
     * A new array is built on each call, so a caller that edits it does not affect later callers.
     */
    public static String[] supportedLanguages()
    {
        return new String[]{"pt","es","en","hi"};
    }
    /**
     * Fills a new profile with sample data in a fixed order: two companies if the profile has
     * none, two price tables, payment methods and terms, two products, and finally one order with
     * two items. The order comes last because it needs the company id, a payment term, a payment
     * method and both product ids created before it. Terms are looked up for newCompanyID, but the
     * payment method comes from the DatabaseHelper for the application context and the current
     * Customer.
     */
    public static void seedDefaultData(long profileId, long newCompanyID, DatabaseHelper dh) {
        // Empresas padrão obrigatórias (Consumidor Final + Cliente teste limite crédito)
        long consumerId = 0;
        // Companies are added only when the profile has none. On a repeat call consumerId stays 0
        // and no order is made, while price tables, payment data and products are still added
        // again.
        int count = dh.countEmpresasByPerfil(profileId);
        if (count == 0) {
            Company2 c = new Company2();
            c.name = VMApp.getResourceString(R.string.consumidor_final);
            c.profileId = profileId;
            dh.saveCompany(c);
            // Read back after saveCompany; the order block below runs only when this value is
            // above 0.
            consumerId = c.companyId;
            c = new Company2();
            c.name = VMApp.getResourceString(R.string.cliente_teste_limite_cred);
            c.profileId = profileId;
            // The credit limit of 150 is set only on the second company.
            c.creditLimit = 150;
            dh.saveCompany(c);
        }

        // Tabelas de preço sugeridas
        PriceTable pt = new PriceTable();
        // Both price tables point at newCompanyID through webId, and each reads its code from
        // peekPriceTableCode just before its own save.
        pt.webId = newCompanyID;
        pt.kind = "D";
        pt.tableCode = dh.peekPriceTableCode(false);
        pt.description = VMApp.getResourceString(R.string.atacado);
        // Kind "D" carries -20 and kind "A" carries 10.
        pt.discount = -20;
        dh.savePriceTable(pt);

        pt = new PriceTable();
        pt.webId = newCompanyID;
        pt.kind = "A";
        pt.tableCode = dh.peekPriceTableCode(false);
        pt.description = VMApp.getResourceString(R.string.varejo);
        pt.discount = 10;
        dh.savePriceTable(pt);

        // Payment methods and terms are saved before the order block, which reads the terms back
        // through get_CondPagtos.
        addDefaultPaymentMethods(newCompanyID, dh);

        addDefaultPaymentTerms(newCompanyID, dh);

        // Produtos padrão
        Product p = new Product();
        p.description = VMApp.getResourceString(R.string.produto_padrao_1);
        // Each product reads its code from peekProductCode right before its own saveProduto. Both
        // Product objects are kept so the order items can use their ids after saving.
        p.reference = dh.peekProductCode(false);
        p.volume = 1;
        p.packSize = 1;
        p.localCode = newCompanyID;
        dh.saveProduto(p, true);

        Product p2 = new Product();
        p2.description = VMApp.getResourceString(R.string.produto_padrao_2);
        p2.reference = dh.peekProductCode(false);
        p2.volume = 1;
        p2.packSize = 1;
        p2.localCode = newCompanyID;
        dh.saveProduto(p2, true);

        // Pedido padrão para o Consumidor Final
        if (consumerId > 0) {
            Order2 order = new Order2();
            // nextSequence is called with true, while the peek calls in this method pass false;
            // its result becomes the order number as text.
            order.orderNumber = String.valueOf(dh.nextSequence("NRO_PEDIDO", true));
            order.userId = newCompanyID;
            order.companyId = consumerId;
            List<PaymentTerm> terms = dh.get_CondPagtos(newCompanyID, "S");
            // Term id 0 is used when get_CondPagtos returns no active term for newCompanyID;
            // otherwise the first row wins.
            order.paymentTermsId = terms.isEmpty() ? 0 : terms.get(0).termId;

            // The payment method comes from a DatabaseHelper for the application context and from
            // the current Customer, not from the dh and newCompanyID used above. When that
            // customer has no active method, the four defaults are added for the customer and the
            // list is read again.
            DatabaseHelper dhPerfil = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
            Customer currentUser = Customer.getInstance();
            ArrayList<PaymentMethod> paymentMethods = dhPerfil.listFormasCobrancaAtivo(currentUser.customerId, "");
            if (paymentMethods.size() == 0) {
                addDefaultPaymentMethods(currentUser.customerId, dhPerfil);
                paymentMethods = dhPerfil.listFormasCobrancaAtivo(currentUser.customerId, "");
            }
            // get(0) needs at least one active method after the refill; an empty list at this
            // point throws IndexOutOfBoundsException.
            order.chargeId = paymentMethods.get(0).id;

            OrderItem3 item = new OrderItem3();
            item.materialId = p.id;
            item.quantity = 1;
            item.unitPrice = 5;
            item.totalValue = item.finalValue = 11;
            order.items.add(item);

            item = new OrderItem3();
            item.materialId = p2.id;
            item.quantity = 2;
            item.unitPrice = 6;
            item.totalValue = item.finalValue = 22;
            order.items.add(item);

            // Called once both items are in order.items and before saveOrder stores the order.
            order.recalculate();
            dh.saveOrder(order);
            // Items are saved only after the order, since each needs order.orderId. Sequence
            // starts at 0 and follows list order, so the two items get 0 and 1.
            int ordering = 0;
            for (OrderItem3 it : order.items) {
                it.orderId = order.orderId;
                it.sequence = ordering++;
                dh.savePedidoItem(it);
            }
        }
    }
    /**
     * Scales by screen density and rounds to the nearest pixel by adding 0.5 before truncation:
     * 10dp at density 1.5 gives 15, and 16dp at 2.625 gives 42.0 + 0.5, truncated to 42.
     */
    public static int dpToPx(float dp, Context c) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Every method other than GET and HEAD counts, including OPTIONS. The comparison is
     * case-sensitive, so "get" counts as well, and a null method throws NullPointerException.
     */
    public static boolean isUnsafeMethod(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /**
     * Returns only the encoded path plus any query, with no scheme or host despite the local name:
     * path /api/items with query id=2 gives /api/items?id=2, and a URL without a query gives just
     * the path.
     */
    public static String urlToString(okhttp3.HttpUrl url) {
        String host = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            host += "?" + query;
        }
        return host;
    }

    /**
     * Does nothing for a null or empty label; otherwise delegates without extras.
     */
    public static void addShortcut(Context context, Activity activity, int icon, String id, String label) {
        if (!TextUtils.isEmpty(label)) {
            addShortcutWithExtras(context, activity, icon, id, label, null);
        }
    }

    /**
     * Puts one long extra under stringKey so the launched activity can read it back, then
     * delegates; empty labels are ignored.
     */
    public static void addShortcutWithLong(Context context, Activity activity, int icon, String id, String label, String stringKey, long longValue) {
        if (!TextUtils.isEmpty(label)) {
            Bundle b = new Bundle();
            b.putLong(stringKey, longValue);
            addShortcutWithExtras(context, activity, icon, id, label, b);
        }
    }

    /**
     * Requests a pinned shortcut that reopens the given activity's class with ACTION_MAIN and the
     * optional extras. When ShortcutManagerCompat says pinning is unsupported, only a message is
     * shown. On API 26 and later the request goes through ShortcutManager. Below that it sends an
     * INSTALL_SHORTCUT broadcast that carries the intent, the label and the icon as a bitmap or a
     * resource.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void addShortcutWithExtras(Context context, Activity activity, int icon, String id, String label, Bundle bundle) {
        if (!TextUtils.isEmpty(label)) {
            if (androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                // The intent targets the runtime class of activity, so the shortcut reopens the
                // screen that made the call.
                Intent intent = new Intent(context, activity.getClass());
                intent.setAction(Intent.ACTION_MAIN);
                if (bundle != null) intent.putExtras(bundle);

                ShortcutFields shortcut = new ShortcutFields();
                shortcut.context = context;
                shortcut.id = id;
                shortcut.intents = new Intent[] {intent};
                shortcut.label = label;

                if (context == null) {
                    throw new IllegalArgumentException("Context must not be null.");
                }
                // The icon is looked up in the app's own package by the given resource id.
                shortcut.icon = IconCompat.createWithResource(context.getResources(), context.getPackageName(), icon);

                if (TextUtils.isEmpty(shortcut.label)) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                } else if (shortcut.intents == null || shortcut.intents.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(shortcut.context, shortcut.id)
                                .setShortLabel(shortcut.label)
                                .setIntents(shortcut.intents);

                        if (shortcut.icon != null) {
                            builder.setIcon(shortcut.icon.toIcon(shortcut.context));
                        }

                        if (!TextUtils.isEmpty(null)) {
                            builder.setLongLabel(null);
                        }

                        if (!TextUtils.isEmpty(null)) {
                            builder.setDisabledMessage(null);
                        }

                        // Rank 0 is set explicitly. On API 29 and above the long-lived flag has
                        // its own setter; below that it travels in the extras under
                        // extraLongLived.
                        builder.setRank(0);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            builder.setLongLived(false);
                        } else {
                            PersistableBundle extras = new PersistableBundle();
                            extras.putBoolean("extraLongLived", false);
                            builder.setExtras(extras);
                        }

                        // The null result intent means no callback is delivered once the user
                        // accepts the pin.
                        shortcutManager.requestPinShortcut(builder.build(), null);

                    } else if (androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                        // For launchers below API 26 the shortcut is described entirely by extras
                        // on a broadcast rather than by a ShortcutInfo.
                        Intent shortcutInfo = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        // The last intent in the array is the one launched; here the array holds
                        // exactly one.
                        shortcutInfo.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut.intents[shortcut.intents.length - 1]).putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.label.toString());

                        if (shortcut.icon != null) {
                            Context c = shortcut.context;
                            IconCompat icon2 = shortcut.icon;
                            // Starts from the icon's stored resource id, or 0 for non-resource
                            // icons, and may be replaced below by a fresh lookup of the same name.
                            int iconResId = icon2.getType() == IconCompat.TYPE_RESOURCE ? icon2.getResId() : 0;
                            if (icon2.getType() == IconCompat.TYPE_RESOURCE) {

                                String resName = c.getResources().getResourceName(icon2.getResId());

                                // A name of the form package:type/name is split and looked up
                                // again with getIdentifier. The result replaces iconResId when
                                // the two differ.
                                if(resName.contains(":")){
                                    // into [0]com.package.app [1]type/name
                                    String fullName = resName.split(":", -1)[1];


                                    // With a resource name such as com.pkg:drawable/ic_cart, this
                                    // yields resType drawable and resId ic_cart, and the line
                                    // after yields pack com.pkg.
                                    String resType=  fullName.split( "/",-1)[0];
                                    String resId=  fullName.split( "/",-1)[1];

                                    String pack = resName.split(":",-1)[0];
                                    // The android package uses the framework Resources. Any other
                                    // package is resolved through PackageManager, and a failed
                                    // lookup is only logged.
                                    Resources res = "android".equals(pack) ? Resources.getSystem() : null;
                                    if (res == null) {
                                        PackageManager pm = c.getPackageManager();
                                        try {
                                            ApplicationInfo info = pm.getApplicationInfo(pack, PackageManager.GET_UNINSTALLED_PACKAGES);
                                            if (info != null) {
                                                res = pm.getResourcesForApplication(info);
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            Log.e("IconCompat", String.format("Unable to find pkg=%s for icon", pack), e);
                                        }
                                    }
                                    int newId = res.getIdentifier(resId, resType, pack);
                                    if (iconResId != newId) {
                                        Log.i("IconCompat", "Id has changed for " + pack + "/" + resId);
                                        iconResId = newId;
                                    }
                                }

                            }

                            // Bitmap and adaptive-bitmap icons both travel as an
                            // EXTRA_SHORTCUT_ICON bitmap. Resource icons travel as a
                            // ShortcutIconResource, and any other icon type throws
                            // IllegalArgumentException.
                            int iconType = icon2.getType();
                            if (iconType == IconCompat.TYPE_BITMAP) {
                                shortcutInfo.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon2.getBitmap());
                            } else if (iconType == IconCompat.TYPE_RESOURCE) {
                                try {
                                    // createPackageContext makes fromContext resolve iconResId
                                    // against the icon's own package rather than the calling
                                    // context.
                                    shortcutInfo.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(c.createPackageContext(icon2.getResPackage(), 0), iconResId));
                                } catch (PackageManager.NameNotFoundException e) {
                                    throw new IllegalArgumentException("Can't find package " + icon2.getResPackage(), e);
                                }
                            } else if (iconType == IconCompat.TYPE_ADAPTIVE_BITMAP) {
                                shortcutInfo.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon2.getBitmap());
                            } else {
                                throw new IllegalArgumentException("Icon type not supported for intent shortcuts");
                            }
                        }
                        // Sent whether or not an icon was attached.
                        context.sendBroadcast(shortcutInfo);
                    }
                }
            } else {
                // Reached when pinning is reported unsupported, on any API level.
                AppUtils.showMessage(activity, VMApp.getResourceString(R.string.nao_suportado_neste_launcher));
            }
        }
    }

    /**
     * True only on API 23 and later, when USE_FINGERPRINT is granted and a FingerprintManager
     * reports hardware. A missing permission returns false before the manager is queried.
     */
    public static boolean hasFingerprintHardware() {
        Context context = VMApp.instance.getApplicationContext();
        boolean habilitado=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    habilitado=true;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                habilitado =true;
            }
        }
        return habilitado;
    }

    /**
     * Same permission gate as hasFingerprintHardware, but asks whether at least one fingerprint is
     * enrolled; the permission is checked explicitly before the manager is used.
     */
    @SuppressLint("MissingPermission")
    public static boolean hasEnrolledFingerprint() {
        Context context = VMApp.instance.getApplicationContext();
        boolean habilitado=false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                habilitado = false;
            } else {
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                    habilitado = true;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                habilitado=true;
            }
        }
        return habilitado;
    }
    /**
     * Opens a geo: URI centred on the coordinates, with the query as a label at zoom 15, in
     * whichever app handles geo links. Locale.US keeps a dot decimal separator so the coordinates
     * parse; under a comma locale 1.5 would print as 1,5.
     */
    public static void openMapsQuery(Context context, String query, double lat, double lng) {
        try {

            // The query is URI-encoded so spaces and symbols survive inside the q parameter; the
            // coordinates are inserted as formatted numbers.
            final String LABEL = Uri.encode(query);

            final Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s@%f,%f&z=15", lat, lng, LABEL, lat, lng));

            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * setPackage restricts the intent to the Google Maps package. ActivityNotFoundException is
     * thrown and the toast shown when that app is absent, even if another navigation app is
     * installed.
     */
    public static void openGoogleNavigation(Context context, double lattitude, double longitude) {
        try {
            final Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", lattitude, longitude));
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a waze: URI with navigate=yes. Without an app registered for that scheme, the catch
     * shows the matching toast.
     */
    public static void openWazeNavigation(Context context, double lattitude, double longitude) {
        try {

            final Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "waze://?ll=%f,%f&navigate=yes", lattitude, longitude));
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            context.startActivity(mapIntent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, R.string.waze_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * %f prints six decimals under Locale.US; when no app handles the URI, the catch reuses the
     * maps toast.
     */
    public static void openStreetView(Context context, double lattitude, double longitude) {
        try {

            final Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "google.streetview:cbll=%f,%f&cbp=0,bearing,0,1,0", lattitude, longitude));
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            context.startActivity(mapIntent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts an AppUpdaterUtils check that reads a JSON changelog from the URL built on
     * ApiClient.baseUriBuilder and reports through CallbackHolder to selectionCallback. Any
     * exception during setup or start is caught here and not rethrown.
     */
    public static void checkForUpdates(Context context, SelectionCallback selectionCallback) {
        try {
            com.github.javiersantos.appupdater.AppUpdaterUtils updater = new com.github.javiersantos.appupdater.AppUpdaterUtils(context);
            updater.withListener(new CallbackHolder(selectionCallback));
            updater.setUpdateFrom(com.github.javiersantos.appupdater.enums.UpdateFrom.JSON);

            if (AppUtils.getAppPrefWithDefault("#tmp_ambiente", "1").equals("0")){
                updater.setUpdateJSON(ApiClient.baseUriBuilder().appendPath("global-update-changelog.json").build().toString());
            }else {
                // The changelog is read from the configured server (ConnectionConfig), never from an
                // outside host.
                updater.setUpdateJSON(ApiClient.baseUriBuilder()
                        .appendPath("global-update-changelog.json").build().toString());
            }

            updater.start();
        } catch (Exception e) {
            String s = e.toString();
            int i = AppUtils.highlightColor;
        }
    }

    /**
     * Wraps File.exists but turns a null file into a ZipException, so zip callers deal with one
     * exception type.
     */
    public static boolean fileExists(File file) throws net.lingala.zip4j.exception.ZipException {
        if (file == null) throw new net.lingala.zip4j.exception.ZipException("cannot check if file exists: input file is null");

        boolean bL = file.exists();


        return bL;
    }

    /**
     * A missing file is skipped silently, and the boolean from setReadOnly is ignored.
     */
    public static void setReadOnly(File file) throws net.lingala.zip4j.exception.ZipException {
        if (file == null)
            throw new net.lingala.zip4j.exception.ZipException("input file is null. cannot set read only file attribute");

        if (file.exists()) {

            file.setReadOnly();

        }
    }

    /**
     * Index of the first central-directory header whose name equals fileHeader's name, ignoring
     * case, or -1. Headers with blank names are skipped: with names a.txt and dir/B.TXT, a header
     * named dir/b.txt yields 1.
     */
    public static int indexOfFileHeader(net.lingala.zip4j.model.ZipModel zipModel, net.lingala.zip4j.model.FileHeader fileHeader) throws net.lingala.zip4j.exception.ZipException {
        net.lingala.zip4j.model.CentralDirectory centralDirectory = zipModel.getCentralDirectory();
        if (centralDirectory == null) {
            throw new net.lingala.zip4j.exception.ZipException("central directory is null, ccannot determine index of file header");
        }

        ArrayList<net.lingala.zip4j.model.FileHeader> fileHeaders = centralDirectory.getFileHeaders();
        if (fileHeaders == null) {
            throw new net.lingala.zip4j.exception.ZipException("file Headers are null, cannot determine index of file header");
        }

        // An empty directory returns -1 before the name check, so a header without a name is
        // rejected only when there are headers to search.
        if (fileHeaders.size() <= 0)
            return -1;

        String fileName = fileHeader.getFileName();

        if (!AppUtils2.hasText(fileName)) {
            throw new net.lingala.zip4j.exception.ZipException(
                    "file name in file header is empty or null, cannot determine index of file header");
        }

        ArrayList<net.lingala.zip4j.model.FileHeader> fileHeaders2 = zipModel.getCentralDirectory().getFileHeaders();
        for (int i = 0; i < fileHeaders2.size(); i++) {
            net.lingala.zip4j.model.FileHeader fileHeader2 = fileHeaders2.get(i);
            String currentFileName = fileHeader2.getFileName();
            if (!AppUtils2.hasText(currentFileName))
                continue;

            if (fileName.equalsIgnoreCase(currentFileName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Linear search returning the first header whose name matches, ignoring case, or null.
     * README.TXT matches readme.txt, but separators must agree, which findFileHeader works around.
     */
    public static net.lingala.zip4j.model.FileHeader findFileHeaderExact(net.lingala.zip4j.model.ZipModel zipModel, String fileName)
            throws net.lingala.zip4j.exception.ZipException {

        if (!hasText(fileName)) {
            throw new net.lingala.zip4j.exception.ZipException(
                    "file name is null, cannot determine file header with exact match for fileName: " +
                            fileName);
        }

        net.lingala.zip4j.model.CentralDirectory centralDirectory = zipModel.getCentralDirectory();
        if (centralDirectory == null) {
            throw new net.lingala.zip4j.exception.ZipException(
                    "central directory is null, cannot determine file header with exact match for fileName: " +
                            fileName);
        }

        ArrayList<net.lingala.zip4j.model.FileHeader> fileHeaders = centralDirectory.getFileHeaders();
        if (fileHeaders == null) {
            throw new net.lingala.zip4j.exception.ZipException(
                    "file Headers are null, cannot determine file header with exact match for fileName: " +
                            fileName);
        }

        // An empty header list yields null rather than an exception.
        if (fileHeaders.size() <= 0)
            return null;

        ArrayList<net.lingala.zip4j.model.FileHeader> fileHeaders2 = zipModel.getCentralDirectory().getFileHeaders();
        String currentFileName;
        for (int i = 0; i < fileHeaders2.size(); i++) {
            net.lingala.zip4j.model.FileHeader fileHeader2 = fileHeaders2.get(i);
            currentFileName = fileHeader2.getFileName();
            if (!hasText(currentFileName))
                continue;

            if (fileName.equalsIgnoreCase(currentFileName)) {
                return fileHeader2;
            }
        }

        return null;
    }

    /**
     * Tries the name as given, then with every backslash turned into a slash, then with every
     * slash turned into a backslash, and returns the first hit. The third attempt starts from the
     * already converted name, so a mixed name such as a/b\c is tried as given, as a/b/c, and as
     * a\b\c.
     */
    public static net.lingala.zip4j.model.FileHeader findFileHeader(net.lingala.zip4j.model.ZipModel zipModel, String fileName) throws net.lingala.zip4j.exception.ZipException {
        if (zipModel == null) {
            throw new net.lingala.zip4j.exception.ZipException("zip model is null, cannot determine file header for fileName: " +
                    fileName);
        }

        if (!hasText(fileName)) {
            throw new net.lingala.zip4j.exception.ZipException("file name is null, cannot determine file header for fileName: " +
                    fileName);
        }


        net.lingala.zip4j.model.FileHeader fileHeader = findFileHeaderExact(zipModel, fileName);
        if (fileHeader == null) {
            // replaceAll takes a regex, so the four source backslashes form a pattern that matches
            // one literal backslash; the replacement "/" needs no escaping.
            fileName = fileName.replaceAll("\\\\", "/");
            fileHeader = findFileHeaderExact(zipModel, fileName);
            if (fileHeader == null) {
                // The replacement string also treats a backslash as special: the source literal
                // holds two backslashes, which the replacement reduces to one.
                fileName = fileName.replaceAll("/", "\\\\");
                fileHeader = findFileHeaderExact(zipModel, fileName);
            }
        }

        return fileHeader;
    }

    /**
     * Whitespace-only text counts as no text, so "  " gives false; null gives false.
     */
    public static boolean hasText(String str) {
        return (str != null && str.trim().length() > 0);
    }

    /**
     * Lower-cases with English rules, then trims; null becomes the empty string through
     * toLowerCaseLocale.
     */
    public static String normalizedTrim(String txt) {
        return AppUtils2.toLowerCaseLocale(txt).trim();
    }

    /**
     * Locale.ENGLISH keeps language-specific case rules, such as the Turkish dotless i, out of the
     * result, so "TITLE" becomes "title" under any default locale.
     */
    public static String toLowerCaseLocale(String txt) {
        return txt != null ? txt.toLowerCase(Locale.ENGLISH) : "";
    }

    /**
     * Case-sensitive match against POST, PATCH, PUT, DELETE and MOVE; any other method, including
     * lower-case spellings, gives false, and null throws NullPointerException.
     */
    public static boolean hasRequestBody(String requestMethod) {
        String postMethod = "POST";
        String patchMethod = "PATCH";
        String putMethod = "PUT";
        String deleteMethod = "DELETE";
        String methodMove = "MOVE";

        return requestMethod.equals(postMethod) ||
                requestMethod.equals(patchMethod) ||
                requestMethod.equals(putMethod) ||
                requestMethod.equals(deleteMethod) ||
                requestMethod.equals(methodMove);
    }

    /**
     * Only a boxed Integer is unboxed; a Long, a Double, a numeric String and null all give 0.
     */
    public static int toInt(Object _obj) {
        return (_obj == null) ? 0 : ((_obj instanceof Integer) ? (Integer) _obj : 0);
    }
    /**
     * A null node or a missing key gives 0. Jackson's asInt coerces text and decimals, so "7"
     * gives 7 and 7.9 gives 7, and text it cannot parse gives 0.
     */
    public static int jsonInt(JsonNode _jo, String _key) {
        return (_jo == null) ? 0 : ((_jo.get(_key) == null) ? 0 : _jo.get(_key).asInt());
    }
    /**
     * As jsonInt but through asDouble, so the text "2.5" becomes 2.5.
     */
    public static double jsonDouble(JsonNode _jo, String _key) {
        return (_jo == null) ? 0 : ((_jo.get(_key) == null) ? 0 : _jo.get(_key).asDouble());
    }
    /**
     * asText renders a JSON null node as the text null, which is mapped to empty just as optString
     * does for org.json.
     */
    public static String jsonText(JsonNode _jo, String _key) {
        String s = (_jo == null) ? "" : ((_jo.get(_key) == null) ? "" : _jo.get(_key).asText());
        if (s.equals("null")){
            s="";
        }

        return s;
    }

    /**
     * Looks only at the first byte of the header's external attributes. When that byte is one of
     * the listed values and setReadOnly is true, the file is marked read-only. A null attribute
     * array leaves the file unchanged.
     */
    public static void applyFileAttributes(net.lingala.zip4j.model.FileHeader fileHeader, File file,
                                           boolean setReadOnly, boolean setHidden, boolean setSystem, boolean setArchive)
            throws net.lingala.zip4j.exception.ZipException {

        byte[] externalAttributes = fileHeader.getExternalFileAttr();

        if (externalAttributes == null)
            return;


        switch (externalAttributes[0]) {
            case 1:
            case 3:
            case 33:
            case 35:
            case 38:
                if (setReadOnly) {
                    setReadOnly(file);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Copies the header's DOS timestamp onto the file, then applies attributes; a null header or a
     * missing file throws ZipException before either step.
     */
    public static void applyFileHeader(net.lingala.zip4j.model.FileHeader fileHeader, File file) throws net.lingala.zip4j.exception.ZipException {
        if (fileHeader == null) throw new net.lingala.zip4j.exception.ZipException("cannot set file properties: file header is null");

        if (!fileExists(file))
            throw new net.lingala.zip4j.exception.ZipException("cannot set file properties: file doesnot exist");

        if (fileHeader.getLastModFileTime() > 0 && file.exists()) {
            int d;

                d = fileHeader.getLastModFileTime();
                Calendar c2 = Calendar.getInstance();

                // Unpacks the DOS bit fields: year minus 1980 in bits 25-31, month 1-12 in bits
                // 21-24 (minus 1 for Calendar), day in 16-20, hour in 11-15, minute in 5-10 and
                // seconds halved in 0-4. A seconds field of 29 therefore becomes 58 seconds, and
                // the local time zone of Calendar.getInstance applies.
                c2.set(((d >> 25 & 0x7f) + 1980),
                        ((d >> 21 & 0x0f) - 1),
                        (d >> 16 & 0x1f),
                        (d >> 11 & 0x1f),
                        (d >> 5 & 0x3f),
                        (d & 0x1f) * 2);
                // Calendar.getInstance starts with the current milliseconds, so they are cleared
                // to keep the timestamp exact to the second.
                c2.set(Calendar.MILLISECOND, 0);
                file.setLastModified(c2.getTime().getTime());


        }


        applyFileAttributes(fileHeader, file, true, true, true, true);
    }

    /**
     * Decodes as UTF-8 when isUTF8 is set, otherwise as Cp850, using the platform default charset
     * when the runtime lacks Cp850.
     */
    public static String bytesToString(byte[] inputBytes, boolean isUTF8) {
        if (isUTF8) {
            return new String(inputBytes, StandardCharsets.UTF_8);
        }

        String decodedString;
        try {
            decodedString = new String(inputBytes, "Cp850");

        } catch (UnsupportedEncodingException encodingException) {
            decodedString = new String(inputBytes);
        }

        return decodedString;
    }

    /**
     * Packs a millisecond time into the same 32-bit DOS layout that applyFileHeader unpacks, in
     * the default time zone. The final shift halves the seconds, so 59 seconds is stored as 29 and
     * reads back as 58. Years before 1980 cannot be encoded and get the fixed value below.
     */
    public static long toDosTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        if (year < 1980) {
            return 2162688L; // 1980-1-1 0:0:0
        }
        return (year - 1980) << 25 |
                (cal.get(Calendar.MONTH) + 1) << 21 |
                cal.get(Calendar.DAY_OF_MONTH) << 16 |
                cal.get(Calendar.HOUR_OF_DAY) << 11 |
                cal.get(Calendar.MINUTE) << 5 |
                cal.get(Calendar.SECOND) >> 1;
    }

    /**
     * Writes the low 16 bits little-endian and drops the higher bits: 0x1234 at offset 0 writes
     * 0x34, then 0x12.
     */
    public static void writeShortLE(int value, byte[] buff, int offset) {

        buff[offset] = (byte) (value & 0x00FF);
        buff[offset + 1] = (byte) ((value & 0xFF00) >> 8);
    }

    /**
     * Little-endian 32-bit write through intToBytes; the buffer needs four bytes from offset:
     * 0x01020304 stores 04 03 02 01.
     */
    public static void writeIntLE(int value, byte[] buff, int offset) {
        byte[] intBytes = intToBytes(value);

        buff[offset + 0] = intBytes[0];
        buff[offset + 1] = intBytes[1];
        buff[offset + 2] = intBytes[2];
        buff[offset + 3] = intBytes[3];
    }

    /**
     * Puts the low byte at offset and the high byte at offset+3, which is little-endian order:
     * 0x01020304 writes 04 03 02 01. The array comes first in the arguments, unlike writeIntLE.
     */
    public static final void writeIntBE(byte[] b, int offset, int i) {
        b[offset + 3] = (byte) (i >>> 24);
        b[offset + 2] = (byte) (i >>> 16);
        b[offset + 1] = (byte) (i >>> 8);
        b[offset] = (byte) (i & 0xff);
    }

    /**
     * Eight bytes, least significant first; each cast keeps only the low 8 bits of the shifted
     * value.
     */
    public static void writeLongLE(byte[] buff, int offset, long value) {

        buff[offset++] = (byte) (value >>> 0);
        buff[offset++] = (byte) (value >>> 8);
        buff[offset++] = (byte) (value >>> 16);
        buff[offset++] = (byte) (value >>> 24);
        buff[offset++] = (byte) (value >>> 32);
        buff[offset++] = (byte) (value >>> 40);
        buff[offset++] = (byte) (value >>> 48);
        buff[offset++] = (byte) (value >>> 56);
    }

    /**
     * Stores the raw IEEE 754 bit pattern little-endian, so readLongLE followed by
     * Double.longBitsToDouble returns the same value, including -0.0.
     */
    public static void writeDoubleLE(double data, byte[] outBuff, int offset) {
        long longData = Double.doubleToLongBits(data);
        writeLongLE(outBuff, offset, longData);
    }

    /**
     * Writes value little-endian into bytes 0-3 and zeroes bytes 4-15, so buff must hold at least
     * 16 bytes; the write always starts at index 0.
     */
    public static void writeIntPadded(byte[] buff, int value) {
        buff[0] = (byte) (value);
        buff[1] = (byte) (value >> 8);
        buff[2] = (byte) (value >> 16);
        buff[3] = (byte) (value >> 24);
        buff[4] = (byte) (0x0);
        buff[5] = (byte) (0x0);
        buff[6] = (byte) (0x0);
        buff[7] = (byte) (0x0); // padding
        buff[8] = (byte) (0x0);
        buff[9] = (byte) (0x0);
        buff[10] = (byte) (0x0);
        buff[11] = (byte) (0x0); // padding
        buff[12] = (byte) (0x0);
        buff[13] = (byte) (0x0);
        buff[14] = (byte) (0x0);
        buff[15] = (byte) (0x0); // padding
    }
    /**
     * Steps the start forward one day at a time until it is no longer before the end, so a partial
     * day counts as a whole one. A start at 10:00 with an end at 09:00 the next day gives 1, and
     * an end at 11:00 the next day gives 2. An end that is not after the start gives 0, and the
     * loop runs once per day of the span.
     */
    public static long daysBetweenCount(Date startDate, Date endDate) {
        Calendar begin = Calendar.getInstance();
        begin.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        long diff = 0;
        while (begin.before(end)) {
            begin.add(Calendar.DAY_OF_MONTH, 1);
            diff++;
        }

        return diff;
    }
    /**
     * Cuts both dates to local midnight and divides the millisecond gap by one day, rounding to
     * the nearest whole day, so the 23- and 25-hour days around daylight-saving shifts still count
     * as one. Any time on one day to any time two days later gives 2; an earlier endDate gives a
     * negative result.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = Calendar.getInstance();
        sDate.setTime(startDate);
        sDate.set(Calendar.HOUR_OF_DAY, 0);
        sDate.set(Calendar.MINUTE, 0);
        sDate.set(Calendar.SECOND, 0);
        sDate.set(Calendar.MILLISECOND, 0);

        Calendar eDate = Calendar.getInstance();
        eDate.setTime(endDate);
        eDate.set(Calendar.HOUR_OF_DAY, 0);
        eDate.set(Calendar.MINUTE, 0);
        eDate.set(Calendar.SECOND, 0);
        eDate.set(Calendar.MILLISECOND, 0);

        // Without Math.round, a 23-hour day would divide to about 0.96 and a cast alone would
        // truncate it to 0.
        return (long) Math.round((eDate.getTimeInMillis() - sDate.getTimeInMillis())/1000d/60/60/24);
    }
    /**
     * Accepts an existing writable directory or creates the path with mkdirs; it returns true or
     * throws. Every failure in the creation branch, including the two checks there, reaches the
     * caller as the generic Cannot create destination folder message, because the catch wraps
     * them.
     */
    public static boolean prepareOutputDir(String outputPath) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(outputPath)) {
            throw new net.lingala.zip4j.exception.ZipException(new NullPointerException("output path is null"));
        }

        File file = new File(outputPath);
        if (file.exists()) {
            if (!file.isDirectory())
                throw new net.lingala.zip4j.exception.ZipException("output folder is not valid");
            if (!file.canWrite())
                throw new net.lingala.zip4j.exception.ZipException("no write access to output folder");
        } else {
            try {
                file.mkdirs();
                if (!file.isDirectory())
                    throw new net.lingala.zip4j.exception.ZipException("output folder is not valid");
                if (!file.canWrite())
                    throw new net.lingala.zip4j.exception.ZipException("no write access to destination folder");
            } catch (Exception e) {
                throw new net.lingala.zip4j.exception.ZipException("Cannot create destination folder");
            }
        }

        return true;
    }
    /**
     * Throws the spreadsheet library's AssertionFailed, an unchecked type since no throws clause
     * is needed, unlike the IllegalArgumentException checks below.
     */
    public static void checkAssertion(boolean expression) {
        if (!expression) {
            throw new jxl.common.AssertionFailed();
        }
    }

    public static void checkAssertionMessage(boolean expression, String message) {
        if (!expression) {
            throw new jxl.common.AssertionFailed(message);
        }
    }

    /**
     * Opposite sense to checkState: throws when the expression is true.
     */
    public static void failIf(boolean expression, String message) throws IllegalArgumentException {
        if (expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkTrue(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException("Must be true");
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * A null argument raises IllegalArgumentException, not NullPointerException.
     */
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    public static void checkNotNullMessage(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Only null and zero length fail; a string of spaces passes, unlike hasText.
     */
    public static void checkNotEmpty(String string) {
        if (string == null || string.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    public static void checkNotEmptyMessage(String string, String message) {
        if (string == null || string.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }
    /**
     * Builds parallel lists of titles and explanations for the requested permissions and shows
     * them together in one PermissionsDialog that receives refreshable. The lists grow in step, so
     * index i of each describes the same entry. Requesting both read and write storage adds the
     * storage entry twice, while the two location permissions share one entry. Permissions without
     * a branch here do not appear in the dialog.
     */
    public static void requestPermissionsWithRationale(Activity context, String[] permissions, Refreshable refreshable) {
        List<String> sList = Arrays.asList(permissions);

        ArrayList<String> permsImage = new ArrayList<>();

        ArrayList<String> desc = new ArrayList<>();

        if (sList.contains(android.Manifest.permission.ACCESS_FINE_LOCATION) || sList.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permsImage.add(context.getString(R.string.permissao_localizaco));
            desc.add(context.getString(R.string.isto_permite_a_voc_mostrar_sua_localiza_o_no_mapa));
        }

        if (sList.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permsImage.add(context.getString(R.string.permissao_armazenamento));
            desc.add(context.getString(R.string.permite_ao_s_armazenar_e_aceder_a_informação_como_fotos_no_seu_telefone_e_seu_cartão_de_memoria, context.getString(R.string.app_name)));
        }

        if (sList.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permsImage.add(context.getString(R.string.permissao_armazenamento));
            desc.add(context.getString(R.string.permite_ao_s_armazenar_e_aceder_a_informação_como_fotos_no_seu_telefone_e_seu_cartão_de_memoria, context.getString(R.string.app_name)));
        }

        if (sList.contains(android.Manifest.permission.CAMERA)) {
            permsImage.add(context.getString(R.string.permissao_camera));
            desc.add(context.getString(R.string.permete_a_você_usar_a_cámera_dentro_do_app_para_tirar_fotos_e_escanear_códigos_de_barras_de_produtos_dentro_do_app_s, context.getString(R.string.app_name)));
        }


        if (sList.contains(android.Manifest.permission.BLUETOOTH)) {
            permsImage.add(context.getString(R.string.permissao_bluetooth));
            desc.add(context.getString(R.string.permite_texto_pelas_impressoras_bluetooth, context.getString(R.string.app_name)));
        }

        if (sList.contains(android.Manifest.permission.READ_CONTACTS)) {
            permsImage.add(context.getString(R.string.permissao_contatos));
            desc.add(context.getString(R.string.permite_ler_contatos, context.getString(R.string.app_name)));
        }

        // ACTION_MANAGE_OVERLAY_PERMISSION is an intent action string, not a manifest permission;
        // a caller includes it in the array to get the overlay entry.
        if (sList.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            permsImage.add(context.getString(R.string.permissao_sobrepor));
            desc.add(context.getString(R.string.permite_sobrepor, context.getString(R.string.app_name)));
        }

        // The header takes the app name as its format argument, as the explanations do.
        String msg = context.getString(R.string.permitir_ao_vendas_mobile_as_seguintes_permiss_es, context.getString(R.string.app_name));

        PermissionsDialog permissionsDialog = new PermissionsDialog(context, msg, permsImage, desc, refreshable);
        permissionsDialog.dialog.show();


    }

    /**
     * Uses a market: URI for this app's own package. Nothing here catches
     * ActivityNotFoundException, which is thrown when no app handles the URI.
     */
    public static void openPlayStoreListing(Activity who) {
        who.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + VMApp.instance.getApplicationContext().getPackageName())));
    }

    /**
     * Reports how many more unread notifications the server holds than the local database. It
     * gives 0 when offline, without an AppConfig or phone, when the server count is not larger, or
     * on any exception. A server count of 7 against 4 local gives 3, and 4 against 7 gives 0.
     */
    public static int unreadNotificationCount(Context context) {
        try {
            if (!NetworkUtils.isConnected()) return 0;
            AppConfig app2 = AppConfig.current();
            if (app2 == null) return 0;
            if (TextUtils.isEmpty(app2.phone)) return 0;

            DatabaseHelper dh = DatabaseHelper.getInstance(context);
            int localCount = dh.countUnreadNotifications();
            ApiClient client = new ApiClient();
            // appendPath adds each segment separately, so the phone value is percent-encoded as a
            // single path segment.
            Uri.Builder url = ApiClient.baseUriBuilder().appendPath("notificacoes").appendPath(app2.phone).appendPath("count")
                    .appendPath("naolidas");
            JSONObject response = client.getJson(url.build().toString());
            int serverCount = response.optInt("count", 0);
            if (serverCount > localCount) return serverCount - localCount;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Turns a file path into a zip entry name. With a root it is the path relative to
     * rootFolderPath using forward slashes; without one it is the bare name, and directories get a
     * trailing slash. Root /data/x with file /data/x/img/a.png gives img/a.png, and the directory
     * /data/x/img gives img/.
     */
    public static String relativeFileName(String file, String rootFolderInZip, String rootFolderPath) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(file)) {
            throw new net.lingala.zip4j.exception.ZipException("input file path/name is empty, cannot calculate relative file name");
        }
        String fileName;
        if (hasText(rootFolderPath)) {
            String rootPath = new File(rootFolderPath).getPath();
            String separator = net.lingala.zip4j.util.InternalZipConstants.FILE_SEPARATOR;
            // file must start with rootFolderPath; the substring removes the root's length plus
            // one separator without comparing the prefix.
            String relative = file.substring((!rootPath.endsWith(separator) ? rootPath + separator : rootPath).length());
            if (relative.startsWith(System.getProperty("file.separator"))) {
                relative = relative.substring(1);
            }
            File tmpFile = new File(file);
            if (tmpFile.isDirectory()) {
                fileName = relative.replaceAll("\\\\", "/") + "/";
            } else {
                fileName = relative.substring(0, relative.lastIndexOf(tmpFile.getName())).replaceAll("\\\\", "/")
                        + tmpFile.getName();
            }
        } else {
            File tmpFile = new File(file);
            if (tmpFile.isDirectory()) {
                fileName = tmpFile.getName() + "/";
            } else {
                File sameFile = new File(file);
                if (sameFile.isDirectory()) {
                    fileName = null;
                } else {
                    fileName = sameFile.getName();
                }
            }
        }
        if (hasText(null)) {
            fileName = null + fileName;
        }
        if (!hasText(fileName)) {
            throw new net.lingala.zip4j.exception.ZipException("Error determining file name");
        }
        return fileName;
    }

    /**
     * Appends value count times; a count of 0 or below adds nothing.
     */
    public static void addRepeated(List<Integer> list, int count, int value) {
        for (int i = 0; i < count; i++) {
            list.add(value);
        }
    }

    /**
     * First index at or after start whose char is not in skipped, or chars.length when everything
     * after start is skipped or start is already past the end.
     */
    public static int indexOfFirstNotIn(char[] chars, int start, Set<Character> skipped) {
        for (; start < chars.length; start++) {
            if (!skipped.contains(chars[start])) {
                return start;
            }
        }
        return chars.length;
    }

    // moves a Saturday or Sunday forward to the following Monday
    public static AppDate nextBusinessDay(Calendar calendar) {
        // Works on a copy, so the caller's calendar is unchanged. Hour, minute and second are
        // zeroed but milliseconds are kept. A Saturday moves by 2 and a Sunday by 1, both landing
        // on Monday; the Sunday check runs after the Saturday shift, whose result is Monday, so no
        // day moves twice.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(calendar.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            day.add(Calendar.DAY_OF_MONTH, 2);
        }
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        AppDate result = new AppDate();
        result.setMillis(day.getTimeInMillis());
        return result;
    }

    /**
     * Strips the directory part and the last extension. The substring keeps the separator itself,
     * so /x/archive.zip gives /archive. A dot at index 0 is not treated as an extension, so .zip
     * with no separator stays .zip.
     */
    public static String zipFileNameWithoutExtension(String zipFile) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(zipFile)) {
            throw new net.lingala.zip4j.exception.ZipException("zip file name is empty or null, cannot determine zip file name");
        }
        if (zipFile.indexOf(System.getProperty("file.separator")) >= 0) {
            zipFile = zipFile.substring(zipFile.lastIndexOf(System.getProperty("file.separator")));
        }
        return zipFile.indexOf(".") > 0 ? zipFile.substring(0, zipFile.lastIndexOf(".")) : zipFile;
    }

    /**
     * Spreadsheet-style reference from the cell's column and row: column 0, row 0 gives A1.
     */
    public static String describe(jxl.Cell value) {
        return jxl.CellReferenceHelper.getCellReference(value.getColumn(), value.getRow());
    }

    /**
     * The pattern is read from a string resource, so each language can order day and month its own
     * way; a new formatter is built per call.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault()).format(date);
    }

    /**
     * Labels 1 through the month's actual last day, so a 28-day February yields 28 entries.
     */
    public static String[] daysOfMonth(Calendar calendar) {
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[lastDay];
        for (int day = 1; day <= lastDay; day++) {
            days[day - 1] = String.valueOf(day);
        }
        return days;
    }

    // decodes a packed 30-bit number: bit 1 marks an integer, bit 0 a value scaled by 100
    public static double decodeRkValue(int rk) {
        // Integer form: the arithmetic shift drops the two flag bits and keeps the sign. rk 0x0A
        // (bit 1 set) gives 2, and 0x0B, with bit 0 also set, gives 0.02.
        if ((rk & 2) != 0) {
            double value = rk >> 2;
            if ((rk & 1) != 0) {
                value /= 100.0;
            }
            return value;
        }
        // Float form: the upper 30 bits of rk become the top of a double's bit pattern, and the
        // lower 34 bits of the double are zero.
        double value = Double.longBitsToDouble((long) (rk & ~3) << 32);
        return (rk & 1) != 0 ? value / 100.0 : value;
    }

    /**
     * Measures the text in whatever charset detectCharset picks for it, so text that fits Cp850 is
     * counted in Cp850 bytes.
     */
    public static int encodedStringLength(String text) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(text)) {
            throw new net.lingala.zip4j.exception.ZipException("input string is null, cannot calculate encoded String length");
        }
        return encodedStringLength(text, detectCharset(text));
    }

    /**
     * Java's % keeps the dividend's sign, so adding the divisor once maps a negative remainder
     * into 0..divisor-1 for a positive divisor: -7 % 3 is -1, returned as 2.
     */
    public static final int positiveMod(int value, int divisor) {
        int remainder = value % divisor;
        return remainder < 0 ? remainder + divisor : remainder;
    }

    /**
     * Both arguments must have text. A charset name the runtime does not know falls back to the
     * platform default through the UnsupportedEncodingException branch. "é" counts 1 byte in Cp850
     * and 2 in UTF8.
     */
    public static int encodedStringLength(String text, String charset) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(text)) {
            throw new net.lingala.zip4j.exception.ZipException("input string is null, cannot calculate encoded String length");
        }
        if (!hasText(charset)) {
            throw new net.lingala.zip4j.exception.ZipException("encoding is not defined, cannot calculate string length");
        }
        ByteBuffer buffer;
        try {
            buffer = charset.equals("Cp850") ? ByteBuffer.wrap(text.getBytes("Cp850"))
                    : charset.equals("UTF8") ? ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8))
                    : ByteBuffer.wrap(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            buffer = ByteBuffer.wrap(text.getBytes());
        } catch (Exception e) {
            throw new net.lingala.zip4j.exception.ZipException(e);
        }
        return buffer.limit();
    }

    /**
     * Directories report -1 rather than File.length; a missing file gets 0 from File.length.
     */
    public static long fileLength(File file) throws net.lingala.zip4j.exception.ZipException {
        if (file == null) {
            throw new net.lingala.zip4j.exception.ZipException("input file is null, cannot calculate file length");
        }
        if (file.isDirectory()) {
            return -1L;
        }
        return file.length();
    }

    /**
     * Depth-first list of everything under directory, each subdirectory added before its contents.
     * An unreadable directory or a null result from listFiles gives an empty list.
     */
    public static ArrayList listFilesRecursive(File directory, boolean readHiddenFiles) {
        ArrayList<File> result = new ArrayList<>();
        File[] files = directory.listFiles();
        if (!directory.canRead() || files == null) {
            return result;
        }
        List<File> filesList = Arrays.asList(files);
        for (int i = 0; i < filesList.size(); i++) {
            File file = filesList.get(i);
            // A skipped hidden directory is never recursed into, so everything inside it is left
            // out too.
            if (file.isHidden() && !readHiddenFiles) {
                continue;
            }
            result.add(file);
            if (file.isDirectory()) {
                result.addAll(listFilesRecursive(file, readHiddenFiles));
            }
        }
        return result;
    }

    /**
     * Sets the day to 1 but keeps the current time of day, unlike startOfMonth, which also zeroes
     * the time.
     */
    public static AppDate firstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * Midnight on the first day of the source's month, computed on a copy so the argument is
     * unchanged.
     */
    public static AppDate startOfMonth(Calendar source) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(source.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * The first day of the year at the current time of day; hours are not reset.
     */
    public static AppDate startOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * Midnight on the day whose DAY_OF_WEEK is the field's minimum, Calendar.SUNDAY, within the
     * current week as the default locale defines it. Where weeks start on Monday, that Sunday
     * closes the week, so the result can lie after today.
     */
    public static AppDate startOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * One day before the Sunday startOfWeek returns.
     */
    public static AppDate previousWeekStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The Sunday is found exactly as in startOfWeek, so the same locale rule picks it before
        // the one-day step back.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        result.addDays(-1);
        return result;
    }

    /**
     * Little-endian 32-bit read; masking each byte with 0xff stops sign extension. Bytes 04 03 02
     * 01 give 0x01020304, and FF FF FF FF gives -1.
     */
    public static int readIntLE(byte[] bytes, int offset) {
        int low = bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8;
        int third = bytes[offset + 2] & 0xff;
        return ((bytes[offset + 3] & 0xff) << 8 | third) << 16 | low;
    }

    // type 1 expects only File entries, type 2 only String entries
    public static boolean checkListTypes(ArrayList list, int type) {
        // An empty list passes for any type, and a type other than 1 or 2 passes without any entry
        // being checked.
        if (list.size() <= 0) {
            return true;
        }
        boolean invalid = false;
        if (type == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (!(list.get(i) instanceof File)) {
                    invalid = true;
                    break;
                }
            }
        } else if (type == 2) {
            for (int i = 0; i < list.size(); i++) {
                if (!(list.get(i) instanceof String)) {
                    invalid = true;
                    break;
                }
            }
        }
        return !invalid;
    }

    /**
     * Reads exactly four bytes into buffer, which must hold at least four. An early end of input
     * arrives as an EOFException, an IOException, and is rethrown wrapped in a ZipException.
     */
    public static int readIntLE(DataInput input, byte[] buffer) throws net.lingala.zip4j.exception.ZipException {
        try {
            input.readFully(buffer, 0, 4);
        } catch (IOException e) {
            throw new net.lingala.zip4j.exception.ZipException(e);
        }
        int low = buffer[0] & 0xff | (buffer[1] & 0xff) << 8;
        int third = buffer[2] & 0xff;
        return low | ((buffer[3] & 0xff) << 8 | third) << 16;
    }

    /**
     * Splits value into two little-endian halves through writeShortLE: 0x12345678 gives 78 56 34
     * 12. writeShortLE's masking leaves only the high 16 bits in the second half.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        writeShortLE(0xffff & value, bytes, 0);
        writeShortLE((value & ~0xffff) >> 16, bytes, 2);
        return bytes;
    }

    /**
     * Shifts in bytes 7 down to 1, eight bits at a time, then ORs byte 0 in last, so 01 followed
     * by seven zero bytes reads as 1. The | 0L moves the arithmetic to long from the first step,
     * so no high bits are lost.
     */
    public static long readLongLE(byte[] bytes, int offset) {
        long value = (((((((bytes[offset + 7] & 0xff | 0L) << 8 | bytes[offset + 6] & 0xff) << 8 | bytes[offset + 5] & 0xff) << 8
                | bytes[offset + 4] & 0xff) << 8 | bytes[offset + 3] & 0xff) << 8 | bytes[offset + 2] & 0xff) << 8 | bytes[offset + 1] & 0xff) << 8;
        return bytes[offset] & 0xff | value;
    }

    /**
     * A blank path throws rather than returning false.
     */
    public static boolean pathExists(String path) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(path)) {
            throw new net.lingala.zip4j.exception.ZipException("path is null");
        }
        return fileExists(new File(path));
    }

    /**
     * A file: URI maps straight to its path. A content: URI is queried for the _data column, or
     * for _display_name when the URI starts with the gallery3d prefix, and a non-empty value
     * becomes the File. Any other scheme, a null uri, no row, a missing column or a
     * SecurityException gives null. An IllegalArgumentException from the query falls back to
     * copyToTempFile.
     */
    public static File getFileFromUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {"_data", "_display_name"};
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex("_display_name");
                    } else {
                        columnIndex = cursor.getColumnIndex("_data");
                    }
                    if (columnIndex != -1) {
                        String path = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(path)) {
                            return new File(path);
                        }
                    }
                }
                return null;
            } catch (IllegalArgumentException e) {
                return copyToTempFile(context, resolver, uri);
            } catch (SecurityException e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Unsigned 16-bit little-endian read from 0 to 65535; FF FF gives 65535, where toShortLE gives
     * -1.
     */
    public static int readShortLE(byte[] bytes, int offset) {
        int low = bytes[offset] & 0xff;
        return (bytes[offset + 1] & 0xff) << 8 | low;
    }

    /**
     * Blank or missing paths throw instead of returning false; only an existing path reaches
     * canRead, whose result is returned.
     */
    public static boolean checkFileReadable(String path) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(path)) {
            throw new net.lingala.zip4j.exception.ZipException("path is null");
        }
        if (!pathExists(path)) {
            throw new net.lingala.zip4j.exception.ZipException("file does not exist: " + path);
        }
        try {
            return new File(path).canRead();
        } catch (Exception e) {
            throw new net.lingala.zip4j.exception.ZipException("cannot read zip file");
        }
    }

    /**
     * Copies the content behind uri in 4 KiB chunks into a new temp file in the cache directory
     * and returns it. An IOException while opening or copying gives null, and both streams are
     * closed in every case.
     */
    public static File copyToTempFile(Context context, ContentResolver resolver, Uri uri) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            FileDescriptor fileDescriptor = resolver.openFileDescriptor(uri, "r").getFileDescriptor();
            input = new FileInputStream(fileDescriptor);
            // createTempFile puts a unique part between the image prefix and the tmp suffix, so
            // repeated copies never overwrite each other.
            String absolutePath = File.createTempFile("image", "tmp", context.getCacheDir()).getAbsolutePath();
            output = new FileOutputStream(absolutePath);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            return new File(absolutePath);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Numbers the items by argument position starting at 1 and skips nulls without closing the
     * gap: a, null, b gives a sequence 1 and b sequence 3. The items are changed in place.
     */
    public static List<SequencedItem> withSequence(SequencedItem... items) {
        ArrayList<SequencedItem> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            SequencedItem item = items[i];
            if (item != null) {
                item.sequence = i + 1;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Reads eight little-endian bytes as a double. The sign bit is split off the high word, the
     * remaining 63 bits are rebuilt as a non-negative bit pattern, and the result is negated at
     * the end, which equals Double.longBitsToDouble on all 64 bits. The low word is widened as
     * unsigned by adding 2^32 when it is negative.
     */
    public static double readDoubleLE(byte[] bytes, int offset) {
        int low = toIntLE(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
        int high = toIntLE(bytes[offset + 4], bytes[offset + 5], bytes[offset + 6], bytes[offset + 7]);
        boolean negative = (0x80000000 & high) != 0;
        long lowValue = low;
        double value = Double.longBitsToDouble((high & 0x7fffffff) * 4294967296L
                + (low < 0 ? lowValue + 4294967296L : lowValue));
        return negative ? -value : value;
    }

    // returns an error message for an invalid close code, or null when the code may be used
    public static String closeCodeError(int code) {
        // Codes below 1000 or from 5000 up fail the range check, and inside it 1004-1006 and
        // 1012-2999 are refused. So 1000 and 3000 return null, 1005 and 2500 return the reserved
        // message, and 999 the range message.
        if (code >= 1000 && code < 5000) {
            if (code >= 1004 && code <= 1006 || code >= 1012 && code <= 2999) {
                return "Code " + code + " is reserved and may not be used.";
            }
            return null;
        }
        return "Code must be in range [1000,5000): " + code;
    }

    /**
     * Null is ignored, and any Throwable from close is swallowed, errors included.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
        }
    }

    /**
     * jsoup's Collector returns every element under root, root included, that the evaluator
     * matches, in document order.
     */
    public static org.jsoup.select.Elements collect(org.jsoup.select.Evaluator evaluator, org.jsoup.nodes.Element root) {
        org.jsoup.select.Elements elements = org.jsoup.select.Collector.collect(evaluator, root);
        return elements;
    }

    /**
     * Comma list of Conta ids in list order; unlike joinCategoryIds there is no null guard, so
     * list must not be null.
     */
    public static String contaIds(List<Conta> list) {
        ArrayList<String> ids = new ArrayList<>();
        for (Conta conta : list) {
            ids.add(String.valueOf(conta.id));
        }
        return TextUtils.join(",", ids);
    }

    /**
     * b1 is the lowest byte and b4 the highest. Each pair is combined unsigned first, so a
     * negative byte cannot spill into the other half.
     */
    public static int toIntLE(byte b1, byte b2, byte b3, byte b4) {
        return toUnsignedShortLE(b1, b2) | toUnsignedShortLE(b3, b4) << 16;
    }

    /**
     * Fills the MapsActivity intent with the position, id and title under fixed keys and sets
     * SALVA_LOCALIZACAO to true; startMapsForResult launches it.
     */
    public static Intent mapsIntent(Activity activity, long id, String title, double lat, double lng) {
        Intent intent = new Intent(activity, MapsActivity.class);
        intent.putExtra("GPS_LAT", lat);
        intent.putExtra("GPS_LNG", lng);
        intent.putExtra("ID", id);
        intent.putExtra("TITULO", title);
        intent.putExtra("SALVA_LOCALIZACAO", true);
        return intent;
    }

    // day label (weekday, tomorrow, today, yesterday), the original date struck through when it differs, then the shown date
    public static SpannableString relativeDateLabel(AppDate original, AppDate shown) {
        // Three strings are built first and the spans are placed by their lengths: part 0 is the
        // padded day label or empty, part 1 the padded original date or empty, part 2 the shown
        // date.
        ArrayList<String> parts = new ArrayList<>();
        Calendar calendar = shown.toCalendar();
        // The branches read -1 as amanha, 0 as hoje and 1 as ontem. Values below -1 get a weekday
        // name only when isWithinNextWeek holds, and values above 1 get no label.
        long days = shown.daysUntil(calendar);
        String empty = "";
        String dayLabel;
        if (days < -1L) {
            if (shown.isWithinNextWeek(calendar)) {
                // DateFormat.format with EEE gives the short weekday name in the default locale,
                // which AppUtils.capitalize then adjusts.
                dayLabel = AppUtils.capitalize(DateFormat.format("EEE", shown.date).toString());
            } else {
                dayLabel = "";
            }
        } else if (days == -1L) {
            dayLabel = VMApp.getResourceString(R.string.amanha);
        } else if (days == 0L) {
            dayLabel = VMApp.getResourceString(R.string.hoje);
        } else if (days == 1L) {
            dayLabel = VMApp.getResourceString(R.string.ontem);
        } else {
            dayLabel = "";
        }
        // Each non-empty part carries padding spaces, and the span offsets below count them.
        parts.add(dayLabel.length() == 0 ? "" : " " + dayLabel + " ");
        parts.add(!original.toDateString().equals(shown.toDateString()) ? " " + original.toDateString() + " " : empty);
        parts.add(" " + shown.toDateString());
        SpannableString text = new SpannableString(parts.get(0) + parts.get(1) + parts.get(2));
        if (parts.get(0).length() > 0) {
            String prefix = parts.get(0);
            // The colour choice follows the original date, not the shown one.
            if (original.daysUntil(original.toCalendar()) == 0L) {
                // The label is blue when the original date is today and orange otherwise.
                text.setSpan(new BackgroundColorSpan(Color.parseColor("#4D8AC9")), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                text.setSpan(new BackgroundColorSpan(Color.parseColor("#FFC77A")), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        if (parts.get(1).length() > 0) {
            StrikethroughSpan span = new StrikethroughSpan();
            int start = parts.get(0).length();
            int prefixLength = parts.get(0).length();
            // The strike starts at the leading space of part 1 and ends one character short, so
            // the trailing space before the shown date stays unstruck. With a 6-character label
            // and a 12-character part 1, the span covers indexes 6 to 16 and leaves index 17
            // plain.
            text.setSpan(span, start, parts.get(1).length() + prefixLength - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static SpannableString formattedDate(AppDate date) {
        // Both calendars are cut to midnight, but only today clears milliseconds. On the same day,
        // day is therefore equal to or after today, and the date is handled as today rather than
        // as past.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(date.date.getTime());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Dates before today come back as the plain date string. Today and later go through
        // nextBusinessDay, so a Saturday or Sunday shows the following Monday with the requested date
        // struck through.
        if (today.after(day)) {
            return new SpannableString(date.toDateString());
        }
        Calendar adjusted = Calendar.getInstance();
        adjusted.setTimeInMillis(date.date.getTime());
        adjusted.set(Calendar.HOUR_OF_DAY, 0);
        adjusted.set(Calendar.MINUTE, 0);
        adjusted.set(Calendar.SECOND, 0);
        return relativeDateLabel(date, nextBusinessDay(adjusted));
    }

    /**
     * Moves to the month's last day at the current time of day; unlike endOfMonth, the time is not
     * zeroed.
     */
    public static AppDate lastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    // XORs the cursor's bytes with the repeating key
    public static void toggleMask(Buffer.UnsafeCursor cursor, byte[] key) {
        // The key position carries across segments, so a 6-byte segment with a 4-byte key ends at
        // key index 2, and the next segment starts with key[2]. Applying the mask twice restores
        // the data. The cursor must already be on a segment, since data is read before next is
        // first called, and the key must not be empty.
        int keyLength = key.length;
        int keyIndex = 0;
        do {
            byte[] data = cursor.data;
            int start = cursor.start;
            int end = cursor.end;
            while (start < end) {
                int index = keyIndex % keyLength;
                data[start] ^= key[index];
                start++;
                // Storing index + 1 instead of incrementing keyIndex keeps it at most keyLength,
                // so it never overflows on long payloads.
                keyIndex = index + 1;
            }
        } while (cursor.next() != -1);
    }

    /**
     * Midnight on the last day of the source's month, computed on a copy. It is the start of that
     * day, so later times on the same day fall after it.
     */
    public static AppDate endOfMonth(Calendar source) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(source.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    // depth-first walk calling head() on entering and tail() on leaving each node
    public static void traverse(org.jsoup.select.NodeVisitor visitor, org.jsoup.nodes.Node root) {
        // Iterative, so deep trees do not grow the Java stack. After a leaf, the inner loop climbs
        // while no next sibling exists, calling tail on each node it leaves. tail is then called
        // on the node that has a sibling, or on root, and reaching root ends the walk even if root
        // has siblings.
        org.jsoup.nodes.Node node = root;
        int depth = 0;
        while (node != null) {
            visitor.head(node, depth);
            if (node.childNodeSize() > 0) {
                node = node.childNode(0);
                depth++;
                continue;
            }
            // depth > 0 keeps the climb from rising above root.
            for (; node.nextSibling() == null && depth > 0; node = node.parentNode(), depth--) {
                visitor.tail(node, depth);
            }
            visitor.tail(node, depth);
            if (node == root) {
                break;
            }
            node = node.nextSibling();
        }
    }

    /**
     * Streams the file through CRC32 in 16 KiB chunks, reporting each chunk's size to
     * progressMonitor, and returns the 32-bit checksum as a non-negative long. Blank or missing
     * paths fail in checkFileReadable, and an unreadable file fails when the stream opens. Every
     * failure, including a null progressMonitor and an error while closing, reaches the caller as
     * a ZipException.
     */
    public static long computeFileCrc(String path, net.lingala.zip4j.progress.ProgressMonitor progressMonitor) throws net.lingala.zip4j.exception.ZipException {
        if (!hasText(path)) {
            throw new net.lingala.zip4j.exception.ZipException("input file is null or empty, cannot calculate CRC for the file");
        }
        InputStream inputStream = null;
        try {
            checkFileReadable(path);
            inputStream = new FileInputStream(new File(path));
            byte[] buffer = new byte[16384];
            CRC32 crc = new CRC32();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                crc.update(buffer, 0, read);
                progressMonitor.updateWorkCompleted(read);
            }
            return crc.getValue();
        } catch (IOException e) {
            throw new net.lingala.zip4j.exception.ZipException(e);
        } catch (Exception e) {
            throw new net.lingala.zip4j.exception.ZipException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new net.lingala.zip4j.exception.ZipException("error while closing the file after calculating crc");
                }
            }
        }
    }

    /**
     * The last day of December at the current time of day. December has 31 days, so setting the
     * month first never rolls the current day into another month.
     */
    public static AppDate lastDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * Creates a jsoup HttpConnection and sets its URL, re-encoding the address through
     * java.net.URI so spaces and non-ASCII characters are percent-encoded; if that step throws,
     * the original text is used. Null or empty text is rejected first, and text that URL cannot
     * parse at all becomes an IllegalArgumentException.
     */
    public static org.jsoup.Connection connect(String url) {
        org.jsoup.helper.HttpConnection connection = new org.jsoup.helper.HttpConnection();
        checkNotEmptyMessage(url, "Must supply a valid URL");
        try {
            org.jsoup.Connection.Request request = connection.request();
            String encodedUrl;
            try {
                URL u = new URL(url);
                encodedUrl = new java.net.URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toURL().toExternalForm();
            } catch (Exception e) {
                encodedUrl = url;
            }
            request.url(new URL(encodedUrl));
            return connection;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Malformed URL: " + url, e);
        }
    }

    /**
     * Sets the weekday to its maximum, Calendar.SATURDAY, at midnight, under the same locale week
     * rules as startOfWeek.
     */
    public static AppDate endOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // With Sunday-first weeks this is the coming Saturday at midnight, the start of that day
        // rather than its end.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * Encodes with the charset detectCharset picks. Any choice other than Cp850 or UTF8 uses the
     * platform default, and a null text fails in detectCharset and comes back wrapped in another
     * ZipException.
     */
    public static byte[] encodeString(String text) throws net.lingala.zip4j.exception.ZipException {
        try {
            String charset = detectCharset(text);
            return charset.equals("Cp850") ? text.getBytes("Cp850")
                    : charset.equals("UTF8") ? text.getBytes(StandardCharsets.UTF_8) : text.getBytes();
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        } catch (Exception e) {
            throw new net.lingala.zip4j.exception.ZipException(e);
        }
    }

    /**
     * Thirty days before a newly constructed AppDate, through addDays(-30).
     */
    public static AppDate thirtyDaysAgo() {
        AppDate result = new AppDate();
        result.addDays(-30);
        return result;
    }

    /**
     * The day is set to 1 before the months are subtracted, so a start on the 31st never has to be
     * clamped into a shorter month. monthsAgo(2) lands on the first of the month two months back,
     * at the current time of day; a negative argument moves forward.
     */
    public static AppDate monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.MONTH, months * -1);
        AppDate result = new AppDate();
        result.setMillis(calendar.getTimeInMillis());
        return result;
    }

    /**
     * requestCode comes back to activity's onActivityResult together with the MapsActivity result.
     */
    public static void startMapsForResult(Activity activity, int requestCode, long id, String title, double lat, double lng) {
        activity.startActivityForResult(mapsIntent(activity, id, title, lat, lng), requestCode);
    }

    /**
     * The shift works on the sign-extended int, but the cast keeps the correct high byte: -2
     * writes FE, then FF.
     */
    public static final void putShortLE(byte[] bytes, int offset, short value) {
        bytes[offset + 1] = (byte) (value >>> 8);
        bytes[offset] = (byte) (value & 0xff);
    }

    /**
     * Picks Cp850 when the text survives a round trip through it unchanged, which holds for ASCII
     * and the Latin characters that code page carries. Otherwise it picks UTF8 if that round trip
     * succeeds, else zip4j's default charset constant. "café" gives Cp850, while CJK text is lost
     * in Cp850 and gives UTF8.
     */
    public static String detectCharset(String text) throws net.lingala.zip4j.exception.ZipException {
        if (text == null) {
            throw new net.lingala.zip4j.exception.ZipException("input string is null, cannot detect charset");
        }
        try {
            byte[] bytes = text.getBytes("Cp850");
            if (text.equals(new String(bytes, "Cp850"))) {
                return "Cp850";
            }
            byte[] utf8Bytes = text.getBytes(StandardCharsets.UTF_8);
            if (text.equals(new String(utf8Bytes, StandardCharsets.UTF_8))) {
                return "UTF8";
            }
            return net.lingala.zip4j.util.InternalZipConstants.CHARSET_DEFAULT;
        } catch (UnsupportedEncodingException e) {
            return net.lingala.zip4j.util.InternalZipConstants.CHARSET_DEFAULT;
        } catch (Exception e) {
            return net.lingala.zip4j.util.InternalZipConstants.CHARSET_DEFAULT;
        }
    }

    /**
     * Signed result: bytes FE FF give -2, where toUnsignedShortLE gives 65534.
     */
    public static short toShortLE(byte b1, byte b2) {
        return (short) ((short) (b1 & 0xff) | (short) (b2 & 0xff) << 8);
    }

    /**
     * b1 is the low byte; the result ranges from 0 to 65535.
     */
    public static int toUnsignedShortLE(byte b1, byte b2) {
        return b1 & 0xff | (b2 & 0xff) << 8;
    }

    /** The category as a one-element list for the tag views; a null category gives an empty list. */
    public static List<BudgetCategory> nonNullList(BudgetCategory category) {
        List<BudgetCategory> list = new ArrayList<>();
        if (category != null) list.add(category);
        return list;
    }

    /** The pinned shortcut being built: context, id, intents, label and icon. */
    private static final class ShortcutFields {
        Context context;
        String id;
        Intent[] intents;
        /**
         * Held as a CharSequence, so the broadcast path calls toString when it fills
         * EXTRA_SHORTCUT_NAME.
         */
        CharSequence label;
        IconCompat icon;
    }
}
