/*
 * Describes one spreadsheet column for the export: the cursor column to read, its value type, a
 * number or date format pattern, the header text and the width. Alignment defaults to left and
 * kind to fcNormal, meaning the value is read straight from the cursor; the three constructors
 * differ only in also setting alignment or kind.
 */
package app.export.order;

public class ColumnDef
{
  public String               column;
  public FieldType            type;
  public FieldCalcType        kind       = FieldCalcType.fcNormal;
  public Alignment       alignment  = Alignment.faLeft;
  /**
   * Passed to setColumnView by CursorReport.writeRows only when greater than zero; zero or less
   * keeps the sheet's default width.
   */
  public int                  width;
  public String               format;
  public String               text;
  public ColumnDef(final String column, final FieldType type, final String format, final String text, final int width)
  {
    this.column = column;
    this.type = type;
    this.format = format;
    this.text = text;
    this.width = width;
  }

  public ColumnDef(final String column, final FieldType type, final String format, final String text, final int width, final Alignment alignment)
  {
    this.column = column;
    this.type = type;
    this.format = format;
    this.text = text;
    this.width = width;
    this.alignment = alignment;
  }
  public ColumnDef(final String column, final FieldType type, final String format, final String text, final int width, final FieldCalcType kind)
  {
    this.column = column;
    this.type = type;
    this.format = format;
    this.text = text;
    this.width = width;
    this.kind = kind;
  }
}
