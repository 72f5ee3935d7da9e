/*
 * Static helpers with no state, each doing one small step for callers elsewhere: joining strings
 * and numbers, appending to a caller's StringBuilder, running SQL on a SQLiteDatabase, reading
 * Cursor columns, making PDF names and numbers, and showing toasts, dialog views and log lines.
 * Methods that take a StringBuilder change it in place, and the appended text stays in it after
 * they return. No method depends on another being called first.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.download.AtualizacaoWSActivity;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfDictionary;
import app.sales.db.Product;
import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.print.receipt.Receipt;
import app.print.receipt.BlankItem;
import app.util.AppUtils;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AppHelpers {

    /**
     * Only the PdfName for the last argument is returned; the earlier one is still built, so an
     * argument PdfName rejects makes the call throw even though its name is dropped.
     */
    public static PdfName newTextPair(String s1, String s2) {
        new PdfName(s1, true);
        return new PdfName(s2, true);
    }

    /**
     * Same as newTextPair with three names: s1 and s2 are built and dropped, and only s3's PdfName
     * is returned.
     */
    public static PdfName newTextTriple(String s1, String s2, String s3) {
        new PdfName(s1, true);
        new PdfName(s2, true);
        return new PdfName(s3, true);
    }

    /**
     * Same pattern with four names; only s4's PdfName is returned.
     */
    public static PdfName newTextQuad(String s1, String s2, String s3, String s4) {
        new PdfName(s1, true);
        new PdfName(s2, true);
        new PdfName(s3, true);
        return new PdfName(s4, true);
    }


    /**
     * String.concat throws NullPointerException when any later argument is null, and a null s1
     * fails on the first call.
     */
    public static String concatFour(String s1, String s2, String s3, String s4) {
        return s1.concat(s2).concat(s3).concat(s4);
    }

    public static String concatFive(String s1, String s2, String s3, String s4, String s5) {
        return s1.concat(s2).concat(s3).concat(s4).concat(s5);
    }


    /**
     * Unlike concatFive, + turns a null argument into "null", so ("a", null, "b", "", "") gives
     * "anullb".
     */
    public static String concatFiveOperator(String s1, String s2, String s3, String s4, String s5) {
        return s1 + s2 + s3 + s4 + s5;
    }


    /**
     * Appends to the caller's builder and returns its whole content: a builder holding "n=" with 4
     * and ";" yields "n=4;" and keeps that text afterward.
     */
    public static String appendIntAndString(StringBuilder builder, int number, String s) {
        builder.append(number);
        builder.append(s);
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String s1, String s2) {
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String s1, String s2, String s3) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        return builder.toString();
    }


    public static String appendFour(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
        return builder.toString();
    }

    /**
     * The position text comes from the parser at call time, so it reflects wherever parsing has
     * reached.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static int scaleAndOffset(int a, int b, int c, int d) {
        // Multiplies before dividing, in int: (7, 3, 2, 1) gives 21 / 2 = 10, plus 1 = 11; a * b
        // wraps on overflow, and c = 0 throws ArithmeticException.
        return a * b / c + d;
    }


    /**
     * The capacity is only initial; the builder grows past it when needed.
     */
    public static StringBuilder newBuilderWith(int capacity, String s) {
        StringBuilder stringBuilder = new StringBuilder(capacity);
        stringBuilder.append(s);
        return stringBuilder;
    }

    /**
     * Returns the builder rather than a string so callers can keep appending; ("x=", 1, ",y=", 2)
     * holds "x=1,y=2".
     */
    public static StringBuilder newBuilderWithNumbers(int capacity, String s1, int n1, String s2, int n2) {
        return (new StringBuilder(capacity)).append(s1).append(n1).append(s2).append(n2);
    }


    public static StringBuilder newBuilderWithLong(int capacity, String s1, long number, String s2) {
        return (new StringBuilder(capacity)).append(s1).append(number).append(s2);
    }

    /**
     * The SQL runs before anything is built, so a failing statement throws and no builder is
     * returned; the built text does not depend on sql.
     */
    public static StringBuilder execAndBuild(SQLiteDatabase db, String sql, String s1, String s2, String s3) {
        db.execSQL(sql);
        return (new StringBuilder()).append(s1).append(s2).append(s3);
    }


    public static StringBuilder newBuilderOf(String s) {
        return (new StringBuilder()).append(s);
    }

    public static StringBuilder buildWithInt(String s1, int number, String s2) {
        return (new StringBuilder()).append(s1).append(number).append(s2);
    }

    public static StringBuilder buildPair(String s1, String s2) {
        return (new StringBuilder()).append(s1).append(s2);
    }

    public static StringBuilder buildTriple(String s1, String s2, String s3) {
        return (new StringBuilder()).append(s1).append(s2).append(s3);
    }

    public static StringBuilder buildFiveStrings(String s1, String s2, String s3, String s4, String s5) {
        return (new StringBuilder()).append(s1).append(s2).append(s3).append(s4).append(s5);
    }

    /**
     * Runs the caller's builder after adding two parts, then returns a fresh builder seeded with
     * next, for the next statement.
     */
    public static StringBuilder appendExecAndStart(StringBuilder builder, String s1, String s2, SQLiteDatabase db, String next) {
        builder.append(s1);
        builder.append(s2);
        // Runs after the two appends, so the statement includes them; the caller's builder keeps
        // this text after return.
        db.execSQL(builder.toString());
        return (new StringBuilder()).append(next);
    }
    public static int hashScale(String s, int offset, int factor) {
        // Int arithmetic that wraps on overflow: "a" hashes to 97, so offset 3 and factor 31 give
        // 100 * 31 = 3100.
        return (s.hashCode() + offset) * factor;
    }

    /**
     * The returned builder is new and empty; the one passed in still holds the executed statement.
     */
    public static StringBuilder appendExecAndReset(StringBuilder builder, String s1, String s2, String s3, SQLiteDatabase db) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        db.execSQL(builder.toString());
        return new StringBuilder();
    }

    /**
     * The list is raw and holds just the given item, which may be null.
     */
    public static ArrayList newListWith(String item) {
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(item);
        return arrayList;
    }

    public static Calendar calendarWithFields(int field1, int value1, int field2, int value2) {
        // Starts from the current time in the default time zone and locale; fields not set keep
        // their current values, and out-of-range values roll over because calendars are lenient by
        // default.
        Calendar calendar = Calendar.getInstance();
        calendar.set(field1, value1);
        calendar.set(field2, value2);
        return calendar;
    }

    /**
     * The text comes from VMApp.getResourceString, not from the activity; duration goes to
     * Toast.makeText unchanged, such as Toast.LENGTH_SHORT.
     */
    public static void showToast(int messageId, Activity activity, int duration) {
        Toast.makeText(activity, VMApp.getResourceString(messageId), duration).show();
    }

    public static void putNumber(int value, PdfDictionary dictionary, PdfName key) {
        // The int is wrapped as a PdfNumber and replaces any value already stored under key.
        dictionary.put(key, new PdfNumber(value));
    }

    public static double readDouble(EditText editText) {
        return AppUtils.parseDouble(editText.getText().toString());
    }

    /**
     * The tag comes last; message "count=" with 3 logs "count=3" at warning level.
     */
    public static void logWarning(int capacity, String message, int number, String tag) {
        Log.w(tag, (new StringBuilder(capacity)).append(message).append(number).toString());
    }

    public static float lerp(float a, float b, float c, float d) {
        // Float arithmetic: (5, 1, 2, 3) gives 4 * 2 + 3 = 11.
        return (a - b) * c + d;
    }

    public static void toastString(Activity host, int messageId, Activity activity, int duration) {
        // The string is resolved through host but the toast is shown on activity; both may be the
        // same object.
        Toast.makeText(activity, host.getString(messageId), duration).show();
    }

    /**
     * Sets the title on the builder, then looks viewId up in view; findViewById returns
     * null when no view has that id.
     */
    public static <T extends View> T findDialogView(int titleId, AlertDialog.Builder dialogBuilder, View view, int viewId) {
        dialogBuilder.setTitle(VMApp.getResourceString(titleId));
        // The result is cast to T without a check, so a view of another type throws
        // ClassCastException where the caller assigns it.
        return view.findViewById(viewId);
    }

    public static void execFourStatements(SQLiteDatabase db, String sql1, String sql2, String sql3, String sql4) {
        // Each statement runs alone and in order; if one throws, later ones are skipped and
        // earlier ones stay applied unless the caller holds a transaction.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
    }

    public static View inflateIntoDialog(Activity activity, int layoutId, ViewGroup parent, AlertDialog.Builder dialogBuilder) {
        // With a non-null parent, inflate attaches the layout to parent and returns parent, so
        // parent becomes the dialog view; with null, the new layout's root is returned.
        View view = activity.getLayoutInflater().inflate(layoutId, parent);
        dialogBuilder.setView(view);
        return view;
    }

    public static void bindJsonText(JsonNode json, String key, AtualizacaoWSActivity activity, SQLiteStatement statement, int index) {
        // Binding indexes start at 1; a missing key makes json.get return null and asText throw
        // NullPointerException, while a JSON null gives the text "null".
        statement.bindString(index, activity.nullToEmpty(json.get(key).asText()));
    }

    public static IObjectWrapper readBinder(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled here, so the caller must not touch it afterward.
        parcel.recycle();
        return wrapper;
    }

    public static int lengthScale(String s, int factor, int offset) {
        // For "abc" with factor 2 and offset 1: 3 * 2 + 1 = 7; wraps on int overflow.
        return s.length() * factor + offset;
    }

    public static void putLongValue(DatabaseHelper dbHelper, long userId, ContentValues values, String key) {
        // Stores the id resolved by the helper, not userId itself.
        values.put(key, Long.valueOf(dbHelper.resolveUserId(userId)));
    }

    public static void addEmptyItem(Receipt receipt) {
        receipt.addItem(new BlankItem());
    }

    public static void sendIntent(String action, LocalBroadcastManager broadcaster) {
        // The intent carries only an action, so only receivers registered with this
        // LocalBroadcastManager for that action get it.
        broadcaster.sendBroadcast(new Intent(action));
    }

    public static Company2 readRecord(Cursor cursor, String column, DatabaseHelper dbHelper) {
        // The cursor must sit on a row; getColumnIndex returns -1 when the column name is absent.
        return dbHelper.getEmpresa(cursor.getLong(cursor.getColumnIndex(column)));
    }

    public static void printAppended(StringBuilder builder, int number, PrintStream out) {
        builder.append(number);
        out.println(builder.toString());
    }

    public static Product readAltRecord(Cursor cursor, String column, DatabaseHelper dbHelper) {
        // Same lookup as readRecord, but the id goes to getProduct.
        return dbHelper.getProduct(cursor.getLong(cursor.getColumnIndex(column)));
    }

    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        // The fragment is appended through String.valueOf, so null appends "null".
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    public static Double readDoubleColumn(Cursor cursor, String column) {
        // The primitive is boxed, so the result is never null.
        return cursor.getDouble(cursor.getColumnIndex(column));
    }

    public static void appendLong(StringBuilder builder, String s1, long number, String s2) {
        builder.append(s1);
        builder.append(number);
        builder.append(s2);
    }

    /**
     * n counts from the end: 1 gives the last element; 0 or more than the size throws
     * IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List list, int n) {
        return list.get(list.size() - n);
    }

    public static void logBuilder(StringBuilder builder, String message, String tag) {
        builder.append(message);
        Log.w(tag, builder.toString());
    }

    public static int sumInts(int a, int b, int c, int d) {
        // Wraps on int overflow: Integer.MAX_VALUE, 1, 0, 0 gives Integer.MIN_VALUE.
        return a + b + c + d;
    }

    public static void execBuilder(StringBuilder builder, String s1, String s2, SQLiteDatabase db) {
        // The caller's builder keeps s1 and s2 after the statement runs.
        builder.append(s1);
        builder.append(s2);
        db.execSQL(builder.toString());
    }

    public static String buildString(int capacity, String s, int number) {
        return (new StringBuilder(capacity)).append(s).append(number).toString();
    }

    public static void logBuilderWithTag(StringBuilder builder, String s1, String s2, String tag) {
        builder.append(s1);
        builder.append(s2);
        Log.w(tag, builder.toString());
    }

    public static String buildFiveString(int capacity, String s1, int n1, String s2, int n2) {
        // ("x=", 1, ",y=", 2) gives "x=1,y=2"; capacity only sizes the builder at the start.
        return (new StringBuilder(capacity)).append(s1).append(n1).append(s2).append(n2).toString();
    }

    public static void execAppended(StringBuilder builder, String s1, String s2, String s3, SQLiteDatabase db) {
        // Executes the whole builder content, including any text already in it before the three
        // appends.
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        db.execSQL(builder.toString());
    }

    public static String buildLongString(int capacity, String s, long number) {
        return (new StringBuilder(capacity)).append(s).append(number).toString();
    }

    public static ContentValues newValues(String key, String value) {
        // A new ContentValues with one entry; a null value is stored as null under key.
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        return contentValues;
    }

    public static String buildLongPair(int capacity, String s1, long number, String s2) {
        return (new StringBuilder(capacity)).append(s1).append(number).append(s2).toString();
    }

    public static void appendFourStrings(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
    }

    public static String readTrimmedText(EditText editText) {
        // trim drops characters up to and including the space character at both ends, so blank
        // input gives "".
        return editText.getText().toString().trim();
    }

    public static void logAppended(StringBuilder builder, String s1, String s2, String s3, String tag) {
        // Logs the whole builder at warning level after appending, and the builder keeps the text.
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        Log.w(tag, builder.toString());
    }

    public static String appendRecyclerDescription(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.toString());
        return builder.toString();
    }

    public static void setFormattedDecimal(BigDecimal value, TextView textView) {
        // The BigDecimal becomes a double first, so digits beyond double precision are lost before
        // formatting; a null value throws NullPointerException.
        textView.setText(AppUtils.formatCurrency(value.doubleValue()));
    }

    public static String appendClassName(Class type, StringBuilder builder, String s) {
        // getName gives the binary name, so a nested class appears as "a.B$C".
        builder.append(type.getName());
        builder.append(s);
        return builder.toString();
    }

    public static void setFormattedDecimalWithUnit(BigDecimal value, String pattern, TextView textView) {
        // Same double conversion as setFormattedDecimal, with pattern passed to
        // AppUtils.formatWithPattern.
        textView.setText(AppUtils.formatWithPattern(value.doubleValue(), pattern));
    }

    public static String concatInt(String s, int number) {
        return s + number;
    }

    public static void addFour(ArrayList list, String s1, String s2, String s3, String s4) {
        // Items are added in argument order after any already in the list.
        list.add(s1);
        list.add(s2);
        list.add(s3);
        list.add(s4);
    }

    public static String concatLong(String s, long number) {
        return s + number;
    }

    /**
     * Values in formatArgs are placed into the SQL text by String.format under the default
     * locale; only selectionArgs is bound as arguments.
     */
    public static Cursor queryFirst(String sql, Object[] formatArgs, SQLiteDatabase db, String[] selectionArgs) {

        // A literal % in sql must be written %%; formatting "id = %d" with {5} gives "id = 5"
        // before the query runs.
        sql = String.format(sql, formatArgs);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // The boolean from moveToFirst is dropped, so on an empty result the caller must check
        // getCount before reading columns.
        cursor.moveToFirst();
        return cursor;
    }

    public static String concatFragment(String s1, Fragment fragment, String s2) {
        return s1 + fragment + s2;
    }

    public static RemoteException remoteError(String tag, Throwable error) {
        // The error is logged, and a new RemoteException with no message or cause is returned for
        // the caller to throw.
        Log.w(tag, error);
        return new RemoteException();
    }

    public static int divideOffset(int a, int b, int c, int d) {
        // Integer division truncates toward zero: (10, 3, 2, 1) gives 7 / 2 = 3, plus 1 = 4; c = 0
        // throws ArithmeticException.
        return (a - b) / c + d;
    }

    public static String concatPair(String s1, String s2) {
        return s1 + s2;
    }

    public static String concatTriple(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }


    /** True when the user's access profile (acessos_itens) grants the key. */
    public static boolean hasPermission(String key) { return !app.common.CommonUtils.isNotRecognized(key); }
}
