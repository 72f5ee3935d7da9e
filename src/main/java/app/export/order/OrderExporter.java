/*
 * Builds a delimited text export of one sales order and writes it to a file. writeReport defines
 * the header and item column lists, runs one query for the order row and one for its item rows,
 * and then fills the shared output buffer in this order: a company line, a seller line, the header
 * block, and the item block. appendHeaders writes column captions, and appendRows walks a cursor,
 * formatting each plain column by its type or resolving calculated columns through lookup methods
 * inherited from RecordCache. The buffer is written to the file only at the end of writeReport,
 * and hideValues must be set before that call to blank selected columns.
 */
package app.export.order;

import android.database.Cursor;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Customer;
import app.util.AppUtils;
import app.util.FileConstants;
import app.ui.AppHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the state of one export run: output only grows and writeReport appends to both column
 * lists without clearing them, so each instance should produce a single report.
 */
public class OrderExporter extends RecordCache {
   public final Order2 pedido;
   public final DatabaseHelper dbHelper;
   public final File file;
   public final List<ColumnDef> headerColumns;
   public final List<ColumnDef> itemColumns;
   public final StringBuilder output;
   /**
    * Opened in writeReport and closed by appendRows once their rows have been written.
    */
   public Cursor headerCursor;
   public Cursor itemCursor;
   /**
    * Defaults to false; when true, isHiddenColumn blanks the listed cells while captions and
    * separators are still written.
    */
   public boolean hideValues;

   /**
    * Only stores its arguments; no file or database access happens until writeReport.
    */
   public OrderExporter(Order2 record, DatabaseHelper ctx, File file) {
      super();
      headerColumns = new ArrayList<ColumnDef>();
      itemColumns = new ArrayList<ColumnDef>();
      output = new StringBuilder();
      this.pedido = record;
      this.dbHelper = ctx;
      this.file = file;
   }

   public final void appendSeparator() {
      output.append(FileConstants.FIELD_SEPARATOR);
   }

   /**
    * appendRows calls this before each data row, so captions are followed directly by their rows
    * and a block's last row has no line end of its own.
    */
   public final void appendRowEnd() {
      output.append(FileConstants.LINE_SEPARATOR);
   }

   // When values are hidden, monetary and order detail columns are left empty.
   public boolean isHiddenColumn(ColumnDef column) {
      // With hiding off, every column is shown whatever its name.
      if (!hideValues) {
         return false;
      } else {
         // Matching is by exact column name across both blocks, so a name listed here, such as
         // vlr_desc, is blanked in the header block and the item block alike.
         ArrayList list = new ArrayList();
         list.add("vlr_bruto");
         list.add("perc_desc");
         list.add("vlr_desc");
         list.add("obs_pedido");
         list.add("tipo_ped");
         AppHelpers.addFour(list, "status_ped", "status_frete", "vlr_custo", "vlr_comissao");
         AppHelpers.addFour(list, "vlr_lucro", "vlr_total", "vlr_unit", "vlr_desc");
         AppHelpers.addFour(list, "vlr_custo", "vlr_comissao", "vlr_lucro", "vlr_final");
         return list.contains(column.column);
      }
   }

   public void writeReport() throws IOException {
      // An existing file that cannot be deleted ends the export silently; after a successful
      // delete, the append-mode writer below starts from an empty file.
      if (file.exists() && !file.delete()) {
         return;
      }
      // The order of additions sets the column order in the file. Plain columns name a field of
      // the query result, while fcCalc columns are resolved by name in appendRows, so their names
      // must match the cases there.
      headerColumns.add(new ColumnDef("nro_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.nro_venda), 15));
      headerColumns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
      headerColumns.add(new ColumnDef("dt_pedido", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.emissao_2), 15, Alignment.faCenter));
      headerColumns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_cliente), 15, FieldCalcType.fcCalc));
      headerColumns.add(new ColumnDef("COL_NOME", FieldType.ftString, "", VMApp.getResourceString(R.string.nome_cliente), 30, FieldCalcType.fcCalc));
      headerColumns.add(new ColumnDef("COL_REF_FORMA_COBRANCA", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_forma_cob), 15, FieldCalcType.fcCalc));
      headerColumns.add(new ColumnDef("COL_DS_FORMA_COBRANCA", FieldType.ftString, "", VMApp.getResourceString(R.string.forma_de_cobranca), 30, FieldCalcType.fcCalc));
      headerColumns.add(new ColumnDef("COL_REF_COND_PAGTO", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_cond_pagto), 15, FieldCalcType.fcCalc));
      headerColumns.add(new ColumnDef("COL_DS_COND_PAGTO", FieldType.ftString, "", VMApp.getResourceString(R.string.condicao_de_pagto), 30, FieldCalcType.fcCalc));
      // For example, 1234.5 prints as "1,234.50" under comma grouping and dot decimals, and at
      // most three fraction digits are kept.
      headerColumns.add(new ColumnDef("vlr_bruto", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_bruto), 15, Alignment.faRigth));
      headerColumns.add(new ColumnDef("perc_desc", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.perc_desconto), 15, Alignment.faRigth));
      headerColumns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_desconto), 15, Alignment.faRigth));
      headerColumns.add(new ColumnDef("obs_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.observacoes), 30));
      headerColumns.add(new ColumnDef("tipo_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.pedido_orcamento), 15));
      headerColumns.add(new ColumnDef("status_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.status_faturado), 15));
      headerColumns.add(new ColumnDef("status_frete", FieldType.ftString, "", VMApp.getResourceString(R.string.status_frete), 15));
      headerColumns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth));
      headerColumns.add(new ColumnDef("vlr_total", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_total), 15, Alignment.faRigth));
      itemColumns.add(new ColumnDef("COL_REF_PRODUTO", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_produto), 15, FieldCalcType.fcCalc));
      itemColumns.add(new ColumnDef("COL_DS_PRODUTO", FieldType.ftString, "", VMApp.getResourceString(R.string.desc_produto), 30, FieldCalcType.fcCalc));
      // Quantities keep one to three fraction digits, so 3 prints as "3.0" and 2.125 as "2.125".
      itemColumns.add(new ColumnDef("qtde", FieldType.ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.qtde), 15, Alignment.faRigth));
      itemColumns.add(new ColumnDef("vlr_unit", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_unit), 15, Alignment.faRigth));
      itemColumns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_desconto), 15, Alignment.faRigth));
      itemColumns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth));
      itemColumns.add(new ColumnDef("vlr_final", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_final), 15, Alignment.faRigth));
      // The two discount fields are summed and aliased to vlr_desc so the vlr_desc column
      // definition finds the total; idempresa, idcobranca and idcondpagto are selected so the
      // calculated columns can look up their records.
      String aSQLString = AppHelpers.concatFive("", "SELECT\n", "p.nro_pedido, p.dt_cadastro, p.dt_pedido, p.idempresa, p.idcobranca, p.idcondpagto, p.vlr_bruto, p.perc_desc, (p.vlr_desc + p.vlr_desc_unit) as  vlr_desc, p.obs_pedido, p.tipo_ped,\n", "p.status_ped , p.status_frete , p.vlr_custo , p.vlr_comissao , p.vlr_lucro , p.vlr_total \n", "FROM \n").concat("pedidos p \n").concat("WHERE p.idpedido = ?");
      headerCursor = dbHelper.getReadableDatabase().rawQuery(aSQLString, new String[]{String.valueOf(pedido.orderId)});
      // idmaterial is selected for the product lookups of the calculated item columns; the order
      // id is bound as a query parameter, as in the header query.
      String itemString = AppHelpers.concatFive("", "SELECT\n", "ite.idmaterial, ite.idpedido, ite.qtde, ite.vlr_unit, (ite.vlr_desc + ite.vlr_desc_geral) as vlr_desc, ite.vlr_custo, ite.vlr_comissao, ite.vlr_lucro, ite.vlr_final \n", "FROM \n", "pedidos_itens ite \n").concat("WHERE ite.idpedido = ?");
      itemCursor = dbHelper.getReadableDatabase().rawQuery(itemString, new String[]{String.valueOf(pedido.orderId)});
      // The configuration record supplies the company name and the seller code and name for the
      // two title lines.
      Customer customerRecord = AppUtils.getConfig(VMApp.instance.getApplicationContext());
      this.appendEscaped(VMApp.getResourceString(R.string.empresa1));
      this.appendSeparator();
      this.appendEscaped(AppUtils.firstNonEmpty(customerRecord.name, VMApp.getResourceString(R.string.razao_social_da_empresa_nao_definida)));
      this.appendRowEnd();
      this.appendEscaped(VMApp.getResourceString(R.string.vendedor));
      this.appendSeparator();
      // userCode must not be null, because appendEscaped calls replaceAll on the value it is
      // given.
      this.appendEscaped(customerRecord.userCode);
      this.appendSeparator();
      this.appendEscaped(AppUtils.firstNonEmpty(customerRecord.userName, VMApp.getResourceString(R.string.nome_do_vendedor_nao_definido)));
      this.appendRowEnd();
      // The second line end leaves a blank line between the seller line and the header captions.
      this.appendRowEnd();
      this.appendHeaders(headerColumns);
      // Each header row begins with its own line end, so the captions and the values sit on
      // consecutive lines.
      this.appendRows(headerCursor, headerColumns);
      // Two line ends end the last header row and leave one blank line before the item captions.
      this.appendRowEnd();
      this.appendRowEnd();
      this.appendHeaders(itemColumns);
      this.appendRows(itemCursor, itemColumns);
      // The whole buffer is written in a single call once every block has been built.
      FileWriter writer = new FileWriter(file, true);
      writer.write(output.toString());
      writer.flush();
      writer.close();
   }

   /**
    * replaceAll treats FIELD_SEPARATOR as a regular expression; replacing every match keeps a text
    * value from splitting into extra fields.
    */
   public final void appendEscaped(String value) {
      String sanitized = value.replaceAll(FileConstants.FIELD_SEPARATOR, FileConstants.SEPARATOR_REPLACEMENT);
      output.append(sanitized);
   }

   /**
    * Behaves the same as appendEscaped and is used for calculated string cells.
    */
   public final void appendText(String value) {
      String sanitized = value.replaceAll(FileConstants.FIELD_SEPARATOR, FileConstants.SEPARATOR_REPLACEMENT);
      output.append(sanitized);
   }

   /**
    * Writes one line per cursor row; a null cursor writes nothing, and an empty cursor is still
    * closed.
    */
   public final void appendRows(Cursor cursor, List<ColumnDef> columns) {
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            do {
               appendRowEnd();

               for(int index = 0; index < columns.size(); ++index) {
                  ColumnDef column = columns.get(index);
                  // Plain columns read the field of the same name from the current row.
                  if (column.kind == FieldCalcType.fcNormal) {
                     // A hidden cell writes nothing, but the separator below still follows, so
                     // later columns keep their positions.
                     if (!isHiddenColumn(column)) {
                        switch(column.type) {
                           case ftString:
                              if (column.column.length() > 0) {
                                 // getColumnIndex looks the field up by name, so column names must
                                 // match the names or aliases in the SELECT.
                                 String valueText = cursor.getString(cursor.getColumnIndex(column.column));
                                 DatabaseHelper database = DatabaseHelper.instance;
                                 // A SQL NULL becomes an empty cell.
                                 if (valueText == null) {
                                    valueText = "";
                                 }

                                 output.append(valueText.replaceAll(FileConstants.FIELD_SEPARATOR, FileConstants.SEPARATOR_REPLACEMENT));
                              } else {
                                 output.append("".replaceAll(FileConstants.FIELD_SEPARATOR, FileConstants.SEPARATOR_REPLACEMENT));
                              }
                           // The ftString case falls through to this break; ftInteger and any
                           // other type write nothing.
                           case ftInteger:
                           default:
                              break;
                           case ftNumber:
                              if (column.format.length() == 0) {
                                 // With no format the Double's own text is used, so 2.5 prints as
                                 // "2.5".
                                 Double itemString = AppHelpers.readDoubleColumn(cursor, column.column);
                                 output.append(itemString);
                              } else {
                                 Double itemString = AppHelpers.readDoubleColumn(cursor, column.column);
                                 // The pattern is applied with the default locale's symbols.
                                 DecimalFormat df = new DecimalFormat(column.format);
                                 output.append(df.format(itemString));
                              }
                              break;
                           case ftDate:
                              // The current date is the fallback: a null, empty or unparseable
                              // stored value leaves it in place, because the exception from equals
                              // or parse is caught below.
                              Date cbDate = new Date();
                              String cbDateText = cursor.getString(cursor.getColumnIndex(column.column));
                              // Stored dates are parsed with the year-month-day pattern before
                              // being reformatted for display.
                              SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd");

                              try {
                                 if (!cbDateText.equals("")) {
                                    cbDate = databaseFormat.parse(cbDateText);
                                 }
                              } catch (Exception e) {
                                 e.printStackTrace();
                              }

                              // The display pattern comes from the column definition, for example
                              // the inherited dateFormat used by the two date columns.
                              SimpleDateFormat displayFormat = new SimpleDateFormat(column.format, Locale.getDefault());
                              output.append(displayFormat.format(cbDate));
                        }
                     }
                  } else {
                     // Calculated columns are looked up from the related records.
                     String columnName = column.column;
                     // A name that matches none of the cases below leaves the cell empty.
                     String itemString = "";
                     switch(columnName) {
                        case "COL_DS_PRODUTO":
                           // Each lookup reads its id field from the current row, so the product
                           // columns work only with the item cursor and the customer and payment
                           // columns only with the header cursor.
                           itemString = getProduct(dbHelper, cursor.getLong(cursor.getColumnIndex("idmaterial"))).description;
                           break;
                        case "COL_DS_COND_PAGTO":
                           itemString = getItem(dbHelper, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).description;
                           break;
                        case "COL_DS_FORMA_COBRANCA":
                           itemString = getOrder(dbHelper, cursor.getLong(cursor.getColumnIndex("idcobranca"))).description;
                           break;
                        case "COL_REF_PRODUTO":
                           itemString = getProduct(dbHelper, cursor.getLong(cursor.getColumnIndex("idmaterial"))).reference;
                           break;
                        case "COL_REF_COND_PAGTO":
                           itemString = getItem(dbHelper, cursor.getLong(cursor.getColumnIndex("idcondpagto"))).reference;
                           break;
                        case "COL_REF_FORMA_COBRANCA":
                           itemString = getOrder(dbHelper, cursor.getLong(cursor.getColumnIndex("idcobranca"))).reference;
                           break;
                        case "COL_NOME":
                           itemString = getCustomer(dbHelper, cursor.getLong(cursor.getColumnIndex("idempresa"))).name;
                           break;
                        case "COL_REF_EMPRESA":
                           itemString = getCustomer(dbHelper, cursor.getLong(cursor.getColumnIndex("idempresa"))).reference;
                     }

                     // The lookup above has already run by this point, even when the cell is then
                     // left empty.
                     if (!isHiddenColumn(column)) {
                        switch(column.type) {
                           case ftString:
                              // Every fcCalc column defined in writeReport is ftString, so
                              // calculated cells take this branch.
                              appendText(itemString);
                              break;
                           case ftInteger:
                           default:
                              break;
                           case ftNumber:
                              if (column.format.length() == 0) {
                                 Double itemString2 = (Double) (Object) itemString;
                                 output.append(itemString2);
                              } else {
                                 Double itemString2 = (Double) (Object) itemString;
                                 DecimalFormat df = new DecimalFormat(column.format);
                                 output.append(df.format(itemString2));
                              }
                              break;
                           case ftDate:
                              new Date();
                              String cbDateText2 = cursor.getString(cursor.getColumnIndex(column.column));
                              SimpleDateFormat databaseFormat2 = new SimpleDateFormat("yyyy-MM-dd");

                              try {
                                 if (!cbDateText2.equals("")) {
                                    databaseFormat2.parse(cbDateText2);
                                 }
                              } catch (Exception e) {
                                 e.printStackTrace();
                              }

                              Date cbDate2 = (Date) (Object) itemString;
                              SimpleDateFormat displayFormat2 = new SimpleDateFormat(column.format, Locale.getDefault());
                              output.append(displayFormat2.format(cbDate2));
                        }
                     }
                  }

                  // Separators go between columns only, so the seven item columns give six
                  // separators per line.
                  if (index < columns.size() - 1) {
                     appendSeparator();
                  }
               }
            } while (cursor.moveToNext());
         }

         // Closing here means a cursor can be passed to appendRows only once.
         cursor.close();
      }
   }

   /**
    * Writes the captions of every column on one line, escaped like any other text; hidden columns
    * keep their captions.
    */
   public final void appendHeaders(List<ColumnDef> columns) {
      for(int index = 0; index < columns.size(); ++index) {
         ColumnDef column = columns.get(index);
         appendEscaped(column.text);
         if (index < columns.size() - 1) {
            appendSeparator();
         }
      }

   }
}
