/*
 * Writes a cursor's records to a single-sheet Excel workbook through jxl. writeFile deletes any
 * existing file and builds one shared cell format per number or date pattern found in the column
 * list. It then creates the sheet and calls writeRows, which writes a header block, a row of
 * column titles and one row per cursor record. Normal columns read their value from the cursor by
 * column name, while other kinds ask the subclass through getValue. The columns and the cursor
 * must be set before writeFile, because writeRows reads both and closes the cursor after one pass.
 */
package app.export.order;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.common.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.CellFormat;
import jxl.write.DateFormat;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public abstract class CursorReport extends RecordCache
{
  public MatrixCursor                              cursor;
  public final List<ColumnDef>                     columns   = new ArrayList<>();
  /**
   * Cell formats keyed first by field type, then by format pattern, so columns with the same type
   * and pattern share one WritableCellFormat; writeFile fills this map and writeRows looks formats
   * up in it.
   */
  public final Map<FieldType, Map<String, WritableCellFormat>> formats = new HashMap<>();
  public final File                                file;
  public String                                    sheetName = "";
  public WritableSheet                             sheet     = null;
  /**
   * Next sheet row to write; writeHeader and writeRows advance it, and nothing here resets it.
   */
  public int                                       rowIndex  = 0;

  /**
   * Supplies the value for every column whose kind is not fcNormal, called once per column per
   * cursor record.
   */
  public abstract Object getValue(Cursor cursor, ColumnDef col);

  public CursorReport(final File file, final String aSheetName)
  {
    this.file = file;
    sheetName = aSheetName;
  }

  public void writeFile() throws WriteException, IOException
  {
    // If an old file exists and cannot be deleted, the method returns without creating a workbook.
    if (file.exists())
      if (!file.delete())
        return;
    // String columns need no cell format; each distinct pattern of a number or date column gets
    // exactly one format object.
    for (ColumnDef col : columns)
    {
      if (col.type == FieldType.ftString)
        continue;
      if (col.type == FieldType.ftNumber)
      {
        if (!formats.containsKey(FieldType.ftNumber))
          formats.put(FieldType.ftNumber, new HashMap<>());
        if (!formats.get(FieldType.ftNumber).containsKey(col.format))
        {
          WritableCellFormat cellFormat = new WritableCellFormat(new NumberFormat(col.format));
          formats.get(FieldType.ftNumber).put(col.format, cellFormat);
        }
      }
      // Date and date-time formats are kept in separate maps and centred; if setting the alignment
      // fails, the format is still stored with its default alignment.
      if (col.type == FieldType.ftDate || col.type == FieldType.ftDateTime)
      {
        if (!formats.containsKey(col.type))
          formats.put(col.type, new HashMap<>());
        if (!formats.get(col.type).containsKey(col.format))
        {
          WritableCellFormat cellFormat = new WritableCellFormat(new DateFormat(col.format));
          try
          {
            cellFormat.setAlignment(Alignment.CENTRE);
          }
          catch (WriteException e)
          {
          }
          formats.get(col.type).put(col.format, cellFormat);
        }
      }
    }
    final WritableWorkbook wb;
    
    wb = Workbook.createWorkbook(file);
    
    try
    {
      final WorkbookSettings ws = new WorkbookSettings();
      ws.setEncoding("Cp1252");
      sheet = wb.createSheet(sheetName, 0);
      writeRows();
    }
    finally
    {
      // Write and close run in finally, so rows already placed on the sheet still reach the file
      // when writeRows throws.
      wb.write();
      wb.close();
    }
  }

  public void setColumnNames(String[] columnNames)
  {
    // Replaces the cursor with an empty MatrixCursor over these column names; writeRows walks
    // whatever rows it holds.
    cursor = new MatrixCursor(columnNames);
  }

  public void writeHeader()
  {
    // The header block uses bold 10-point Arial, left-aligned; a failure to set the alignment is
    // ignored.
    WritableFont format = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false);
    WritableCellFormat f = new WritableCellFormat(format);
    try
    {
      f.setAlignment(Alignment.LEFT);
    }
    catch (WriteException e)
    {
    }

    // Writes three label/value pairs in columns 0 and 1: the version with the fixed value "1", the
    // display name from the app config, and the config's userName. Starting from rowIndex 0, they
    // fill rows 0 to 2 and leave rowIndex at 3.
    String s = VMApp.getResourceString(R.string.versao1);
    CommonUtils.trySendStringWithListener(sheet, 0, rowIndex, s, f);
    CommonUtils.trySendStringWithListener(sheet, 1, rowIndex, "1", f);
    rowIndex++;
    Customer config = AppUtils.getConfig(VMApp.instance.getApplicationContext());
    s = VMApp.getResourceString(R.string.representada1);
    CommonUtils.trySendStringWithListener(sheet, 0, rowIndex, s, f);
    s = config.getDisplayName();
    CommonUtils.trySendStringWithListener(sheet, 1, rowIndex, s, f);
    rowIndex++;
    s = VMApp.getResourceString(R.string.vendedor);
    CommonUtils.trySendStringWithListener(sheet, 0, rowIndex, s, f);
    s = config.userName;
    CommonUtils.trySendStringWithListener(sheet, 1, rowIndex, s, f);
    rowIndex++;
  }

  public final void writeRows()
  {
    writeHeader();
    // Skips one row, so with rowIndex 3 after the header the column titles land on row 4 and the
    // first record on row 5.
    rowIndex++;
    int i, j;
    final List<ColumnDef> cols = columns;
    for (i = 0; i < cols.size(); i++)
    {
      final int width = cols.get(i).width;
      if (width > 0)
        sheet.setColumnView(i, width);
    }
    final WritableFont format = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false);
    final WritableCellFormat leftFormat, rightFormat, centerFormat;
    leftFormat = new WritableCellFormat(format);
    try
    {
      leftFormat.setAlignment(Alignment.LEFT);
    }
    catch (final WriteException e)
    {
    }
    rightFormat = new WritableCellFormat(format);
    try
    {
      rightFormat.setAlignment(Alignment.RIGHT);
    }
    catch (final WriteException e)
    {
    }
    centerFormat = new WritableCellFormat(format);
    try
    {
      centerFormat.setAlignment(Alignment.CENTRE);
    }
    catch (final WriteException e)
    {
    }
    for (i = 0; i < cols.size(); i++)
    {
      final ColumnDef col = cols.get(i);
      // Titles use the bold font, with the left, centre or right format chosen by each column's
      // alignment.
      switch (col.alignment)
      {
        case faLeft:
          CommonUtils.trySendStringWithListener(sheet, i, rowIndex, col.text, leftFormat);
          break;
        case faCenter:
          CommonUtils.trySendStringWithListener(sheet, i, rowIndex, col.text, centerFormat);
          break;
        case faRigth:
          CommonUtils.trySendStringWithListener(sheet, i, rowIndex, col.text, rightFormat);
          break;
      }
    }

    final Cursor cursor = this.cursor;
    List<ColumnDef> columns = this.columns;
    if (cursor != null)
    {
      // On an empty cursor moveToFirst is false, so no data rows are written, but the cursor is
      // still closed.
      if (cursor.moveToFirst())
        do
        {
        // The row counter advances before each record, so the first record goes on the row after
        // the titles.
        rowIndex++;
        for (j = 0; j < columns.size(); j++)
        {
          final ColumnDef col = columns.get(j);
          if (col.kind == FieldCalcType.fcNormal)
          {
            final int row = rowIndex;
            final int line = j;
            switch (col.type)
            {
              // Columns of this type get no cell on the sheet.
              case ftDoubleToInt:
                break;
              case ftDate:
                // The cell defaults to the current date. An empty string keeps that default, and
                // so does a null or unparsable value, because the exception is caught. The text is
                // parsed as yyyy-MM-dd, while the cell displays it with the column's own pattern
                // from formats.
                Date d = new Date();
                String data = cursor.getString(cursor.getColumnIndex(col.column));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try
                {
                  if (!data.equals(""))
                    d = dateFormat.parse(data);
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
                WritableCellFormat cellFormat = formats.get(FieldType.ftDate).get(col.format);
                CommonUtils.trySendWithDate(sheet, line, row, d, cellFormat);
                break;
              case ftDateTime:
                Date d2 = new Date();
                String data2 = cursor.getString(cursor.getColumnIndex(col.column));
                try
                {
                  SimpleDateFormat dateFormat2;
                  // A value exactly as long as yyyy-MM-dd (10 characters) is parsed as a plain
                  // date; any other length is parsed with a 'T' separator, a time and a zone. A
                  // failure or a null value leaves the current time in place.
                  if (data2.length() == "yyyy-MM-dd".length())
                    dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                  else
                    dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
                  d2 = dateFormat2.parse(data2);
                }
                catch (Exception e)
                {
                }
                WritableCellFormat cellFormat2 = formats.get(FieldType.ftDateTime).get(col.format);
                CommonUtils.trySendWithDate(sheet, line, row, d2, cellFormat2);
                break;
              case ftNumber:
                // An empty pattern writes a plain number; otherwise the shared format built for
                // this pattern by writeFile is applied.
                if (col.format.length() == 0)
                {
                  Double value = cursor.getDouble(cursor.getColumnIndex(col.column));
                  CommonUtils.trySend(sheet, line,row, value);
                }
                else
                {
                  Double value = cursor.getDouble(cursor.getColumnIndex(col.column));
                  WritableCellFormat numberFormat = formats.get(FieldType.ftNumber).get(col.format);
                  CommonUtils.trySendWithListener(sheet,line,row, value, numberFormat);
                }
                break;
              case ftString:
                // A column with an empty name writes an empty string, and a null cursor value is
                // also written as an empty string.
                if (col.column.length() > 0)
                {
                  String strValue = cursor.getString(cursor.getColumnIndex(col.column));
                  DatabaseHelper db = DatabaseHelper.instance;
                  if (strValue == null)
                    strValue = "";
                  CommonUtils.trySendString(sheet,line,row, strValue);
                }
                else
                  CommonUtils.trySendString(sheet,line,row, "");
                
                break;
            }
          }
          else
          {
            // calculated columns get their value from the subclass
            final Object value = getValue(cursor, col);
            String sValue = null;
            Double nValue = null;
            Date dValue = null;
            final int row = rowIndex;
            final int line = j;
            // Each branch casts the value to its type's class, so getValue must return a Double
            // for ftNumber, a Date for date types and a String for ftString, or the cast throws
            // ClassCastException.
            switch (col.type)
            {
              case ftNumber:
                if (col.format.length() == 0)
                {
                  nValue = (Double) value;
                  CommonUtils.trySend(sheet,line,row, nValue);
                }
                else
                {
                  nValue = (Double) value;
                  WritableCellFormat cellFormat = formats.get(FieldType.ftNumber).get(col.format);
                  CommonUtils.trySendWithListener(sheet,line,row, nValue, cellFormat);
                }
                break;
              case ftDate:
                dValue = (Date) value;
                WritableCellFormat cellFormat = formats.get(FieldType.ftDate).get(col.format);
                CommonUtils.trySendWithDate(sheet,line,row, dValue, cellFormat);
                break;
              case ftDateTime:
                dValue = (Date) value;
                WritableCellFormat cellFormat2 = formats.get(FieldType.ftDateTime).get(col.format);
                CommonUtils.trySendWithDate(sheet,line,row, dValue, cellFormat2);
                break;
              case ftString:
                sValue = (String) value;
                CommonUtils.trySendString(sheet,line,row, sValue);
                break;
            }
          }
        }
        } while (cursor.moveToNext());
      // Once closed, the cursor cannot be read again; a later writeRows needs a fresh cursor from
      // setColumnNames.
      cursor.close();
    }
  }

}
