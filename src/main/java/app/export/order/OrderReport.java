/*
 * Exports one order to an Excel sheet through the jxl library. build deletes any old output file,
 * defines the header and item column lists, and registers cell formats for their numeric and date
 * patterns. It then opens cursors on the order and its items, creates the workbook and calls
 * writeHeader. writeHeader writes a company and seller block, then a title row and data rows for
 * each column list. rowIndex is shared by all writers as the current sheet row. Calculated columns
 * are filled through the inherited record lookups (getCustomer, getOrder, getItem, getProduct).
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is filled by build before writeHeader runs, and the writers depend on them being
 * set.
 */
public class OrderReport extends RecordCache {

	/**
	 * Position i in each list becomes sheet column i, both for the titles and for the data cells.
	 */
	public final List<ColumnDef> headerColumns = new ArrayList<>();
	public final List<ColumnDef> itemColumns = new ArrayList<>();

	/**
	 * Formats are keyed by field type and then by pattern, so columns with the same pattern share
	 * one WritableCellFormat instance; all "#,###,##0.00#" columns share a single entry.
	 */
	public final Map<FieldType, Map<String, WritableCellFormat>> formatters = new HashMap<>();
	/**
	 * Only config.orderId is read here; it is the parameter bound into both queries.
	 */
	public final Order2 config;
	public final DatabaseHelper dbHelper;
	public final File outputFile;

	/**
	 * These cursors are opened in build and closed by writeRows once their rows are written.
	 */
	public Cursor headerCursor;
	public Cursor itemCursor;

	public WritableSheet sheet;
	public String title = "";
	/**
	 * While ready is false, isHiddenColumn returns false, so every column is written.
	 */
	public boolean ready;
	/**
	 * Zero-based sheet row. writeRows advances it before each record, and writeColumnTitles writes
	 * at it without advancing.
	 */
	public int rowIndex = 0;

	/**
	 * The localized title also becomes the sheet name in build.
	 */
	public OrderReport(Order2 config, DatabaseHelper dbHelper, File outputFile) {
		this.config = config;
		this.dbHelper = dbHelper;
		this.outputFile = outputFile;
		this.title = VMApp.getResString(R.string.pedido);
	}

	/**
	 * Matching uses the column name only, so a listed name such as vlr_desc hides that column in
	 * both the header and item lists. A hidden column keeps its index and leaves an empty cell.
	 */
	public boolean isHiddenColumn(ColumnDef colDef) {
		if (!ready) {
			return false;
		}
		List<String> list = new ArrayList<>();
		list.add("vlr_bruto");
		list.add("perc_desc");
		list.add("vlr_desc");
		list.add("obs_pedido");
		list.add("tipo_ped");
		list.add("status_ped");
		list.add("status_frete");
		list.add("vlr_custo");
		list.add("vlr_comissao");
		list.add("vlr_lucro");
		list.add("vlr_total");
		list.add("vlr_unit");
		list.add("vlr_desc");
		list.add("vlr_custo");
		list.add("vlr_comissao");
		list.add("vlr_lucro");
		list.add("vlr_final");
		return list.contains(colDef.column);
	}

	/**
	 * If an existing output file cannot be deleted, this returns silently and writes nothing. jxl
	 * write failures propagate as WriteException or IOException.
	 */
	public void build() throws WriteException, IOException {
		if (outputFile.exists()) {
			if (!outputFile.delete()) {
				return;
			}
		}
		this.headerColumns.add(new ColumnDef("nro_pedido", FieldType.ftString, "", VMApp.getResString(R.string.nro_venda), 15));

		// Date columns use the inherited dateFormat pattern both to build their cell format and as
		// the key for looking it up later.
		this.headerColumns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, dateFormat, VMApp.getResString(R.string.cadastro),
		15, Alignment.faCenter));
		this.headerColumns.add(new ColumnDef("dt_pedido", FieldType.ftDate, dateFormat, VMApp.getResString(R.string.emissao_2),
		15, Alignment.faCenter));

		// fcCalc columns have no matching SQL column; writeRows resolves them from the id columns
		// idempresa, idcobranca and idcondpagto.
		this.headerColumns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "", VMApp.getResString(R.string.cod_cliente),
		15, FieldCalcType.fcCalc));
		this.headerColumns.add(new ColumnDef("COL_NOME", FieldType.ftString, "", VMApp.getResString(R.string.nome_cliente),
		30, FieldCalcType.fcCalc));

		this.headerColumns.add(new ColumnDef("COL_REF_FORMA_COBRANCA", FieldType.ftString, "", VMApp.getResString(R.string.cod_forma_cob), 15, FieldCalcType.fcCalc));
		this.headerColumns.add(new ColumnDef("COL_DS_FORMA_COBRANCA", FieldType.ftString, "", VMApp.getResString(R.string.forma_de_cobranca), 30, FieldCalcType.fcCalc));

		this.headerColumns.add(new ColumnDef("COL_REF_COND_PAGTO", FieldType.ftString, "", VMApp.getResString(R.string.cod_cond_pagto), 15, FieldCalcType.fcCalc));
		this.headerColumns.add(new ColumnDef("COL_DS_COND_PAGTO", FieldType.ftString, "", VMApp.getResString(R.string.condicao_de_pagto), 30, FieldCalcType.fcCalc));

		// This pattern shows at least two decimals and an optional third, with thousands grouping.
		this.headerColumns.add(new ColumnDef("vlr_bruto", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.vlr_bruto), 15,
		Alignment.faRigth));
		this.headerColumns.add(new ColumnDef("perc_desc", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.perc_desconto),
		15, Alignment.faRigth));
		this.headerColumns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.vlr_desconto),
		15, Alignment.faRigth));

		this.headerColumns.add(new ColumnDef("obs_pedido", FieldType.ftString, "", VMApp.getResString(R.string.observacoes), 30));
		this.headerColumns.add(new ColumnDef("tipo_ped", FieldType.ftString, "", VMApp.getResString(R.string.pedido_orcamento), 15));
		this.headerColumns.add(new ColumnDef("status_ped", FieldType.ftString, "", VMApp.getResString(R.string.status_faturado), 15));
		this.headerColumns.add(new ColumnDef("status_frete", FieldType.ftString, "", VMApp.getResString(R.string.status_frete), 15));

		this.headerColumns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.Vlr_comissao),
		15, Alignment.faRigth));
		this.headerColumns.add(new ColumnDef("vlr_total", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.vlr_total),
		15, Alignment.faRigth));

		// The item columns are written below the header block using the same rules.
		this.itemColumns.add(new ColumnDef("COL_REF_PRODUTO", FieldType.ftString, "", VMApp.getResString(R.string.cod_produto),
		15, FieldCalcType.fcCalc));
		this.itemColumns.add(new ColumnDef("COL_DS_PRODUTO", FieldType.ftString, "", VMApp.getResString(R.string.desc_produto),
		30, FieldCalcType.fcCalc));

		// Quantities use one to three decimals instead of the two to three used by money columns.
		this.itemColumns.add(new ColumnDef("qtde", FieldType.ftNumber, "#,###,##0.0##", VMApp.getResString(R.string.qtde),
		15, Alignment.faRigth));
		this.itemColumns.add(new ColumnDef("vlr_unit", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.vlr_unit),
		15, Alignment.faRigth));
		this.itemColumns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.vlr_desconto),
		15, Alignment.faRigth));
		this.itemColumns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.Vlr_comissao),
		15, Alignment.faRigth));
		this.itemColumns.add(new ColumnDef("vlr_final", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResString(R.string.vlr_final),
		15, Alignment.faRigth));

		// This must run before writeRows, which fetches formats by type and pattern; a pattern
		// that was never registered would give a null format.
		prepareFormatters(this.headerColumns);
		prepareFormatters(this.itemColumns);

		// The query selects the raw ids that calculated columns need. It also adds the two
		// discount fields into one column named vlr_desc so it matches the ColumnDef name.
		String sql = "SELECT\n"
			+ "p.nro_pedido, p.dt_cadastro, p.dt_pedido, p.idempresa, p.idcobranca, p.idcondpagto,  p.vlr_bruto, p.perc_desc, (p.vlr_desc + p.vlr_desc_unit) as  vlr_desc, p.obs_pedido, p.tipo_ped,\n"
			+ "p.status_ped , p.status_frete , p.vlr_custo , p.vlr_comissao , p.vlr_lucro , p.vlr_total \n"
			+ "FROM \n"
			+ "pedidos p \n"
			+ "WHERE p.idpedido = ?";
		// orderId is bound as a string parameter rather than concatenated into the SQL.
		this.headerCursor = this.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(this.config.orderId)});

		String sql2 = "SELECT\n"
			+ "ite.idmaterial, ite.idpedido, ite.qtde, ite.vlr_unit, (ite.vlr_desc + ite.vlr_desc_geral) as vlr_desc, ite.vlr_custo, ite.vlr_comissao, ite.vlr_lucro, ite.vlr_final \n"
			+ "FROM \n"
			+ "pedidos_itens ite \n"
			+ "WHERE ite.idpedido = ?";
		this.itemCursor = this.dbHelper.getReadableDatabase().rawQuery(sql2, new String[]{String.valueOf(this.config.orderId)});

		WritableWorkbook workbook = Workbook.createWorkbook(this.outputFile);
		try {
			WorkbookSettings settings = new WorkbookSettings();
			settings.setEncoding("Cp1252");
			// The single sheet is placed at index 0 and named after title.
			this.sheet = workbook.createSheet(this.title, 0);
			writeHeader();
		} finally {
			workbook.write();
			workbook.close();
		}
	}

	/**
	 * String columns get no formatter. Number and date formats are created once per distinct
	 * pattern. A WriteException while centering a date format is ignored, which leaves its default
	 * alignment.
	 */
	public final void prepareFormatters(List<ColumnDef> list) {
		for (ColumnDef colDef : list) {
			if (colDef.type != FieldType.ftString) {
				if (colDef.type == FieldType.ftNumber) {
					if (!formatters.containsKey(FieldType.ftNumber)) {
						this.formatters.put(FieldType.ftNumber, new HashMap<>());
					}
					if (!formatters.get(FieldType.ftNumber).containsKey(colDef.format)) {
						NumberFormat fmt = new NumberFormat(colDef.format);
						WritableCellFormat outCell = new WritableCellFormat(fmt);
						formatters.get(FieldType.ftNumber).put(colDef.format, outCell);
					}
				}
				if (colDef.type == FieldType.ftDate) {
					if (!this.formatters.containsKey(FieldType.ftDate)) {
						this.formatters.put(FieldType.ftDate, new HashMap<>());
					}
					if (!formatters.get(FieldType.ftDate).containsKey(colDef.format)) {
						jxl.write.DateFormat fmt = new jxl.write.DateFormat(colDef.format);
						WritableCellFormat outCell = new WritableCellFormat(fmt);
						try {
							outCell.setAlignment(jxl.format.Alignment.CENTRE);
						} catch (WriteException e) {
						}
						formatters.get(FieldType.ftDate).put(colDef.format, outCell);
					}
				}
			}
		}
	}

	/**
	 * Layout trace starting at rowIndex 0: the company row goes on row 0 and the seller row on row
	 * 1. Row 2 stays blank, and the header titles go on row 3 with the order on row 4. Row 5 is
	 * skipped, item titles go on row 6, and items start at row 7.
	 */
	public final void writeHeader() {
		WritableFont cp1;
		int fontBoldSize = 10;
		WritableCellFormat outCell;
		int col;
		// Empty company or seller names fall back to localized placeholder text through
		// firstNonEmpty. The seller code is written as it is.
		Customer cfg = AppUtils.getConfig(VMApp.instance.getApplicationContext());

		// One bold 10-point Arial, left-aligned format is shared by all the info cells.
		cp1 = new WritableFont(WritableFont.ARIAL, fontBoldSize, WritableFont.BOLD, false);
		outCell = new WritableCellFormat(cp1);
		try {
			outCell.setAlignment(jxl.format.Alignment.LEFT);
		} catch (WriteException e) {
		}

		col = 0;
		app.common.CommonUtils.trySendStringWithListener(this.sheet, col++, rowIndex, VMApp.getResString(R.string.empresa1), outCell);
		app.common.CommonUtils.trySendStringWithListener(this.sheet, col++, rowIndex, AppUtils.firstNonEmpty(cfg.name, VMApp.getResString(R.string.razao_social_da_empresa_nao_definida)), outCell);
		rowIndex++;

		col = 0;
		app.common.CommonUtils.trySendStringWithListener(this.sheet, col++, rowIndex, VMApp.getResString(R.string.vendedor), outCell);
		app.common.CommonUtils.trySendStringWithListener(this.sheet, col++, rowIndex, cfg.userCode, outCell);
		app.common.CommonUtils.trySendStringWithListener(this.sheet, col++, rowIndex, AppUtils.firstNonEmpty(cfg.userName, VMApp.getResString(R.string.nome_do_vendedor_nao_definido)), outCell);
		rowIndex++;
		rowIndex++;
		writeColumnTitles(this.headerColumns);
		writeRows(this.headerCursor, this.headerColumns);
		rowIndex++;
		rowIndex++;
		writeColumnTitles(this.itemColumns);
		writeRows(this.itemCursor, this.itemColumns);
	}

	/**
	 * A null cursor returns without closing. An empty cursor writes nothing but is still closed at
	 * the end.
	 */
	public final void writeRows(Cursor data, List<ColumnDef> list) {
		if (data == null) {
			return;
		}
		if (data.moveToFirst()) {
			do {
				// The increment comes first, so the first record lands on the row just below the
				// titles written at the current rowIndex.
				this.rowIndex++;
				int col = 0;
				int row = this.rowIndex;
				for (int i = 0; i < list.size(); i++) {
					ColumnDef colDef = list.get(i);
					long id = 0;
					if (colDef.kind != FieldCalcType.fcNormal) {
						// calculated columns are looked up from the related records
						String v = "";
						// The column name selects which id column to read and which lookup to run.
						// A name with no case leaves v as an empty string.
						switch (colDef.column) {
							case "COL_REF_EMPRESA": {
								id = data.getLong(data.getColumnIndex("idempresa"));
								v = getCustomer(this.dbHelper, id).reference;
								break;
							}
							case "COL_NOME": {
								id = data.getLong(data.getColumnIndex("idempresa"));
								v = getCustomer(this.dbHelper, id).name;
								break;
							}
							case "COL_REF_FORMA_COBRANCA": {
								id = data.getLong(data.getColumnIndex("idcobranca"));
								v = getOrder(this.dbHelper, id).reference;
								break;
							}
							case "COL_DS_FORMA_COBRANCA": {
								id = data.getLong(data.getColumnIndex("idcobranca"));
								v = getOrder(this.dbHelper, id).description;
								break;
							}
							case "COL_REF_COND_PAGTO": {
								id = data.getLong(data.getColumnIndex("idcondpagto"));
								v = getItem(this.dbHelper, id).reference;
								break;
							}
							case "COL_DS_COND_PAGTO": {
								id = data.getLong(data.getColumnIndex("idcondpagto"));
								v = getItem(this.dbHelper, id).description;
								break;
							}
							case "COL_REF_PRODUTO": {
								id = data.getLong(data.getColumnIndex("idmaterial"));
								v = getProduct(this.dbHelper, id).reference;
								break;
							}
							case "COL_DS_PRODUTO": {
								id = data.getLong(data.getColumnIndex("idmaterial"));
								v = getProduct(this.dbHelper, id).description;
								break;
							}
						}

						// Using the list index as the column keeps cells aligned with their titles
						// even when columns are hidden.
						col = i;
						row = this.rowIndex;
						if (isHiddenColumn(colDef)) {
							continue;
						}
						switch (colDef.type) {
							case ftNumber:
								if (colDef.format.length() == 0) {
									Double dValue = (Double) (Object) v;
									app.common.CommonUtils.trySend(this.sheet, col, row, dValue);
								} else {
									Double dValue = (Double) (Object) v;
									WritableCellFormat cf = this.formatters.get(FieldType.ftNumber).get(colDef.format);
									app.common.CommonUtils.trySendWithListener(this.sheet, col, row, dValue, cf);
								}

								break;
							case ftString:
								app.common.CommonUtils.trySendString(this.sheet, col, row, v);
								break;
							case ftDate:
								String raw = data.getString(data.getColumnIndex(colDef.column));
								SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd");
								try {
									if (!raw.equals("")) {
										sdf5.parse(raw);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								WritableCellFormat cf = this.formatters.get(FieldType.ftDate).get(colDef.format);
								app.common.CommonUtils.trySendWithDate(this.sheet, col, row, (Date) (Object) v, cf);
						}
						// This skips the plain-column handling below, which would otherwise read a
						// SQL column named after the calculated column.
						continue;
					}

					// Plain columns read the SQL column with the same name as the ColumnDef.
					row = this.rowIndex;
					col = i;
					if (isHiddenColumn(colDef)) {
						continue;
					}
					switch (colDef.type) {
						case ftNumber:
							if (colDef.format.length() == 0) {
								Double dValue = data.getDouble(data.getColumnIndex(colDef.column));
								app.common.CommonUtils.trySend(this.sheet, col, row, dValue);
							} else {
								Double dValue = data.getDouble(data.getColumnIndex(colDef.column));
								WritableCellFormat cf = this.formatters.get(FieldType.ftNumber).get(colDef.format);
								app.common.CommonUtils.trySendWithListener(this.sheet, col, row, dValue, cf);
							}
							break;
						case ftString:
							// A ColumnDef with an empty column name, or a null database value,
							// produces an empty cell.
							if (colDef.column.length() > 0) {
								String value = data.getString(data.getColumnIndex(colDef.column));
								if (value == null) {
									value = "";
								}
								app.common.CommonUtils.trySendString(this.sheet, col, row, value);
							} else {
								app.common.CommonUtils.trySendString(this.sheet, col, row, "");
							}
							break;
						case ftDate:
							// dt starts as the current time and keeps that value when raw is
							// empty, null or unparseable, because the NullPointerException from a
							// null raw is caught as well. Stored text is parsed with the
							// yyyy-MM-dd pattern.
							Date dt = new Date();
							String raw = data.getString(data.getColumnIndex(colDef.column));
							SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
							try {
								if (!raw.equals("")) {
									dt = sdf3.parse(raw);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							WritableCellFormat cf = this.formatters.get(FieldType.ftDate).get(colDef.format);
							app.common.CommonUtils.trySendWithDate(this.sheet, col, row, dt, cf);
					}
				}
			} while (data.moveToNext());
		}
		// writeRows owns the cursor it receives and closes it after the last record.
		data.close();
	}

	/**
	 * Widths are set only when positive. Titles are written at the current rowIndex without
	 * advancing it, so the first data row goes one row below. Hidden columns still get a width and
	 * a title.
	 */
	public final void writeColumnTitles(List<ColumnDef> list) {
		for (int i = 0; i < list.size(); i++) {
			int w = list.get(i).width;
			if (w > 0) {
				this.sheet.setColumnView(i, w);
			}
		}

		int fontBoldSize = 10;
		WritableFont cp1 = new WritableFont(WritableFont.ARIAL, fontBoldSize, WritableFont.BOLD, false);
		WritableCellFormat outCellLeft = new WritableCellFormat(cp1);
		try {
			outCellLeft.setAlignment(jxl.format.Alignment.LEFT);
		} catch (WriteException e) {
		}

		WritableCellFormat outCellRigth = new WritableCellFormat(cp1);
		try {
			outCellRigth.setAlignment(jxl.format.Alignment.RIGHT);
		} catch (WriteException e) {
		}

		WritableCellFormat outCellCenter = new WritableCellFormat(cp1);
		try {
			outCellCenter.setAlignment(jxl.format.Alignment.CENTRE);
		} catch (WriteException e) {
		}

		for (int i = 0; i < list.size(); i++) {
			ColumnDef colDef = list.get(i);
			// faCenter is centered, faRigth is right-aligned, and any other alignment falls back
			// to left.
			switch (colDef.alignment) {
				case faCenter:
					app.common.CommonUtils.trySendStringWithListener(this.sheet, i, rowIndex, colDef.text, outCellCenter);
					break;
				case faRigth:
					app.common.CommonUtils.trySendStringWithListener(this.sheet, i, rowIndex, colDef.text, outCellRigth);
					break;
				default:
					app.common.CommonUtils.trySendStringWithListener(this.sheet, i, rowIndex, colDef.text, outCellLeft);
			}
		}
	}
}
