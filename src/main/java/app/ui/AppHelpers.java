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

/**
 * Static shortcuts for string building, SQL execution, toasts and cursor reads; none keeps state
 * between calls.
 */
public class AppHelpers {

    public static PdfName newTextPair(String paramString1, String paramString2) {
        PdfName first = new PdfName(paramString1, true);
        PdfName second = new PdfName(paramString2, true);
        return second;
    }

    public static PdfName newTextTriple(String paramString1, String paramString2, String paramString3) {
        new PdfName(paramString1, true);
        new PdfName(paramString2, true);
        return new PdfName(paramString3, true);
    }

    public static PdfName newTextQuad(String paramString1, String paramString2, String paramString3, String paramString4) {
        new PdfName(paramString1, true);
        new PdfName(paramString2, true);
        new PdfName(paramString3, true);
        return new PdfName(paramString4, true);
    }


    /**
     * String.concat throws NullPointerException on any null argument, while the + forms below
     * write "null".
     */
    public static String concatFour(String paramString1, String paramString2, String paramString3, String paramString4) {
        return paramString1.concat(paramString2).concat(paramString3).concat(paramString4);
    }

    public static String concatFive(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        return paramString1.concat(paramString2).concat(paramString3).concat(paramString4).concat(paramString5);
    }


    public static String concatFiveOperator(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        return paramString1 + paramString2 + paramString3 + paramString4 + paramString5;
    }


    /**
     * Appends to the caller's builder and returns its whole contents, not only the added parts;
     * the append helpers below work the same way.
     */
    public static String appendIntAndString(StringBuilder paramStringBuilder, int paramInt, String paramString) {
        paramStringBuilder.append(paramInt);
        paramStringBuilder.append(paramString);
        return paramStringBuilder.toString();
    }

    public static String appendTwo(StringBuilder paramStringBuilder, String paramString1, String paramString2) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        return paramStringBuilder.toString();
    }

    public static String appendThree(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        return paramStringBuilder.toString();
    }


    public static String appendFour(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        paramStringBuilder.append(paramString4);
        return paramStringBuilder.toString();
    }

    /**
     * getPositionDescription reports the parser's current position, so call this before advancing
     * the parser.
     */
    public static String appendParserPosition(XmlPullParser paramPullParser, StringBuilder paramStringBuilder, String paramString) {
        paramStringBuilder.append(paramPullParser.getPositionDescription());
        paramStringBuilder.append(paramString);
        return paramStringBuilder.toString();
    }

    /**
     * Multiplies before dividing to keep precision: 7*3/2+1 gives 11, where 7/2*3+1 would give 10.
     * The product can overflow int.
     */
    public static int scaleAndOffset(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        return paramInt1 * paramInt2 / paramInt3 + paramInt4;
    }


    /**
     * paramInt is only the initial capacity; the builder grows past it when needed.
     */
    public static StringBuilder newBuilderWith(int paramInt, String paramString) {
        StringBuilder stringBuilder = new StringBuilder(paramInt);
        stringBuilder.append(paramString);
        return stringBuilder;
    }

    public static StringBuilder newBuilderWithNumbers(int paramInt1, String paramString1, int paramInt2, String paramString2, int paramInt3) {
        return (new StringBuilder(paramInt1)).append(paramString1).append(paramInt2).append(paramString2).append(paramInt3);
    }


    public static StringBuilder newBuilderWithLong(int paramInt, String paramString1, long paramLong, String paramString2) {
        return (new StringBuilder(paramInt)).append(paramString1).append(paramLong).append(paramString2);
    }

    /**
     * The statement runs first, so an SQL failure throws before any builder is made.
     */
    public static StringBuilder execAndBuild(SQLiteDatabase paramSQLiteDatabase, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramSQLiteDatabase.execSQL(paramString1);
        return (new StringBuilder()).append(paramString2).append(paramString3).append(paramString4);
    }


    public static StringBuilder newBuilderOf(String paramString) {
        return (new StringBuilder()).append(paramString);
    }

    public static StringBuilder buildWithInt(String paramString1, int paramInt, String paramString2) {
        return (new StringBuilder()).append(paramString1).append(paramInt).append(paramString2);
    }

    public static StringBuilder buildPair(String paramString1, String paramString2) {
        return (new StringBuilder()).append(paramString1).append(paramString2);
    }

    public static StringBuilder buildTriple(String paramString1, String paramString2, String paramString3) {
        return (new StringBuilder()).append(paramString1).append(paramString2).append(paramString3);
    }

    public static StringBuilder buildFiveStrings(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        return (new StringBuilder()).append(paramString1).append(paramString2).append(paramString3).append(paramString4).append(paramString5);
    }

    /**
     * Runs the caller's builder after adding two parts, then returns a fresh builder seeded with
     * paramString3 for the next statement.
     */
    public static StringBuilder appendExecAndStart(StringBuilder paramStringBuilder, String paramString1, String paramString2, SQLiteDatabase paramSQLiteDatabase, String paramString3) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramSQLiteDatabase.execSQL(paramStringBuilder.toString());
        return (new StringBuilder()).append(paramString3);
    }
    /**
     * Int arithmetic wraps on overflow, so the result can be negative.
     */
    public static int hashScale(String paramString, int paramInt1, int paramInt2) {
        return (paramString.hashCode() + paramInt1) * paramInt2;
    }

    /**
     * The passed builder keeps the executed text; the caller continues with the empty one
     * returned.
     */
    public static StringBuilder appendExecAndReset(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3, SQLiteDatabase paramSQLiteDatabase) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        paramSQLiteDatabase.execSQL(paramStringBuilder.toString());
        return new StringBuilder();
    }

    public static ArrayList newListWith(String paramString) {
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(paramString);
        return arrayList;
    }

    /**
     * Arguments alternate Calendar field constants and values, e.g. (Calendar.HOUR_OF_DAY, 0,
     * Calendar.MINUTE, 0); all other fields keep the current time.
     */
    public static Calendar calendarWithFields(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(paramInt1, paramInt2);
        calendar.set(paramInt3, paramInt4);
        return calendar;
    }

    public static void showToast(int paramInt1, Activity paramActivity, int paramInt2) {
        Toast.makeText(paramActivity, VMApp.getResourceString(paramInt1), paramInt2).show();
    }

    public static void putNumber(int value, PdfDictionary dictionary, PdfName key) {
        dictionary.put(key, new PdfNumber(value));
    }

    public static double readDouble(EditText paramEditText) {
        return AppUtils.parseDouble(paramEditText.getText().toString());
    }

    public static void logWarning(int paramInt1, String paramString1, int paramInt2, String paramString2) {
        Log.w(paramString2, (new StringBuilder(paramInt1)).append(paramString1).append(paramInt2).toString());
    }

    /**
     * Computes (a - b) * c + d; e.g. (5, 3, 2, 1) gives 5.
     */
    public static float lerp(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        return (paramFloat1 - paramFloat2) * paramFloat3 + paramFloat4;
    }

    public static void toastString(Activity paramActivity1, int paramInt1, Activity paramActivity2, int paramInt2) {
        Toast.makeText(paramActivity2, paramActivity1.getString(paramInt1), paramInt2).show();
    }

    /**
     * Sets the title on the builder, then looks the view up in paramView; findViewById returns
     * null when no view has that id.
     */
    public static <T extends View> T findDialogView(int paramInt1, AlertDialog.Builder paramBuilder, View paramView, int paramInt2) {
        paramBuilder.setTitle(VMApp.getResourceString(paramInt1));
        return paramView.findViewById(paramInt2);
    }

    /**
     * Statements run in order; a failing one throws and skips the rest, leaving earlier ones
     * applied unless the caller holds a transaction.
     */
    public static void execFourStatements(SQLiteDatabase paramSQLiteDatabase, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramSQLiteDatabase.execSQL(paramString1);
        paramSQLiteDatabase.execSQL(paramString2);
        paramSQLiteDatabase.execSQL(paramString3);
        paramSQLiteDatabase.execSQL(paramString4);
    }

    /**
     * With a non-null parent, inflate attaches the view and returns the parent, so the dialog then
     * gets the parent.
     */
    public static View inflateIntoDialog(Activity paramActivity, int paramInt, ViewGroup paramViewGroup, AlertDialog.Builder paramBuilder) {
        View view = paramActivity.getLayoutInflater().inflate(paramInt, paramViewGroup);
        paramBuilder.setView(view);
        return view;
    }

    /**
     * JsonNode.get returns null for a missing key, so a missing key throws NullPointerException
     * here.
     */
    public static void bindJsonText(JsonNode paramJsonNode, String paramString, AtualizacaoWSActivity paramAtualizacaoWSActivity, SQLiteStatement paramSQLiteStatement, int paramInt) {
        paramSQLiteStatement.bindString(paramInt, paramAtualizacaoWSActivity.nullToEmpty(paramJsonNode.get(paramString).asText()));
    }

    /**
     * The parcel is recycled after the read, so the caller must not use it again.
     */
    public static IObjectWrapper readBinder(Parcel paramParcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(paramParcel.readStrongBinder());
        paramParcel.recycle();
        return wrapper;
    }

    /**
     * Length times factor plus offset, e.g. "abc" with 4 and 2 gives 14.
     */
    public static int lengthScale(String paramString, int paramInt1, int paramInt2) {
        return paramString.length() * paramInt1 + paramInt2;
    }

    public static void putLongValue(DatabaseHelper paramDatabaseHelper, long paramLong, ContentValues paramContentValues, String paramString) {
        // Stores the id resolved by the helper, not paramLong itself.
        paramContentValues.put(paramString, Long.valueOf(paramDatabaseHelper.resolveUserId(paramLong)));
    }

    public static void addEmptyItem(Receipt paramReceipt) {
        paramReceipt.addItem(new BlankItem());
    }

    public static void sendIntent(String paramString, LocalBroadcastManager paramBroadcaster) {
        paramBroadcaster.sendBroadcast(new Intent(paramString));
    }

    /**
     * The cursor must be on a row; getColumnIndex returns -1 for an unknown column and the read
     * then fails.
     */
    public static Company2 readRecord(Cursor paramCursor, String paramString, DatabaseHelper paramDatabaseHelper) {
        return paramDatabaseHelper.getEmpresa(paramCursor.getLong(paramCursor.getColumnIndex(paramString)));
    }

    public static void printAppended(StringBuilder paramStringBuilder, int paramInt, PrintStream paramPrintStream) {
        paramStringBuilder.append(paramInt);
        paramPrintStream.println(paramStringBuilder.toString());
    }

    /**
     * Same column and row rules as readRecord.
     */
    public static Product readAltRecord(Cursor paramCursor, String paramString, DatabaseHelper paramDatabaseHelper) {
        return paramDatabaseHelper.getProduct(paramCursor.getLong(paramCursor.getColumnIndex(paramString)));
    }

    public static void logFragment(StringBuilder paramStringBuilder, Fragment paramFragment, String paramString) {
        paramStringBuilder.append(paramFragment);
        Log.d(paramString, paramStringBuilder.toString());
    }

    /**
     * Same column and row rules as readRecord; the double is boxed on return.
     */
    public static Double readDoubleColumn(Cursor paramCursor, String paramString) {
        return paramCursor.getDouble(paramCursor.getColumnIndex(paramString));
    }

    public static void appendLong(StringBuilder paramStringBuilder, String paramString1, long paramLong, String paramString2) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramLong);
        paramStringBuilder.append(paramString2);
    }

    /**
     * paramInt counts from the end: 1 gives the last element; 0 or more than the size throws
     * IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List paramList, int paramInt) {
        return paramList.get(paramList.size() - paramInt);
    }

    public static void logBuilder(StringBuilder paramStringBuilder, String paramString1, String paramString2) {
        paramStringBuilder.append(paramString1);
        Log.w(paramString2, paramStringBuilder.toString());
    }

    public static int sumInts(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        return paramInt1 + paramInt2 + paramInt3 + paramInt4;
    }

    public static void execBuilder(StringBuilder paramStringBuilder, String paramString1, String paramString2, SQLiteDatabase paramSQLiteDatabase) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramSQLiteDatabase.execSQL(paramStringBuilder.toString());
    }

    public static String buildString(int paramInt1, String paramString, int paramInt2) {
        return (new StringBuilder(paramInt1)).append(paramString).append(paramInt2).toString();
    }

    public static void logBuilderWithTag(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        Log.w(paramString3, paramStringBuilder.toString());
    }

    public static String buildFiveString(int paramInt1, String paramString1, int paramInt2, String paramString2, int paramInt3) {
        return (new StringBuilder(paramInt1)).append(paramString1).append(paramInt2).append(paramString2).append(paramInt3).toString();
    }

    public static void execAppended(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3, SQLiteDatabase paramSQLiteDatabase) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        paramSQLiteDatabase.execSQL(paramStringBuilder.toString());
    }

    public static String buildLongString(int paramInt, String paramString, long paramLong) {
        return (new StringBuilder(paramInt)).append(paramString).append(paramLong).toString();
    }

    public static ContentValues newValues(String paramString1, String paramString2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(paramString1, paramString2);
        return contentValues;
    }

    public static String buildLongPair(int paramInt, String paramString1, long paramLong, String paramString2) {
        return (new StringBuilder(paramInt)).append(paramString1).append(paramLong).append(paramString2).toString();
    }

    public static void appendFourStrings(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        paramStringBuilder.append(paramString4);
    }

    public static String readTrimmedText(EditText paramEditText) {
        return paramEditText.getText().toString().trim();
    }

    public static void logAppended(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        Log.w(paramString4, paramStringBuilder.toString());
    }

    public static String appendRecyclerDescription(RecyclerView paramRecyclerView, StringBuilder paramStringBuilder) {
        paramStringBuilder.append(paramRecyclerView.toString());
        return paramStringBuilder.toString();
    }

    /**
     * doubleValue runs before formatting, so digits beyond double precision are lost.
     */
    public static void setFormattedDecimal(BigDecimal paramBigDecimal, TextView paramTextView) {
        paramTextView.setText(AppUtils.formatCurrency(paramBigDecimal.doubleValue()));
    }

    public static String appendClassName(Class paramClass, StringBuilder paramStringBuilder, String paramString) {
        paramStringBuilder.append(paramClass.getName());
        paramStringBuilder.append(paramString);
        return paramStringBuilder.toString();
    }

    /**
     * Same precision rule as setFormattedDecimal.
     */
    public static void setFormattedDecimalWithUnit(BigDecimal paramBigDecimal, String paramString, TextView paramTextView) {
        paramTextView.setText(AppUtils.formatWithPattern(paramBigDecimal.doubleValue(), paramString));
    }

    public static String concatInt(String paramString, int paramInt) {
        return paramString + paramInt;
    }

    public static void addFour(ArrayList paramArrayList, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramArrayList.add(paramString1);
        paramArrayList.add(paramString2);
        paramArrayList.add(paramString3);
        paramArrayList.add(paramString4);
    }

    public static String concatLong(String paramString, long paramLong) {
        return paramString + paramLong;
    }

    /**
     * Values in paramArrayOfObject are placed into the SQL text by String.format under the default
     * locale; only paramArrayOfString is bound as arguments.
     */
    public static Cursor queryFirst(String paramString, Object[] paramArrayOfObject, SQLiteDatabase paramSQLiteDatabase, String[] paramArrayOfString) {

        paramString = String.format(paramString, paramArrayOfObject);
        Cursor cursor = paramSQLiteDatabase.rawQuery(paramString, paramArrayOfString);
        // The moveToFirst result is not returned, so on an empty result the cursor sits on no row;
        // check getCount before reading.
        cursor.moveToFirst();
        return cursor;
    }

    public static String concatFragment(String paramString1, Fragment paramFragment, String paramString2) {
        return paramString1 + paramFragment + paramString2;
    }

    /**
     * Returns the exception without throwing it and without message or cause; callers throw it
     * themselves.
     */
    public static RemoteException remoteError(String paramString, Throwable paramThrowable) {
        Log.w(paramString, paramThrowable);
        return new RemoteException();
    }

    /**
     * Int division truncates toward zero: (7-0)/2+1 gives 4, (-7-0)/2+1 gives -2.
     */
    public static int divideOffset(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        return (paramInt1 - paramInt2) / paramInt3 + paramInt4;
    }

    public static String concatPair(String paramString1, String paramString2) {
        return paramString1 + paramString2;
    }

    public static String concatTriple(String paramString1, String paramString2, String paramString3) {
        return paramString1 + paramString2 + paramString3;
    }


    /** True when the user's access profile (acessos_itens) grants the key. */
    public static boolean hasPermission(String key) { return !app.common.CommonUtils.isNotRecognized(key); }
}
