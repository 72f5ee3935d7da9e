package f.e.b.b.j;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.lannotro.vendas.dao.Conta;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.CommonUtils;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Transaction;
import app.util.AppDate;
import jxl.format.CellFormat;
import jxl.write.WritableSheet;

/**
 * The shrunk build's name for the app's own shared helpers ({@link CommonUtils}); each short name
 * below is the member the callers use, delegating to the readable one. (The Maps, Tasks and
 * Preconditions calls that also went through this name are library calls, mended at the callers.)
 */
public class b extends CommonUtils {

	public static boolean e1(String key) { return isNotRecognized(key); }

	public static boolean i1(String key) { return isPaymentMethodEnabled(key); }

	public static int I1(String key) { return visibilityFor(key); }

	public static boolean F0(Context context, String... permissions) { return hasPermissions(context, permissions); }

	public static boolean S0() { return isWhatsAppInstalled(); }

	public static boolean T0() { return isWhatsAppBusinessInstalled(); }

	public static String B1(String text) { return escapeSql(text); }

	public static String A0(String text, boolean upperCase) { return removeAccents(text, upperCase); }

	public static String m(File file) { return baseName(file); }

	public static Bitmap E(String path, int width, int height) { return decodeSampledBitmap(path, width, height); }

	public static Bitmap c(Bitmap bitmap, int degrees) { return rotateBitmap(bitmap, degrees); }

	public static boolean K1(Bitmap bitmap, File file, int quality) { return saveBitmapJpeg(bitmap, file, quality); }

	public static void Y0(List<File> files, File output) throws IOException { mergePdfs(files, output); }

	public static boolean I0(Context context) { return findBondedPrinter(context); }

	public static void o(long eventId) { cancelAlarm(eventId); }

	public static void p1(long eventId) { scheduleReminder(eventId); }

	public static void u1(WritableSheet sheet, int col, int row, String value) { trySendString(sheet, col, row, value); }

	public static void v1(WritableSheet sheet, int col, int row, String value, CellFormat format) { trySendStringWithListener(sheet, col, row, value, format); }

	public static void s1(WritableSheet sheet, int col, int row, double value) { trySend(sheet, col, row, value); }

	public static void t1(WritableSheet sheet, int col, int row, double value, CellFormat format) { trySendWithListener(sheet, col, row, value, format); }

	public static void r1(WritableSheet sheet, int col, int row, Date value, CellFormat format) { trySendWithDate(sheet, col, row, value, format); }

	public static double C0(SQLiteDatabase db, List<Long> accountIds, boolean reconciledOnly, AppDate upTo) { return getBalanceForAccounts(db, accountIds, reconciledOnly, upTo); }

	public static double D0(DatabaseHelper db, long userId, AppDate upTo) { return getOpenTitlesTotal(db, userId, upTo); }

	public static List<Conta> e0(DatabaseHelper db) { return getActiveAccounts(db); }

	public static ArrayList<Transaction> f0(DatabaseHelper db, List<Long> accountIds, AppDate start, AppDate end) { return getLancamentosBetween(db, accountIds, start, end); }

	public static List<BillTitle> z0(DatabaseHelper db, List<Long> userIds, List<Long> accountIds, AppDate start, AppDate end) { return getOpenTitles(db, userIds, accountIds, start, end); }

	public static BudgetCategory C1(String text, boolean credit) { return findSimilarTransaction(text, credit); }

	public static Transaction Z0(DatabaseHelper db, BillTitle title, PaymentSettlement settlement) { return createTitleReceipt(db, title, settlement); }

	public static void P(DatabaseHelper db, long settlementId) { deleteBaixaLinks(db, settlementId); }

	public static void D1(DatabaseHelper db, Object accounts, BillTitle title, PaymentSettlement settlement, Conta payingAccount, Conta titleAccount) {
		postSettlementTransfer(db, accounts, title, settlement, payingAccount, titleAccount);
	}

	public static List<app.sales.db.PriceTableItem> o0(app.sales.db.ListaEnvio list) { return getShippingListItems(list); }

	/** Left behind by the shrinker where a logging call was removed; does nothing. */
	public static void t0() {
	}
}
