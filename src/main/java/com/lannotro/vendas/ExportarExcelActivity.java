/*
 * Exports data from the local sales database into spreadsheet workbooks, one workbook file per
 * chosen data set, plus an optional zip of catalog images. The screen collects the choices: check
 * boxes pick the data sets, a spinner picks the year for dated sets, and two brand lists narrow
 * the products and price-table sheets. exportSelected checks storage permission, asks for
 * confirmation and starts ExportTask, which runs on a background thread and builds one ExportSheet
 * subclass per chosen key. Each sheet defines its columns, opens a cursor, writes a header row and
 * then one row per record, using getValue and per-sheet lookup caches for calculated columns. The
 * finished files are then offered through a share chooser or left in the documents folder.
 */
package com.lannotro.vendas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.global.R;

import app.ui2.BrandSelectionCallback;
import app.ui2.ExportMarcasCallback;
import app.backup.ImageZipExporter;
import app.sales.db.BillTitle;
import app.sales.db.Brand;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PriceTable;
import app.sales.db.Product;
import app.dialogs.Refreshable;
import app.export.order.ColumnDef;
import app.export.order.Alignment;
import app.export.order.FieldCalcType;
import app.export.order.FieldType;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BrandPickerDialog;
import app.util.FileConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check box and button fields are bound in onCreate and read in exportSelected, so they stay
 * null until onCreate has run. The inner sheet classes are non-static, so they can read the
 * activity's brand lists through the enclosing instance.
 */
public class ExportarExcelActivity extends AppCompatActivity {

    public CheckBox empresasCheck;
    public CheckBox produtosCheck;
    public CheckBox tabPrecosCheck;
    public CheckBox pedidosCheck;
    public CheckBox pedidosItensCheck;
    public CheckBox titulosCheck;
    public CheckBox titulosBaixasCheck;
    public CheckBox condPagtosCheck;
    public CheckBox formasCobrancaCheck;
    public CheckBox marcasCheck;
    public CheckBox imagensCheck;
    public TextView selecMarcasProdutosButton;
    public TextView selecMarcasButton;
    /**
     * Brands picked for the products sheet, empty at start. When the task runs,
     * AppUtils2.joinBrandIds turns the list into a filter string. ProdutosSheet adds its brand
     * clause only when that string is non-empty.
     */
    public List<Brand> selectedProdutoMarcas = new ArrayList<>();
    /**
     * Brands picked for the price-table sheet. The same join step turns them into the filter that
     * TabelaPrecosSheet uses to join against products.
     */
    public List<Brand> selectedTabPrecoMarcas = new ArrayList<>();
    /**
     * Opens the brand picker for the products list. BrandSelectionCallback handles what the user
     * picks, and it receives the activity in both constructor arguments.
     */
    public View.OnClickListener selecProdutosListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ExportarExcelActivity activity = ExportarExcelActivity.this;
            BrandPickerDialog dlg = new BrandPickerDialog(activity, new BrandSelectionCallback(activity, activity));
            // The ids are set before show so the dialog opens with the brands already chosen
            // ticked, not an empty selection.
            dlg.selectedIds = AppUtils2.idsOfBrands(selectedProdutoMarcas);
            dlg.show();
        }
    };
    /**
     * Same flow as the products picker, but it is seeded from and tied to the price-table brand
     * list through ExportMarcasCallback.
     */
    public View.OnClickListener selecMarcasListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ExportarExcelActivity activity = ExportarExcelActivity.this;
            BrandPickerDialog dlg = new BrandPickerDialog(activity, new ExportMarcasCallback(activity, activity));
            dlg.selectedIds = AppUtils2.idsOfBrands(selectedTabPrecoMarcas);
            dlg.show();
        }
    };
    /**
     * The View argument is ignored. Everything the export needs is read from the activity's fields
     * inside exportSelected.
     */
    public void clickExportar(View view) {
        exportSelected();
    }

    /**
     * A single permission serves both the hasPermissions check and the runtime request.
     * onRequestPermissionsResult reads only grantResults[0], which matches this one entry.
     */
    public String[] storagePermissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * onCreate fills the spinner with year strings. The selected item's text is later passed to
     * Integer.parseInt in ExportTask for the dated sheets.
     */
    public Spinner anoSpinner;
    public static final int DEFAULT_COLUMN = 0;


    /**
     * Template for one worksheet. Subclasses supply defineColumns, openCursor and getValue, and
     * export calls them in a fixed order. Callers must set db, exportOptions, file and sheetName
     * before export, and year as well for the dated sheets. columns is only ever appended to, so a
     * second export on the same instance would repeat every column.
     */
    public abstract class ExportSheet {

        /**
         * The position in this list is the column index in the sheet. Each entry carries the
         * cursor column name or calc key, the type, the format pattern, the header text, the width
         * and the alignment.
         */
        public List<ColumnDef> columns = new ArrayList<>();

        /**
         * openCursor assigns this. writeRows reads every row from it and closes it after the last
         * row.
         */
        public Cursor cursor;

        public DatabaseHelper db;

        public Customer exportOptions;

        public File file;

        /**
         * Cell formats are keyed first by field type, then by pattern string. export builds them
         * before any row is written, and writeRows looks them up by the column's format. Only
         * ftNumber and ftDate get entries, and columns that share a pattern share one format
         * object.
         */
        public Map<FieldType, Map<String, jxl.write.WritableCellFormat>> numberFormats = new HashMap<>();

        public jxl.write.WritableSheet sheet;

        public String sheetName = "";

        /**
         * Stays 0 unless ExportTask sets it from the spinner. The year-filtered queries bind it as
         * text, so 0 would match no row against strftime('%Y').
         */
        public int year = 0;



        /**
         * Keeps at least one decimal and at most three, so 12.5 shows as 12.5 and 3 shows as 3.0.
         */
        public String decimalPattern = "#,###,##0.0##";

        /**
         * Always shows two decimals and allows a third, so 1234.5 shows as 1,234.50.
         */
        public String currencyPattern = "#,###,##0.00#";

        /**
         * The pattern comes from a string resource and is used as the jxl DateFormat for every
         * ftDate column in the sheet.
         */
        public String datePattern = VMApp.getResourceString(R.string.dd_mm_yyyy);

        /**
         * Lookup caches for this sheet instance, keyed by record id. A repeated id across rows
         * hits the database only once. A miss is stored as an empty object, so an id with no row
         * is not queried again either.
         */
        public Map<Long, Brand> marcaCache = new HashMap<>();
        public Map<Long, Company2> empresaCache = new HashMap<>();
        public Map<Long, PaymentMethod> cobrancaCache = new HashMap<>();
        public Map<Long, PaymentTerm> condPagtoCache = new HashMap<>();
        public Map<Long, BillTitle> tituloCache = new HashMap<>();
        public Map<Long, PriceTable> tabPrecoCache = new HashMap<>();

        /**
         * Must fill columns. export calls it once, first, before building cell formats, so a
         * pattern added later would have no format to look up.
         */
        public abstract void defineColumns();

        /**
         * writeRows calls this only for columns whose kind is not fcNormal, with the cursor on the
         * current row. The result is cast by column type: String for ftString, Double for
         * ftNumber, Date for ftDate. For ftInteger, toString is called on it, so it must be
         * non-null there.
         */
        public abstract Object getValue(@NonNull ColumnDef column);

        /**
         * Must assign cursor. It runs after formats are built and before the workbook is created.
         * If the cursor is left null, the result is a sheet with only the header row.
         */
        public abstract void openCursor();

        /**
         * Returns the cached payment term or loads it. A null from the database becomes an empty
         * PaymentTerm, so callers can read .reference or .description from it directly.
         */
        public PaymentTerm getCondPagto(DatabaseHelper db, long cob) {
            if (condPagtoCache.containsKey(cob))
                return condPagtoCache.get(cob);
            PaymentTerm itm = db.loadCondPagto(cob);
            if (itm == null)
                itm = new PaymentTerm();
            condPagtoCache.put(cob, itm);
            return itm;
        }

        /**
         * Same cache-or-load pattern for companies. getEmpresa's null result becomes an empty
         * Company2 and is cached under the id.
         */
        public Company2 getEmpresa(DatabaseHelper db, long cob) {
            if (empresaCache.containsKey(cob))
                return empresaCache.get(cob);
            Company2 itm = db.getEmpresa(cob);
            if (itm == null)
                itm = new Company2();
            empresaCache.put(cob, itm);
            return itm;
        }

        /**
         * Same pattern for payment methods, loaded through loadCharge. An unknown id yields a
         * cached empty PaymentMethod.
         */
        public PaymentMethod getCobranca(DatabaseHelper db, long cob) {
            if (cobrancaCache.containsKey(cob))
                return cobrancaCache.get(cob);
            PaymentMethod cf = db.loadCharge(cob);
            if (cf == null)
                cf = new PaymentMethod();
            cobrancaCache.put(cob, cf);
            return cf;
        }

        /**
         * An id of zero or less means the product has no linked brand. The method returns a new
         * Brand built from the passed name with blank text arguments, and does not cache it. This
         * lets the product's own ds_marca text reach the sheet.
         */
        public Brand getMarca(DatabaseHelper db, long marca, String nome) {
            if (marca <= 0) {
                return new Brand(0, 0, "", nome, "", "", "", "", "", "");
            }

            if (marcaCache.containsKey(marca))
                return marcaCache.get(marca);
            Brand cf = db.getMarca(marca);
            if (cf == null)
                cf = new Brand();
            marcaCache.put(marca, cf);
            return cf;
        }

        /**
         * No cache is used, so every call queries the database. A sheet that asks for two product
         * fields per row loads the same product twice per row.
         */
        public Product getProduto(DatabaseHelper db, long produto) {
            Product cf = db.getProduct(produto);
            if (cf == null)
                cf = new Product();
            return cf;
        }

        /**
         * Loads the price table by id, falls back to an empty PriceTable when there is no row, and
         * records the result in tabPrecoCache.
         */
        public PriceTable getTabPreco(DatabaseHelper db, long tabPreco) {
            if (empresaCache.containsKey(tabPreco))
                return tabPrecoCache.get(tabPreco);
            PriceTable cf = db.getTabPreco(tabPreco);
            if (cf == null)
                cf = new PriceTable();
            tabPrecoCache.put(tabPreco, cf);
            return cf;
        }

        /**
         * Runs the fixed sequence: move any old file aside, define columns, build formats, open
         * the cursor, create the workbook, write the header, then write the rows. The workbook is
         * written and closed in finally, so the file is flushed even when writing rows throws.
         * WriteException and IOException propagate to ExportTask.
         */
        public void export() throws jxl.write.WriteException, IOException {
            // Move an existing file aside before writing the new one
            if (file.exists()) {
                // The temp file is created in the same directory, with the target name as its
                // prefix, so renameTo stays on the same storage. The previous export is kept under
                // that temp name, not deleted.
                File oldFile = File.createTempFile(file.getName(), "", file.getParentFile());

                // When the rename fails, export returns before defineColumns, and no new workbook
                // is written. The caller still adds sheet.file to its list of results.
                if (!file.renameTo(oldFile)) {
                    return;
                }
            }

            defineColumns();
            // ftString columns need no format, and ftInteger matches neither branch, so it gets
            // none either. For example, ProdutosSheet uses decimalPattern once and currencyPattern
            // three times, which yields two ftNumber entries.
            for (ColumnDef col : columns) {
                if (col.type == FieldType.ftString) {
                    continue;
                }
                if (col.type == FieldType.ftNumber) {
                    if (!numberFormats.containsKey(FieldType.ftNumber)) {
                        numberFormats.put(FieldType.ftNumber, new HashMap<String, jxl.write.WritableCellFormat>());
                    }

                    if (!numberFormats.get(FieldType.ftNumber).containsKey(col.format)) {
                        jxl.write.WritableCellFormat cellFormat = new jxl.write.WritableCellFormat(new jxl.write.NumberFormat(col.format));
                        numberFormats.get(FieldType.ftNumber).put(col.format, cellFormat);
                    }
                }
                if (col.type == FieldType.ftDate) {
                    if (!numberFormats.containsKey(FieldType.ftDate)) {
                        numberFormats.put(FieldType.ftDate, new HashMap<String, jxl.write.WritableCellFormat>());
                    }

                    if (!numberFormats.get(FieldType.ftDate).containsKey(col.format)) {
                        // Date cells are centred. If setAlignment throws, the format is still
                        // stored, just with jxl's default alignment.
                        jxl.write.WritableCellFormat cellFormat = new jxl.write.WritableCellFormat(new jxl.write.DateFormat(col.format));
                        try {
                            cellFormat.setAlignment(jxl.format.Alignment.CENTRE);
                        } catch (jxl.write.WriteException ignored) {
                        }
                        numberFormats.get(FieldType.ftDate).put(col.format, cellFormat);
                    }
                }
            }

            // The query runs before createWorkbook, so if it throws, no new file has been started
            // at the target path.
            openCursor();

            jxl.write.WritableWorkbook workbook = jxl.Workbook.createWorkbook(file);
            try {
                jxl.WorkbookSettings ws = new jxl.WorkbookSettings();
                ws.setEncoding("Cp1252");
                // Each workbook holds exactly one sheet, at index 0, named after sheetName.
                sheet = workbook.createSheet(sheetName, 0);

                // The header must go to row 0 first, because writeRows places the first record at
                // row 1.
                styleColumns();
                writeRows();
            } finally {
                workbook.write();
                workbook.close();
            }
        }

        /**
         * A width of 0 or less leaves jxl's default column width. Then every column gets its
         * header text in row 0, in bold Arial 10, aligned according to col.alignment.
         */
        public void styleColumns() {
            for (int cc = 0; cc < columns.size(); cc++) {
                int width = columns.get(cc).width;
                if (width > 0)
                    sheet.setColumnView(cc, width);
            }

            // One bold font is shared by the three header formats. They differ only in horizontal
            // alignment.
            jxl.write.WritableFont fmtHeader = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.BOLD, false);


            jxl.write.WritableCellFormat leftAlign = new jxl.write.WritableCellFormat(fmtHeader);
            try {
                leftAlign.setAlignment(jxl.format.Alignment.LEFT);
            } catch (jxl.write.WriteException ignored) {
            }

            jxl.write.WritableCellFormat rightAlign = new jxl.write.WritableCellFormat(fmtHeader);
            try {
                rightAlign.setAlignment(jxl.format.Alignment.RIGHT);
            } catch (jxl.write.WriteException ignored) {
            }

            jxl.write.WritableCellFormat wrap = new jxl.write.WritableCellFormat(fmtHeader);
            try {
                wrap.setAlignment(jxl.format.Alignment.CENTRE);
            } catch (jxl.write.WriteException ignored) {
            }

            // The header format follows each column's alignment: faLeft, faCenter or faRigth. The
            // same ColumnDef that sets the header alignment also feeds the row loop.
            for (int cc = 0; cc < columns.size(); cc++) {
                ColumnDef col = columns.get(cc);
                switch (col.alignment) {

                    case faLeft:
                        CommonUtils.trySendStringWithListener(sheet, cc, 0, col.text, leftAlign);
                        break;
                    case faCenter:
                        CommonUtils.trySendStringWithListener(sheet, cc, 0, col.text, wrap);
                        break;
                    case faRigth:
                        CommonUtils.trySendStringWithListener(sheet, cc, 0, col.text, rightAlign);
                        break;
                }
            }
        }

        /**
         * row starts at 0 and is incremented before each record, so the first record lands at row
         * 1, just under the header. fcNormal columns read the cursor column named in
         * column.column. Every other kind goes through getValue. With no rows, only the header
         * remains, and the cursor is still closed.
         */
        public void writeRows() {
            int row = 0;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Each date cell resets dt to the current moment before parsing. An empty
                    // string or a failed parse therefore writes "now". A null value throws on
                    // equals inside the try and is caught in the same way.
                    Date dt = new Date();
                    do {
                        row++;
                        for (int col = 0; col < columns.size(); col++) {
                            ColumnDef column = columns.get(col);

                            if (column.kind == FieldCalcType.fcNormal) {
                                switch (column.type) {
                                    case ftString:
                                        // An empty column name writes a blank cell without
                                        // touching the cursor. ProdutosSheet relies on this for
                                        // its unnamed placeholder column.
                                        if (column.column.length() > 0) {
                                            String strCol = cursor.getString(cursor.getColumnIndex(column.column));
                                            CommonUtils.trySendString(sheet, col, row, strCol != null ? strCol : "");
                                        } else
                                            CommonUtils.trySendString(sheet, col, row, "");
                                        break;
                                    case ftNumber:
                                        // A number column with no pattern is written without a
                                        // cell format. The patterned case picks the format built
                                        // in export under the same pattern string.
                                        if (column.format.length() == 0) {
                                            Double dbl = cursor.getDouble(cursor.getColumnIndex(column.column));
                                            CommonUtils.trySend(sheet, col, row, dbl);
                                        } else {
                                            Double dbl = cursor.getDouble(cursor.getColumnIndex(column.column));
                                            jxl.write.WritableCellFormat cf = numberFormats.get(FieldType.ftNumber).get(column.format);
                                            CommonUtils.trySendWithListener(sheet, col, row, dbl, cf);
                                        }
                                        break;
                                    case ftDate:
                                        dt = new Date();
                                        String strValue = cursor.getString(cursor.getColumnIndex(column.column));
                                        // Dates are stored as text that starts with yyyy-MM-dd.
                                        // parse reads only the leading part, so "2023-05-10
                                        // 14:30:00" becomes midnight of that day.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            if (!strValue.equals(""))
                                                dt = sdf.parse(strValue);
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }

                                        jxl.write.WritableCellFormat cf = numberFormats.get(FieldType.ftDate).get(column.format);
                                        CommonUtils.trySendWithDate(sheet, col, row, dt, cf);
                                        break;
                                    // Integer columns are written as text cells. An id of 42
                                    // becomes the string "42", not a numeric cell.
                                    case ftInteger:
                                        if (column.column.length() > 0) {
                                            String strNro = String.valueOf(cursor.getLong(cursor.getColumnIndex(column.column)));
                                            CommonUtils.trySendString(sheet, col, row, strNro);
                                        } else {
                                            CommonUtils.trySendString(sheet, col, row, "");
                                        }
                                        break;
                                }
                            } else {
                                // Calculated columns: the same type switch applies, but the value
                                // comes from the subclass and is cast to the Java type each branch
                                // expects.
                                Object value = getValue(column);
                                switch (column.type) {
                                    case ftString:
                                        String str = (String) value;
                                        CommonUtils.trySendString(sheet, col, row, str);
                                        break;
                                    case ftNumber:
                                        if (column.format.length() == 0) {
                                            CommonUtils.trySend(sheet, col, row, (Double) value);

                                        } else {
                                            Double dbl = (Double) value;
                                            jxl.write.WritableCellFormat cf = numberFormats.get(FieldType.ftNumber).get(column.format);
                                            CommonUtils.trySendWithListener(sheet, col, row, dbl, cf);
                                        }
                                        break;
                                    // The cell gets the Date returned by getValue. The cursor
                                    // column named by column.column is still read first, so that
                                    // name must exist in the cursor.
                                    case ftDate:
                                        dt = new Date();
                                        String strValue = cursor.getString(cursor.getColumnIndex(column.column));
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            if (!strValue.equals(""))
                                                dt = sdf.parse(strValue);
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                        dt = (Date) value;

                                        jxl.write.WritableCellFormat cf = numberFormats.get(FieldType.ftDate).get(column.format);
                                        CommonUtils.trySendWithDate(sheet, col, row, dt, cf);
                                        break;
                                    case ftInteger:
                                        // toString is called directly, so getValue must return a
                                        // non-null object for calculated integer columns.
                                        String strNro = value.toString();
                                        CommonUtils.trySendString(sheet, col, row, strNro);

                                        break;
                                }

                            }
                        }
                    } while (cursor.moveToNext());
                }

                // The cursor is closed here, not in export, so each sheet's cursor lives only for
                // the length of writeRows.
                cursor.close();
            }
        }
    }

    /**
     * One row per price-table item, covering the current user's active tables. When brands were
     * picked, only items whose product belongs to one of them are kept.
     */
    public class TabelaPrecosSheet extends ExportSheet {
        public String marcaFilter = "";


        /**
         * The filter is a comma-separated id list placed as-is inside IN (...). For example, "3,7"
         * gives prod.idmarca in (3,7). An empty string means no brand restriction.
         */
        public TabelaPrecosSheet(String marcaFilter) {
            this.marcaFilter = marcaFilter;
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String sql = "SELECT\n" +
                    "ite.idmaterial, ite.idtabpreco, ite.vlr_unit\n" +
                    "FROM\n" +
                    "tabprecos t \n";
            sql += "   join tabprecos_itens ite on t.idtabpreco = ite.idtabpreco\n";
            // The products join appears only with a filter. Being an inner join, it drops items
            // whose product is missing or has a brand outside the list.
            if (marcaFilter.length() > 0) {
                sql += "  join produtos prod  on ((ite.idmaterial = prod.idmaterial) and (prod.idmarca in (" + marcaFilter + ")))\n";
            }
            // ifnull makes a null ativo count as active. Only tables marked 'N' are left out.
            sql += "WHERE t.idusuario = ? and ifnull(t.ativo, 'S') <> 'N'";

            // The user id comes from the config loaded in ExportTask and is bound to the single ?
            // in the WHERE clause.
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(exportOptions.customerId)});

        }


        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            // The case labels match the calc keys from defineColumns, not SQL columns. Product
            // fields come from idmaterial, and price-table fields come from idtabpreco on the
            // current row.
            switch (column.column) {
                case "COL_REF_PRODUTO":
                    return getProduto(db, cursor.getLong(cursor.getColumnIndex("idmaterial"))).reference;
                case "COL_DS_MAT":
                    return getProduto(db, cursor.getLong(cursor.getColumnIndex("idmaterial"))).description;
                case "COL_REF_EMPRESA":
                    return getTabPreco(db, cursor.getLong(cursor.getColumnIndex("idtabpreco"))).tableCode;
                case "DS_TAB":
                    return getTabPreco(db, cursor.getLong(cursor.getColumnIndex("idtabpreco"))).description;
            }

            // Any calc key without a case gets an empty cell.
            return "";
        }

        /**
         * vlr_unit is the only column read straight from the cursor. The other four are calculated
         * from the ids the query selects.
         */
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("COL_REF_PRODUTO", FieldType.ftString, "", VMApp.getResourceString(R.string.codigo_prod__tab) + " (3TP)", 10, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_MAT", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao), 50, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("vlr_unit", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.preco_unit), 10, Alignment.faRigth));
            columns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_tab), 10, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("DS_TAB", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao_da_tabela), 50, FieldCalcType.fcCalc));
        }
    }

    /**
     * One row per active product of the current user, optionally limited to the picked brands.
     */
    public class ProdutosSheet extends ExportSheet {
        public String marcaFilter = "";

        public ProdutosSheet(String marcaFilter) {
            super();
            this.marcaFilter = marcaFilter;
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            // prod.* makes every product column available. writeRows needs the named fcNormal
            // columns, and getValue also reads idmarca, ds_marca, com_grade and grade_config.
            String sql = "SELECT\n" +
                    "prod.*\n" +
                    "FROM\n" +
                    "produtos prod \n";
            sql += "WHERE prod.idusuario = ? and ifnull(ativo, 'S') <> 'N'";
            // The brand clause is appended to the WHERE clause, and is skipped when no brands were
            // picked.
            if (marcaFilter.length() > 0) {
                sql += "   and prod.idmarca in (" + marcaFilter + ")";
            }
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(exportOptions.customerId)});
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            switch (column.column) {
                // A null ds_marca is turned into "" so getMarca always receives a name. That name
                // only matters when idmarca is zero or less.
                case "COL_REF_MARCA": {
                    long idMarca = cursor.getLong(cursor.getColumnIndex("idmarca"));
                    String dsMarca = cursor.getString(cursor.getColumnIndex("ds_marca"));
                    return getMarca(db, idMarca, dsMarca != null ? dsMarca : "").reference;
                }
                case "COL_DS_MARCA": {
                    long idMarca = cursor.getLong(cursor.getColumnIndex("idmarca"));
                    String dsMarca = cursor.getString(cursor.getColumnIndex("ds_marca"));
                    return getMarca(db, idMarca, dsMarca != null ? dsMarca : "").name;
                }

                // Builds a text summary of the product's grade options. A com_grade of "N" or a
                // blank grade_config gives an empty cell.
                case "COL_GRADE":
                    String comGrade = AppUtils.firstNonEmpty(cursor.getString(cursor.getColumnIndex("com_grade")), FileConstants.EMPTY);
                    if(comGrade.equals("N")){
                        return FileConstants.EMPTY;
                    }
                    String gradeConfig = AppUtils.firstNonEmpty(cursor.getString(cursor.getColumnIndex("grade_config")), FileConstants.EMPTY);
                    if(gradeConfig.trim().length() == 0){
                        return FileConstants.EMPTY;
                    }
                    // One entry per grade key, each listing its item descriptions
                    List<String> grades = new ArrayList<>();
                    try {
                        JSONObject jsConfig = new JSONObject(gradeConfig);
                        // Any JSON error gives an empty cell for the whole product. This covers
                        // invalid text and a missing "keys" or "itens" array, since getJSONArray
                        // throws for those.
                        JSONArray jsGrades = jsConfig.getJSONArray("keys");
                        for (int i = 0; i < jsGrades.length(); i++) {
                            JSONObject jsGrd = jsGrades.getJSONObject(i);
                            List<String> itens = new ArrayList<>();
                            JSONArray jsItems = jsGrd.getJSONArray("itens");
                            for (int j = 0; j < jsItems.length(); j++) {
                                JSONObject jsItem = jsItems.getJSONObject(j);
                                // A missing ds_item becomes "", so the entry still takes its place
                                // in the joined list.
                                itens.add(jsItem.optString("ds_item", ""));
                            }
                            grades.add(TextUtils.join(FileConstants.COMMA, itens));
                        }
                    } catch (JSONException ex){
                        ex.printStackTrace();
                        return FileConstants.EMPTY;
                    }
                    // Items inside one key are joined with FileConstants.COMMA, and keys are
                    // joined with FileConstants.SEMICOLON. For example, two keys holding Verde,
                    // Azul and P, M give the two item lists joined in that way.
                    return TextUtils.join(FileConstants.SEMICOLON, grades);
            }

            return "";
        }


        /**
         * Width 0 keeps the default width. The column with an empty name is always written blank.
         */
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_produto) + " (3PR)", 10));
            columns.add(new ColumnDef("ds_mat", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao), 50));
            columns.add(new ColumnDef("referencia_forn", FieldType.ftString, "", VMApp.getResourceString(R.string.codigo_do_fornecedor), 20));
            columns.add(new ColumnDef("idum", FieldType.ftString, "", VMApp.getResourceString(R.string.un__medida), 0));
            columns.add(new ColumnDef("dados_tec", FieldType.ftString, "", VMApp.getResourceString(R.string.dados_tecnicos), 15));
            columns.add(new ColumnDef("estoque_real", FieldType.ftNumber, decimalPattern, VMApp.getResourceString(R.string.qtde__estoque), 15, Alignment.faRigth));
            columns.add(new ColumnDef("preco_venda", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.preco_unitario), 15, Alignment.faRigth));
            columns.add(new ColumnDef("", FieldType.ftString, "", VMApp.getResourceString(R.string.nao_preencher), 0));
            columns.add(new ColumnDef("perc_comissao", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__comissao), 0, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_custo", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_custo), 0, Alignment.faRigth));
            columns.add(new ColumnDef("cod_barras", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__barras), 0));
            columns.add(new ColumnDef("tipo", FieldType.ftString, "", VMApp.getResourceString(R.string.tipo2), 0));
            columns.add(new ColumnDef("COL_REF_MARCA", FieldType.ftString, "", VMApp.getResourceString(R.string.codigo_marca), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_MARCA", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao_marca), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("ativo", FieldType.ftString, "", VMApp.getResourceString(R.string.ativo), 0));
            columns.add(new ColumnDef("COL_GRADE", FieldType.ftString, "", VMApp.getResourceString(R.string.grade__exemplo_grade_cor__verde_azul___exemplo_grades_cor_e_tamanho__verde_azul_p_m_g), 0, FieldCalcType.fcCalc));
        }
    }

    /**
     * Exports the active companies for the configured profile. Unlike most sheets here, it filters
     * by profileRef, not customerId.
     */
    public class EmpresasSheet extends ExportSheet {

        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cliente) + " (3CL)", 10));
            columns.add(new ColumnDef("nome", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_razao_social), 30));
            columns.add(new ColumnDef("nome_fantasia", FieldType.ftString, "", VMApp.getResourceString(R.string.fantasia), 30));
            columns.add(new ColumnDef("cnpj_cpf", FieldType.ftString, "", VMApp.getResourceString(R.string.numero_doc__cnpj), 15));
            columns.add(new ColumnDef("inscricao_est", FieldType.ftString, "", VMApp.getResourceString(R.string.insc__estadual), 0));
            columns.add(new ColumnDef("fone", FieldType.ftString, "", VMApp.getResourceString(R.string.Fone), 0));
            columns.add(new ColumnDef("fone2", FieldType.ftString, "", VMApp.getResourceString(R.string.fone_2), 0));
            columns.add(new ColumnDef("fax", FieldType.ftString, "", VMApp.getResourceString(R.string.fax), 0));
            columns.add(new ColumnDef("obs", FieldType.ftString, "", VMApp.getResourceString(R.string.observacoes), 30));
            columns.add(new ColumnDef("obs_financeiras", FieldType.ftString, "", VMApp.getResourceString(R.string.obs__financeiras), 30));
            columns.add(new ColumnDef("cep", FieldType.ftString, "", VMApp.getResourceString(R.string.CEP), 0));
            columns.add(new ColumnDef("endereco", FieldType.ftString, "", VMApp.getResourceString(R.string.endereco), 20));
            columns.add(new ColumnDef("nro_endereco", FieldType.ftString, "", VMApp.getResourceString(R.string.nro3), 0));
            columns.add(new ColumnDef("bairro", FieldType.ftString, "", VMApp.getResourceString(R.string.bairro), 20));
            columns.add(new ColumnDef("complemento", FieldType.ftString, "", VMApp.getResourceString(R.string.complemento2), 20));
            columns.add(new ColumnDef("ds_cidade", FieldType.ftString, "", VMApp.getResourceString(R.string.cidade), 20));
            columns.add(new ColumnDef("iduf", FieldType.ftString, "", VMApp.getResourceString(R.string.uf2), 0));
            columns.add(new ColumnDef("end_web", FieldType.ftString, "", VMApp.getResourceString(R.string.site2), 0));
            columns.add(new ColumnDef("email", FieldType.ftString, "", VMApp.getResourceString(R.string.email2), 20));
            columns.add(new ColumnDef("skype", FieldType.ftString, "", VMApp.getResourceString(R.string.skype2), 0));
            columns.add(new ColumnDef("facebook", FieldType.ftString, "", VMApp.getResourceString(R.string.facebook2), 0));
            columns.add(new ColumnDef("contato_comprador", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_contato), 0));
            columns.add(new ColumnDef("fone_comprador", FieldType.ftString, "", VMApp.getResourceString(R.string.fone_contato), 0));
            columns.add(new ColumnDef("email_comprador", FieldType.ftString, "", VMApp.getResourceString(R.string.email_contato), 0));
            columns.add(new ColumnDef("COL_REF_TAB_PRECO", FieldType.ftString, "", VMApp.getResourceString(R.string.tabela_preco), 0, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("ativo", FieldType.ftString, "", VMApp.getResourceString(R.string.ativo), 0));
            columns.add(new ColumnDef("COL_REF_CARTEIRA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__carteira), 0, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_REF_FORMA_COB", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__forma_cob), 0, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_REF_COND_PAGTO", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cond__pagto), 0, FieldCalcType.fcCalc));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String table = "empresas";
            // This list must contain every fcNormal column name and the ids that getValue reads. A
            // name left out here would not be found when writeRows looks up its cursor column.
            String[] columnNames = {"idempresa", "referencia", "nome", "nome_fantasia", "tipo_doc", "cnpj_cpf", "inscricao_est", "fone", "fone2", "fax", "idendereco", "cep", "endereco", "bairro", "nro_endereco", "complemento", "ds_cidade", "iduf", "email_comprador", "fone_comprador", "contato_comprador", "obs", "obs_financeiras", "email", "end_web", "skype", "facebook", "idtabpreco", "idcobranca", "idcondpagto", "ativo"};
            String selection = "idperfil=? and ifnull(ativo, 'S') <> 'N'";
            String[] selectionArgs = {String.valueOf(exportOptions.profileRef)};
            cursor = rdb.query(table, columnNames, selection, selectionArgs, null, null, null, null);
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            // Codes are resolved from the ids on the row through the sheet caches. Unknown ids
            // give whatever field values the empty fallback objects hold.
            switch (column.column) {
                case "COL_REF_FORMA_COB":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).reference;
                case "COL_REF_COND_PAGTO":
                    return getCondPagto(db, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).reference;
                case "COL_REF_TAB_PRECO":
                    return getTabPreco(db, cursor.getLong(cursor.getColumnIndex("idtabpreco"))).tableCode;
            }
            return "";
        }
    }

    /**
     * One row per order of the current user whose order date falls in the chosen year.
     */
    public class PedidosSheet extends ExportSheet {

        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("idpedido", FieldType.ftInteger, "", VMApp.getResourceString(R.string.cod__pedido), 15));
            columns.add(new ColumnDef("nro_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.nro_venda), 15));
            columns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
            columns.add(new ColumnDef("dt_pedido", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.emissao_1), 15, Alignment.faCenter));
            columns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cliente), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_NOME", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_cliente), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_REF_FORMA_COBRANCA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__forma_cob), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_FORMA_COBRANCA", FieldType.ftString, "", VMApp.getResourceString(R.string.forma_de_cobranca), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_REF_COND_PAGTO", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cond__pagto), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_COND_PAGTO", FieldType.ftString, "", VMApp.getResourceString(R.string.condicao_de_pagto), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("vlr_bruto", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__bruto), 15, Alignment.faRigth));
            columns.add(new ColumnDef("perc_desc", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__desconto), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__desconto), 15, Alignment.faRigth));
            columns.add(new ColumnDef("obs_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.observacoes), 30));
            columns.add(new ColumnDef("tipo_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.pedido_orcamento), 15));
            columns.add(new ColumnDef("status_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.status_faturado), 15));
            columns.add(new ColumnDef("status_frete", FieldType.ftString, "", VMApp.getResourceString(R.string.status_frete), 15));
            columns.add(new ColumnDef("vlr_custo", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_custo), 0, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_lucro", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_lucro), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_total", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_total), 15, Alignment.faRigth));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            // vlr_desc is computed as the order discount plus the per-item discount total. For
            // example, 5.00 and 2.50 give 7.50, shown under the header of the single discount
            // column.
            String sql = "SELECT\n" +
                    "p.idpedido, p.nro_pedido, p.dt_cadastro, p.dt_pedido, p.idempresa, p.idcobranca, p.idcondpagto, p.vlr_bruto, p.perc_desc, (p.vlr_desc + p.vlr_desc_unit) as  vlr_desc, p.obs_pedido, p.tipo_ped,\n" +
                    "p.status_ped , p.status_frete , p.vlr_custo , p.vlr_comissao , p.vlr_lucro , p.vlr_total \n" +
                    "FROM \n" +
                    "pedidos p \n" +
                    "WHERE p.idusuario = ?";
            // The year filter compares strftime('%Y', dt_pedido) with the spinner value as text.
            // An order dated in 2023 matches only "2023".
            sql += " and strftime('%Y', p.dt_pedido) = ?";
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(exportOptions.customerId), String.valueOf(year)});
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            // Customer, payment method and payment term names come from the ids on the current
            // row, via the shared caching helpers.
            switch (column.column) {
                case "COL_REF_EMPRESA":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).reference;
                case "COL_NOME":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).name;
                case "COL_REF_FORMA_COBRANCA":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).reference;
                case "COL_DS_FORMA_COBRANCA":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).description;
                case "COL_REF_COND_PAGTO":
                    return getCondPagto(db, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).reference;
                case "COL_DS_COND_PAGTO":
                    return getCondPagto(db, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).description;
            }
            return "";
        }
    }

    /**
     * One row per order item. The item is joined to its order so the year and user filters apply
     * to the order.
     */
    public class PedidosItensSheet extends ExportSheet {
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("idpedido", FieldType.ftInteger, "", VMApp.getResourceString(R.string.cod__pedido), 15));
            columns.add(new ColumnDef("nro_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.nro_venda), 15));
            columns.add(new ColumnDef("tipo_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.pedido_orcamento), 15, Alignment.faCenter));
            columns.add(new ColumnDef("dt_pedido", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.emissao_1), 15, Alignment.faCenter));
            columns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cliente), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_NOME", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_cliente), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_REF_PRODUTO", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_produto), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_PRODUTO", FieldType.ftString, "", VMApp.getResourceString(R.string.desc__produto), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("qtde", FieldType.ftNumber, decimalPattern, VMApp.getResourceString(R.string.qtde), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_unit", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__unit), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__desconto), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_custo", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_custo), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_lucro", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_lucro), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_final", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__final), 15, Alignment.faRigth));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            // The discount column adds the item discount to its share of the order-wide discount,
            // ite.vlr_desc + ite.vlr_desc_geral.
            String sql = "SELECT\n" +
                    "p.idempresa, p.nro_pedido, p.dt_pedido, p.tipo_ped, ite.idmaterial, ite.idpedido, ite.qtde, ite.vlr_unit, (ite.vlr_desc + ite.vlr_desc_geral) as vlr_desc, ite.vlr_custo, ite.vlr_comissao, ite.vlr_lucro, ite.vlr_final \n" +
                    "FROM \n" +
                    "pedidos_itens ite join pedidos p on p.idpedido = ite.idpedido \n" +
                    "WHERE p.idusuario = ?";
            sql += " and strftime('%Y', p.dt_pedido) = ?";
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(exportOptions.customerId), String.valueOf(year)});
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            // Customer fields use the caches. Product fields go through getProduto, which queries
            // the database on every call.
            switch (column.column) {
                case "COL_REF_EMPRESA":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).reference;
                case "COL_NOME":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).name;
                case "COL_REF_PRODUTO":
                    return getProduto(db, cursor.getLong(cursor.getColumnIndex("idmaterial"))).reference;
                case "COL_DS_PRODUTO":
                    return getProduto(db, cursor.getLong(cursor.getColumnIndex("idmaterial"))).description;
            }
            return "";
        }
    }

    /**
     * Exports the current user's bills whose issue date falls in the chosen year.
     */
    public class TitulosSheet extends ExportSheet {
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("idtitulo", FieldType.ftInteger, "", VMApp.getResourceString(R.string.cod__titulo), 15));
            columns.add(new ColumnDef("numero", FieldType.ftString, "", VMApp.getResourceString(R.string.numero), 15));
            columns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
            columns.add(new ColumnDef("dt_emissao", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.emissao_1), 15, Alignment.faCenter));
            columns.add(new ColumnDef("dt_vencim", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.vencimento), 15, Alignment.faCenter));
            columns.add(new ColumnDef("idpedido", FieldType.ftInteger, "", VMApp.getResourceString(R.string.cod__pedido), 15));
            columns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cliente), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_NOME", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_cliente), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_IDCOBR", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__forma_cob), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_COB", FieldType.ftString, "", VMApp.getResourceString(R.string.desc__cobranca), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_IDCOND", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cond__pagto), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_PAG", FieldType.ftString, "", VMApp.getResourceString(R.string.desc__cond__pagto), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("tipo", FieldType.ftString, "", VMApp.getResourceString(R.string.pagar_receber), 15));
            columns.add(new ColumnDef("status", FieldType.ftString, "", VMApp.getResourceString(R.string.status), 15));
            columns.add(new ColumnDef("vlr_multa", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__multa), 15, Alignment.faRigth));
            columns.add(new ColumnDef("perc_juros_mes", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__juros_mes), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_titulo", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__titulo), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_saldo", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr_saldo5), 15, Alignment.faRigth));
            columns.add(new ColumnDef("obs", FieldType.ftString, "", VMApp.getResourceString(R.string.observacoes), 30));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String table = "titulos";
            // The list also holds columns not shown in the sheet, such as nro_parc and tot_parc.
            // The ids are there for getValue.
            String[] columnNames = {"idusuario", "idtitulo", "idpedido", "idempresa", "idcobranca", "idcondpagto", "dt_cadastro", "dt_emissao", "dt_vencim", "numero", "tipo", "status", "vlr_titulo", "vlr_saldo", "vlr_multa", "perc_juros_mes", "obs", "nro_parc", "tot_parc"};
            String selection = "idusuario" + " = ? and strftime('%Y', dt_emissao) = ?";
            String[] selectionArgs = {String.valueOf(exportOptions.customerId), String.valueOf(year)};
            cursor = rdb.query(table, columnNames, selection, selectionArgs, null, null, null, null);
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            // The calc keys COL_IDCOBR and COL_IDCOND return codes, not ids, even though their
            // names say id.
            switch (column.column) {
                case "COL_REF_EMPRESA":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).reference;
                case "COL_NOME":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).name;
                case "COL_IDCOBR":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).reference;
                case "COL_DS_COB":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).description;
                case "COL_IDCOND":
                    return getCondPagto(db, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).reference;
                case "COL_DS_PAG":
                    return getCondPagto(db, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).description;
            }
            return "";
        }
    }

    /**
     * Exports payment records whose payment date falls in the chosen year. The query filters only
     * by that year.
     */
    public class TitulosBaixasSheet extends ExportSheet {
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("idtitulo", FieldType.ftInteger, "", VMApp.getResourceString(R.string.cod__tit__baixa), 15));
            columns.add(new ColumnDef("COL_NUMERO", FieldType.ftString, "", VMApp.getResourceString(R.string.numero), 20, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
            columns.add(new ColumnDef("dt_baixa", FieldType.ftDate, datePattern, VMApp.getResourceString(R.string.pagamento), 15, Alignment.faCenter));
            columns.add(new ColumnDef("idpedido", FieldType.ftInteger, "", VMApp.getResourceString(R.string.cod__pedido), 15));
            columns.add(new ColumnDef("forma_recebimento", FieldType.ftString, "", VMApp.getResourceString(R.string.forma_recebimento), 100, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cliente), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_NOME", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_cliente), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_IDCOBR", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__forma_cob), 15, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("COL_DS_COB", FieldType.ftString, "", VMApp.getResourceString(R.string.desc__cobranca), 30, FieldCalcType.fcCalc));
            columns.add(new ColumnDef("vlr_baixa", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__pago), 15, Alignment.faRigth));
            columns.add(new ColumnDef("perc_multa", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__multa), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_multa", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__multa), 15, Alignment.faRigth));
            columns.add(new ColumnDef("perc_juros", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__juros), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_juros", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__juros), 15, Alignment.faRigth));
            columns.add(new ColumnDef("perc_desconto", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__desconto), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_desconto", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__desconto), 15, Alignment.faRigth));
            columns.add(new ColumnDef("perc_outras_desp", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.perc__outras_despesas), 15, Alignment.faRigth));
            columns.add(new ColumnDef("vlr_outras_desp", FieldType.ftNumber, currencyPattern, VMApp.getResourceString(R.string.vlr__outras_despesas), 15, Alignment.faRigth));
            columns.add(new ColumnDef("obs", FieldType.ftString, "", VMApp.getResourceString(R.string.observacoes), 30));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            // SELECT * makes available the dt_baixa, idtitulo, idempresa and idcobranca columns
            // that the sheet and getValue read.
            String sql = "SELECT * FROM titulos_baixas where strftime('%Y', dt_baixa) = ?";
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(year)});
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            // Calc keys without a case get an empty string through the default branch.
            // forma_recebimento is one of them.
            switch (column.column) {
                case "COL_NUMERO":
                    // The bill lookup is inline but follows the same cache pattern as the helpers.
                    // A missing bill is cached as an empty BillTitle.
                    long itemId = cursor.getLong(cursor.getColumnIndex("idtitulo"));
                    BillTitle itm;
                    if (tituloCache.containsKey(itemId)) {
                        itm = tituloCache.get(itemId);
                    } else {
                        itm = db.loadTitulo(itemId);

                        if (itm == null) {
                            itm = new BillTitle();
                        }

                        tituloCache.put(itemId, itm);
                    }

                    return itm.number;
                case "COL_REF_EMPRESA":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).reference;
                case "COL_NOME":
                    return getEmpresa(db, cursor.getLong(cursor.getColumnIndex("idempresa"))).name;
                case "COL_IDCOBR":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).reference;
                case "COL_DS_COB":
                    return getCobranca(db, cursor.getLong(cursor.getColumnIndex("idcobranca"))).description;
                default:
                    return "";
            }
        }
    }

    /**
     * Exports the user's active payment methods. The columns pass no FieldCalcType, and getValue
     * returns blank for anything it is asked.
     */
    public class FormasCobrancaSheet extends ExportSheet {
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__cobranca) + " (3FC)", 10));
            columns.add(new ColumnDef("ds_cob", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao), 50));
            columns.add(new ColumnDef("ativo", FieldType.ftString, "", VMApp.getResourceString(R.string.ativo), 0));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String table = "formas_cobrancas";
            String[] columnNames = {"idcobranca", "referencia", "ds_cob", "ativo"};
            String selection = "idusuario =? and ifnull(ativo, 'S') <> 'N'";
            String[] selectionArgs = {String.valueOf(exportOptions.customerId)};
            cursor = rdb.query(table, columnNames, selection, selectionArgs, null, null, null, null);
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            return "";
        }
    }

    /**
     * Exports the user's active payment terms, filtered the same way as payment methods.
     */
    public class CondPagtosSheet extends ExportSheet {
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__condicao) + " (3CP)", 10));
            columns.add(new ColumnDef("ds_cond", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao), 50));
            // dias is written as text, so its stored value goes into the cell unchanged.
            columns.add(new ColumnDef("dias", FieldType.ftString, "", VMApp.getResourceString(R.string.dias1), 50));
            columns.add(new ColumnDef("ativo", FieldType.ftString, "", VMApp.getResourceString(R.string.ativo), 0));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String table = "cond_pagtos";
            String[] columnNames = {"idcondpagto", "referencia", "ds_cond", "dias", "ativo"};
            String selection = "idusuario =? and ifnull(ativo, 'S') <> 'N'";
            String[] selectionArgs = {String.valueOf(exportOptions.customerId)};
            cursor = rdb.query(table, columnNames, selection, selectionArgs, null, null, null, null);
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            return "";
        }
    }

    /**
     * Exports the active brands for the configured profile, filtered by profileRef like the
     * companies sheet.
     */
    public class MarcasSheet extends ExportSheet {
        @Override
        public void defineColumns() {
            columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.cod__marca) + " (3MC)", 10));
            columns.add(new ColumnDef("ds_marca", FieldType.ftString, "", VMApp.getResourceString(R.string.descricao), 50));
            columns.add(new ColumnDef("ativo", FieldType.ftString, "", VMApp.getResourceString(R.string.ativo), 0));
        }

        @Override
        public void openCursor() {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String table = "marcas";
            String[] columnNames = {"idmarca", "referencia", "ds_marca", "ativo"};
            String selection = "idperfil =? and ifnull(ativo, 'S') <> 'N'";
            String[] selectionArgs = {String.valueOf(exportOptions.profileRef)};
            cursor = rdb.query(table, columnNames, selection, selectionArgs, null, null, null, null);
        }

        @NonNull
        @Override
        public Object getValue(@NonNull ColumnDef column) {
            return "";
        }
    }


    /**
     * Runs the export off the main thread. The progress type is String, and the result is a
     * List<File> passed back as Object.
     */
    public class ExportTask extends AsyncTask<Void, String, Object> {
        public Context context;
        public Customer exportOptions;
        /**
         * 0 opens a share chooser with the files. Any other value sends media-scan broadcasts and
         * shows a message with the folder path.
         */
        public int mode;
        public List<String> selectedSheets;
        public ProgressDialog progressDialog;
        public String year = "";

        /**
         * exportOptions is not set here. doInBackground loads it from AppUtils.getConfig before
         * any sheet is built.
         */
        public ExportTask(Activity context, List<String> selectedSheets, int mode, String year) {
            this.context = context;
            this.mode = mode;
            this.selectedSheets = selectedSheets;
            this.year = year;
        }

        @Override
        public Object doInBackground(Void... params) {
            List<File> files = new ArrayList<>();
            try {

                DatabaseHelper db = DatabaseHelper.getInstance(context);

                exportOptions = AppUtils.getConfig(context);

                // Every file goes into the documents folder under a fixed resource name. A repeat
                // export therefore finds the old file and moves it aside before writing.
                File path = AppUtils.getDocsDir();

                // Sheets are built in this fixed order, whatever order the keys have in the list.
                // The key strings must match the ones exportSelected adds.
                if (selectedSheets.contains("empresas")) {
                    ExportSheet sheet = new EmpresasSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.file = new File(path, VMApp.getResourceString(R.string.clientes_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.clientes);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("produtos")) {
                    // The brand lists are read on the background thread, at the moment each sheet
                    // is built.
                    ExportSheet sheet = new ProdutosSheet(AppUtils2.joinBrandIds(selectedProdutoMarcas));
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.file = new File(path, VMApp.getResourceString(R.string.produtos_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.produtos_e_servicos);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("tabprecos")) {
                    ExportSheet sheet = new TabelaPrecosSheet(AppUtils2.joinBrandIds(selectedTabPrecoMarcas));
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.file = new File(path, VMApp.getResourceString(R.string.tabela_de_precos_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.tabelas_de_precos);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("pedidos")) {
                    ExportSheet sheet = new PedidosSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    // The spinner only holds digit strings built in onCreate, so parseInt gets a
                    // value such as "2023". A NumberFormatException would still land in the catch
                    // below.
                    sheet.year = Integer.parseInt(year);
                    sheet.file = new File(path, VMApp.getResourceString(R.string.vendas_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.vendas);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("pedidos_itens")) {
                    ExportSheet sheet = new PedidosItensSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.year = Integer.parseInt(year);
                    sheet.file = new File(path, VMApp.getResourceString(R.string.vendasitens_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.itens_das_vendas);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("titulos")) {
                    ExportSheet sheet = new TitulosSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.year = Integer.parseInt(year);
                    sheet.file = new File(path, VMApp.getResourceString(R.string.titulos_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.parcelas);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("titulos_baixas")) {
                    ExportSheet sheet = new TitulosBaixasSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.year = Integer.parseInt(year);
                    sheet.file = new File(path, VMApp.getResourceString(R.string.titulosbaixas_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.titulos_baixas);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("formas_cobrancas")) {
                    ExportSheet sheet = new FormasCobrancaSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.file = new File(path, VMApp.getResourceString(R.string.formascobranca_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.formas_de_cobranca);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("cond_pagtos")) {
                    ExportSheet sheet = new CondPagtosSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.file = new File(path, VMApp.getResourceString(R.string.condicoes_de_pagamento_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.condicoes_de_pagamentos);
                    sheet.export();
                    files.add(sheet.file);
                }
                if (selectedSheets.contains("marcas")) {
                    ExportSheet sheet = new MarcasSheet();
                    sheet.exportOptions = exportOptions;
                    sheet.db = db;
                    sheet.file = new File(path, VMApp.getResourceString(R.string.marcas_xls));
                    sheet.sheetName = VMApp.getResourceString(R.string.marcas);
                    sheet.export();
                    files.add(sheet.file);
                }

                if (selectedSheets.contains("imagens")) {
                    // The images zip is added to the results by its zipFile field, next to the
                    // spreadsheets.
                    ImageZipExporter exporter = new ImageZipExporter(path);
                    exporter.zipCatalogImages();
                    files.add(exporter.zipFile);
                }
            } catch (Exception x) {
                // One try covers every sheet. The first exception stops the remaining sheets, but
                // files already added are still returned and shared.
                x.printStackTrace();
            }

            // The list may be empty or partial. onPostExecute decides on success only by whether
            // it holds any files.
            return files;
        }

        @Override
        public void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits for onPostExecute to dismiss it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.favor_aguarde));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Replaces the dialog text with the first value published through publishProgress.
            progressDialog.setMessage(values[0]);
        }

        @Override
        public void onPostExecute(Object result) {
            // The unchecked cast holds because doInBackground always returns a List<File>.
            @SuppressWarnings("unchecked") List<File> files = (List<File>) result;
            if (context != null) {
                progressDialog.dismiss();
                // An empty list shows the failure message instead of sharing.
                if (files.size() > 0) {
                    if (mode == 0) {
                        Activity activity = ExportarExcelActivity.this;
                        String title = VMApp.getResourceString(R.string.exportacao_para_excel);
                        androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
                        // A generic binary type is used because workbooks and the zip go out
                        // together. Each file becomes a stream URI on the same share intent.
                        builder.setType("application/octet-stream");
                        builder.setSubject(title);
                        builder.getIntent().putExtra(android.content.Intent.EXTRA_TEXT, (CharSequence) "");
                        for (File file : files) {
                            builder.addStream(AppUtils.getFileUri(file));
                        }
                        activity.startActivity(builder.createChooserIntent());
                    } else {
                        Activity activity = ExportarExcelActivity.this;
                        for (File file : files) {
                            // Each file gets a media-scanner broadcast so it shows up to other
                            // apps browsing storage.
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, AppUtils.getFileUri(file)));
                        }
                        try {
                            // The message fills the folder path into the resource format and
                            // appends the success line. Any exception here is only printed.
                            String successMessage = String.format(VMApp.getResourceString(R.string.arquivo_s__gerado_s__na_pasta__s), AppUtils.getDocsDir().getAbsoluteFile())
                                + FileConstants.LINE_SEPARATOR
                                + VMApp.getResourceString(R.string.processo_finalizado_com_sucesso);

                            AppUtils.showMessage((Activity) context, successMessage);

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                } else {
                    AppUtils.showMessage((Activity) context, VMApp.getResourceString(R.string.nao_foi_possivel_finalizar_a_operacao));
                }
            }
        }


    }

    /**
     * Called from the button and again after permission is granted. If permission is missing, it
     * shows the rationale, requests it and returns. With permission, it gathers the checked keys
     * and asks for confirmation before starting ExportTask.
     */
    public final void exportSelected() {
        if (!CommonUtils.hasPermissions(this, storagePermissions)) {
            final ExportarExcelActivity activity = this;
            // The request runs asynchronously, so the second check below ends this call.
            // onRequestPermissionsResult with code 199 starts exportSelected again.
            AppUtils2.requestPermissionsWithRationale(
                this,
                storagePermissions,
                new Refreshable() {

                    @Override
                    public void refresh() {
                        androidx.core.app.ActivityCompat.requestPermissions(
                                (Activity) activity,
                                storagePermissions,
                                199
                        );
                    }
                }
            );
        }

        if (!CommonUtils.hasPermissions(this, storagePermissions)) {
            return;
        }

        // The keys added here must match exactly the strings ExportTask checks with contains.
        List<String> sheets = new ArrayList<>();
        if (empresasCheck.isChecked()) {
            sheets.add("empresas");
        }
        if (produtosCheck.isChecked()) {
            sheets.add("produtos");
        }
        if (tabPrecosCheck.isChecked()) {
            sheets.add("tabprecos");
        }
        if (pedidosCheck.isChecked()) {
            sheets.add("pedidos");
        }
        if (pedidosItensCheck.isChecked()) {
            sheets.add("pedidos_itens");
        }
        if (titulosCheck.isChecked()) {
            sheets.add("titulos");
        }
        if (titulosBaixasCheck.isChecked()) {
            sheets.add("titulos_baixas");
        }
        if (condPagtosCheck.isChecked()) {
            sheets.add("cond_pagtos");
        }
        if (formasCobrancaCheck.isChecked()) {
            sheets.add("formas_cobrancas");
        }
        if (marcasCheck.isChecked()) {
            sheets.add("marcas");
        }
        if (imagensCheck.isChecked()) {
            sheets.add("imagens");
        }
        // With nothing checked, no dialog or task is started.
        if (sheets.size() == 0) {
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhuma_opcao_selecionada));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(VMApp.getResourceString(R.string.exportar_dados));
            builder.setMessage(VMApp.getResourceString(R.string.confirma_a_exportacao_dos_dados))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int id) {
                           // The mode is fixed at 0 here, so an export started from this screen
                           // always ends in the share chooser.
                           new ExportTask(ExportarExcelActivity.this, sheets, 0, anoSpinner.getSelectedItem().toString()).execute();
                       }
                    }
                    )
                    .setNegativeButton(android.R.string.cancel, null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Binds the views, attaches the two brand-picker listeners, sets the default check states and
     * fills the year spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportar_excel);

        empresasCheck = (CheckBox) findViewById(R.id.chkExportarClientes);
        produtosCheck = (CheckBox) findViewById(R.id.chkExportarProdutos);
        tabPrecosCheck = (CheckBox) findViewById(R.id.chkExportarTabPreco);
        pedidosCheck = (CheckBox) findViewById(R.id.chkExportarPedidos);
        pedidosItensCheck = (CheckBox) findViewById(R.id.chkExportarPedidosItens);
        titulosCheck = (CheckBox) findViewById(R.id.chkExportarTitulos);
        titulosBaixasCheck = (CheckBox) findViewById(R.id.chkExportarTitulosBaixas);
        condPagtosCheck = (CheckBox) findViewById(R.id.chkExportarCondPagto);
        formasCobrancaCheck = (CheckBox) findViewById(R.id.chkExportarFormaCob);
        marcasCheck = (CheckBox) findViewById(R.id.chkExportarMarcas);
        imagensCheck = (CheckBox) findViewById(R.id.chkExportarFotosProdutos);
        selecMarcasProdutosButton = (TextView) findViewById(R.id.btnSelecMarcasProdutos);
        selecMarcasProdutosButton.setOnClickListener(selecProdutosListener);
        selecMarcasButton = (TextView) findViewById(R.id.btnSelecMarcas);
        selecMarcasButton.setOnClickListener(selecMarcasListener);

        anoSpinner = (Spinner) findViewById(R.id.cmbAno);

        // The dated sets (orders, order items, bills and payments) start unchecked. The other data
        // sets and the images start checked.
        empresasCheck.setChecked(true);
        produtosCheck.setChecked(true);
        tabPrecosCheck.setChecked(true);
        condPagtosCheck.setChecked(true);
        formasCobrancaCheck.setChecked(true);
        marcasCheck.setChecked(true);
        imagensCheck.setChecked(true);


        // Years offered for export: current year down to 2015
        List<String> spinnerArray = new ArrayList<>();
        // The loop runs from the current year down, so if the current year is N, the spinner holds
        // N-2014 entries with N first.
        int yr = Calendar.getInstance().get(Calendar.YEAR);
        while (yr > 2014) {
            spinnerArray.add(String.valueOf(yr));
            yr--;
        }

        // Since the current year comes first, it is the spinner's default selection.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        anoSpinner.setAdapter(adapter);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 199 matches the code passed in the Refreshable request. Only the first result is
            // inspected, and it matches the single permission asked for.
            case 199: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportSelected();
                } else {
                    AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho__favor_conceda_essas_permissoes_para_continuar));
                }
            }
        }
    }

}
