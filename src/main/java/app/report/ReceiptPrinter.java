/*
 * Builds a printed sale receipt as rows of text and number items added to the inherited `lines`
 * collection, laid out for a given printer column width. addContent drives the work: it loads the
 * order's items, fills in their products and grades, optionally sorts them, then writes the
 * header, the item column titles, one block per item and the totals. printTotals can also reload
 * the order's titles to list installments, and it adds an open balance, a footer and a detachable
 * stub. printHeader fills empty company, charge and payment terms on the shared sale object, and
 * later sections read those same objects.
 */
package app.report;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.QuantityItem;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Prefs;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.BluetoothFields;

/**
 * Relies on `lines`, `sale`, `database`, `activity`, `spacing` and the printing flags, which are
 * inherited rather than declared here.
 */
public class ReceiptPrinter extends ReceiptBuilder4 {

	/**
	 * The width goes into `lines` first. Later code tests it against 30 and uses it as the width
	 * of right-aligned closing items.
	 */
	public ReceiptPrinter(Activity activity, Order2 sale, DatabaseHelper database, VMApp app, int width) {
		lines.width = width;
		this.sale = sale;
		this.database = database;
		this.activity = activity;
	}

	@Override
	public void addContent() {
		try {
			List<OrderItem3> list = database.loadOrderItems(sale.orderId);
			
			// printTotals later reads Order2.OrderUtil.getItemCount() from this same static
			// helper, so this call has to come before any printing.
			Order2.OrderUtil.collect(list);
			
			// A product is loaded only when the item lacks one. Items whose product is missing or
			// inactive skip grade loading but stay in the list, and printItem prints them with
			// empty reference and description.
			for (OrderItem3 i : list) {
				if(i.material == null)
					i.material = database.getProduct(i.materialId);
				if(i.material == null || !i.material.isActiveStatus())
					continue;
				i.grades = database.getPedidoGrades(i.itemId);
			}
			
			// Modes 0 and 1 keep the database order, 2 sorts by reference and 3 by description,
			// ignoring case. Any higher mode's comparator returns 0 for every pair, and because
			// Collections.sort is stable the order stays unchanged.
			int sortMode = AppUtils.getReportItemOrder();
			if(sortMode > 1) {
				Collections.sort(list, new Comparator<OrderItem3>() {
					public int compare(OrderItem3 one, OrderItem3 two) {
						int res = 0;
						// Items without a product sort first in modes 2 and 3. For example, if one
						// has no product and two does, the result is 0 - 1 = -1, so one comes
						// first. This check also keeps the field reads below from hitting null.
						if((sortMode == 2 || sortMode == 3) && (one.material == null || two.material == null))
							return (one.material == null ? 0 : 1) - (two.material == null ? 0 : 1);
						switch (sortMode) {
						case 2:
							res = one.material.reference.compareToIgnoreCase(two.material.reference);
							break;
						case 3:
							res = one.material.description.compareToIgnoreCase(two.material.description);
							break;
						}
						return res;
					}
				});
			}
			
			printHeader();
			
			printItemsHeader();
			
			// Each item's grades go on their own full-width line right after the item. A failure
			// while joining them is caught, so the item's rows are still kept.
			for(OrderItem3 item : list) {
				printItem(item);
				
				if(item.grades != null && item.grades.size() > 0) {
					try {
						String s = Grade.joinItems(item.grades);
						lines.addItem(new TextItem(0, s, Alignment.LEFT, 0));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			printTotals();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// Adds an item to a row; the item takes the row's parent.
	private static void addToRow(ReceiptLine row, ReceiptItem item) {
		item.receipt = row.receipt;
		row.items.add(item);
	}

	/**
	 * Prints two rows per item: reference (optional) and description, then quantity, unit, a
	 * multiplication label, unit price, optional discount and the line total. The codes "2", "4",
	 * "9", "3" and "8" match the column titles in printItemsHeader.
	 */
	public final void printItem(OrderItem3 item) {
		double discountValue = 0;
		try {
			discountValue = item.discountValue;
			
			ReceiptLine row = new ReceiptLine(lines);
			
			if(BluetoothFields.isFieldSelected("1")) {
				addToRow(row, new TextItem(-1, item.material == null ? "" : item.material.reference, Alignment.LEFT, 0));
				
				addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
			}
			
			addToRow(row, new TextItem(-1, item.material == null ? "" : item.material.description.toUpperCase(), Alignment.LEFT, 0, "2"));
			
			// The second row holds the numeric values. The quantity uses width 4, the same as the
			// "qtd" title in printItemsHeader.
			row = new ReceiptLine(lines);
			
			addToRow(row, new NumberItem(4, item.quantity, Alignment.LEFT, 0, -1, "4"));
			
			addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
			
			addToRow(row, new TextItem(-1, item.material == null ? "" : item.material.unitId, Alignment.LEFT, 0, "9"));
			
			addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
			addToRow(row, new TextItem(-1, VMApp.getResString(R.string.x4), Alignment.LEFT, 0));
			
			addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
			addToRow(row, new TextItem(-1, AppUtils.formatCurrencyDecimals(item.unitPrice, spacing), Alignment.LEFT, 0, "3"));
			
			// A zero or negative discount prints nothing. On any width other than 30, the percent
			// and amount follow the unit price on the same row.
			if (discountValue > 0){
				// On 30-column printers the discount goes to a new, indented row
				if (lines.width==30){
				row = new ReceiptLine(lines);
				addToRow(row, new TextItem(5, " ", Alignment.LEFT, 0));
				}
				
				addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
				
				addToRow(row, new NumberItem(-1, item.discountPercent, Alignment.LEFT, 0, -1));
				addToRow(row, new TextItem(-1, "% ", Alignment.LEFT, 0));
				addToRow(row, new NumberItem(-1, discountValue, Alignment.LEFT, 0, 2));
			}
			
			// The total goes on whichever row is current. At width 30 with a discount, it ends the
			// indented discount row instead of the price row.
			addToRow(row, new NumberItem(lines.width, item.totalValue, Alignment.RIGHT, 0, 2, "8"));
			
			// Called once per printed item.
			addFreeVersionBanner();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists each title's number, due date and value in columns of width 0, 10 and the full width,
	 * and requires sale.titles to be non-null. Compact mode drops the heading and the trailing
	 * blank line.
	 */
	public final void printInstallments(Order2 sale, boolean compact) {
		int[] columnWidth = {0, 10, lines.width};
		
		if(!compact) {
			// The title count is formatted with Locale.US.
			lines.addItem(new TextItem(0, String.format(Locale.US, VMApp.getResString(R.string.d_titulo_s), sale.titles.size()), Alignment.CENTER, 0));
		}
		
		ReceiptLine row = new ReceiptLine(lines);
		
		addToRow(row, new TextItem(columnWidth[0], VMApp.getResString(R.string.numero), Alignment.LEFT, 0));

		addToRow(row, new TextItem(columnWidth[1], VMApp.getResString(R.string.vencimento), Alignment.LEFT, 0));

		addToRow(row, new TextItem(columnWidth[2], VMApp.getResString(R.string.valor1), Alignment.RIGHT, 0));
		
		double total = 0;
		double balance = 0;
		for (int i = 0; i< sale.titles.size(); i++) {
			BillTitle t = sale.titles.get(i);
			
			row = new ReceiptLine(lines);
			
			addToRow(row, new TextItem(columnWidth[0], t.number, Alignment.LEFT, 0));
			
			addToRow(row, new TextItem(columnWidth[1], t.dueDate.format(), Alignment.LEFT, 0));
			
			addToRow(row, new NumberItem(columnWidth[2], t.totalValue, Alignment.RIGHT, 0, 2));
			
			total += t.totalValue;
			balance += t.balance;
		}
		
		if(!compact)
			AppHelpers.addEmptyItem(lines);
		
		// Paid is the sum of values minus the sum of balances. For example, two titles of 100 with
		// balances 100 and 40 give 200 - 140 = 60, so "paid 60" prints. A result of exactly zero
		// prints the no-payments line instead.
		double paid = total - balance;
		if(paid != 0)
			lines.addItem(new TextItem(0, String.format(VMApp.getResString(R.string.valor_pago_s), AppUtils.formatCurrency(paid)), Alignment.CENTER, 0));
		else
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.sem_pagamentos), Alignment.CENTER, 0));
	}
	
	public void printTotals() {

		lines.addItem(new SeparatorItem());

		ReceiptLine row = new ReceiptLine(lines);
		
		// The same count serves as the plural selector and as the format argument.
		String qtdeItens = VMApp.getResQuantityString(R.plurals.qtde_itens, Order2.OrderUtil.getItemCount(), Order2.OrderUtil.getItemCount());
		
		addToRow(row, new TextItem(0, qtdeItens, Alignment.LEFT, 0));

		// Subtotal shares the item-count row, right-aligned to the full width.
		addToRow(row, new TextItem(lines.width, VMApp.getResString(R.string.subtotal) + AppUtils.formatCurrency(sale.grossValue), Alignment.RIGHT, 10));

		String volumes = AppUtils.formatWithPattern(sale.volumes, "0.#####") + " " + VMApp.getResString(R.string.vols);

		row = new ReceiptLine(lines);

		addToRow(row, new TextItem(0, volumes, Alignment.LEFT, 0));

		// The discount percent and the currency discount amount both fill the one formatted label.
		String descount = String.format(Locale.US, VMApp.getResString(R.string.desc_s_s_s), 
				AppUtils.formatWithPattern(sale.discountPercent, "#0.##"), AppUtils.formatCurrency(sale.discountValue));

		addToRow(row, new TextItem(lines.width, descount, Alignment.RIGHT, 0));

		lines.addItem(new TextItem(lines.width, String.format(VMApp.getResString(R.string.frete_s), AppUtils.formatCurrency(sale.freightValue)), Alignment.RIGHT, 0));

		lines.addItem(new TextItem(lines.width, String.format(VMApp.getResString(R.string.total_s), AppUtils.formatCurrency(sale.totalValue)), Alignment.RIGHT, 0));
		
		AppHelpers.addEmptyItem(lines);
		
		// Notes print only when non-empty.
		if(!TextUtils.isEmpty(sale.notes))
			lines.addItem(new TextItem(0, String.format(VMApp.getResString(R.string.obs_s1), sale.notes), Alignment.LEFT, 0));

		// Only for pending orders with the installment flag on. The old title list is cleared in
		// place before the database copy replaces it, so anything else holding that list sees it
		// empty.
		if(printInstallments && sale.isOrderTypePending()) {
			
			if(sale.titles != null)
				sale.titles.clear();
			
			sale.titles = database.listTitulosByPedido(sale.orderId);
			
			printInstallments(sale, false);
		}

		// The open balance is looked up per company. A value of exactly zero prints the "no open
		// values" line.
		if(showOpenTotal) {
			double openValue = new CreditRepository(activity).getOpenBalance(sale.companyId);
			if(openValue == 0)
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.sem_valores_em_aberto1), Alignment.CENTER, 0));
			else {
				lines.addItem(new TextItem(0, 
						String.format(VMApp.getResString(R.string.total_em_aberto_s1), AppUtils.formatCurrency(openValue)), 
						Alignment.CENTER, 0
						));
			}
		}

		AppHelpers.addEmptyItem(lines);

		// The footer text comes from a preference, with the string resource as the default.
		lines.addItem(new TextItem(0, Prefs.getString("texto_rodape_impressao_bluetooth", VMApp.getResString(R.string.obg_pela_preferencia)), Alignment.CENTER, 0));
		lines.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));

		AppHelpers.addEmptyItem(lines);
		
		// The stub repeats the order or quote number, total, client and delivery date above a
		// signature line.
		if(printStub) {
			lines.addItem(new SeparatorItem());
			
			row = new ReceiptLine(lines);
			addToRow(row, new TextItem(0, (sale.isOrderTypePending() ? VMApp.getResString(R.string.pedido1) : VMApp.getResString(R.string.orcamento1)) + ":" + sale.orderNumber, Alignment.LEFT, 0));
			addToRow(row, new QuantityItem(lines.width, sale.totalValue, Alignment.RIGHT, 0, 2));
			
			// This uses sale.titles as they stand. They were reloaded above only when
			// printInstallments is true.
			if(sale.isOrderTypePending())
				printInstallments(sale, true);
			
			lines.addItem(new TextItem(0, String.format(VMApp.getResString(R.string.cliente_s_s1), sale.getCompany().shortReference(), sale.getCompany().name), Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.entrega1) + sale.deliveryDate.format(), Alignment.LEFT, 0));
			
			// The signature line is a label followed by 25 underscores.
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.x) + AppUtils.repeat("_", 25), Alignment.CENTER, 0));
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.assinatura_do_cliente2), Alignment.CENTER, 0));
		}
		
	}
	
	/**
	 * Missing company, charge or payment terms are loaded from the database. If a lookup still
	 * finds nothing, an empty object is stored, so later field reads in this method and in
	 * printTotals find an object.
	 */
	public final void printHeader() {
		try {
			Customer config = AppUtils.getConfig(activity);
			
			if(sale.company == null) {
				sale.company = database.getEmpresa(sale.companyId);
				
				if(sale.company == null)
					sale.company = new Company2();
			}
			
			if(sale.charge == null) {
				sale.charge = database.loadCharge(sale.chargeId);
				if(sale.charge == null)
					sale.charge = new PaymentMethod();
			}
			
			if(sale.paymentTerms == null) {
				sale.paymentTerms = database.loadCondPagto(sale.paymentTermsId);
				
				if(sale.paymentTerms == null)
					sale.paymentTerms = new PaymentTerm();
			}
			
			lines.addItem(new TextItem(0, config.name, Alignment.CENTER, 0));
			
			if(!TextUtils.isEmpty(config.userName))
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.vend) + config.userName, Alignment.LEFT, 0));
			if(!TextUtils.isEmpty(config.phone))
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.fone) + config.phone, Alignment.LEFT, 0));

			// The printed time is the device's current time, not the order date. If formatting
			// fails, the label prints with an empty value.
			Date date = new Date();
			String dataemissao = "";
			try {
				dataemissao = DateFormat.format("dd/MM/yyyy kk:mm:ss", date).toString();
			}catch (Exception e) {
			}
			
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.data2) + dataemissao, Alignment.LEFT, 0));
			
			lines.addItem(new SeparatorItem());
			
			lines.addItem(new TextItem(0, (sale.isOrderTypePending() ? VMApp.getResString(R.string.pedido2) : VMApp.getResString(R.string.orcamento4)) + sale.orderNumber, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.emissao1) + sale.orderDate.format(), Alignment.LEFT, 0));
			// The delivery date is shown only when it is set. The stub prints it without this
			// check.
			if(!sale.deliveryDate.isEmpty())
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.entrega1) + sale.deliveryDate.format(), Alignment.LEFT, 0));

			lines.addItem(new TextItem(0, VMApp.getResString(R.string.razao) + String.format(VMApp.getResString(R.string.s_s3), 
					sale.getCompany().shortReference(), sale.getCompany().name), Alignment.LEFT, 0));
			
			if(!TextUtils.isEmpty(sale.getCompany().taxId)) 
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.cnpj_cpf) + sale.getCompany().taxId, Alignment.LEFT, 0));
			
			if(!TextUtils.isEmpty(sale.getCompany().phone)) 
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.fone) + sale.getCompany().phone, Alignment.LEFT, 0));
			// The test is on address, but the printed text comes from fullAddress().
			if(!TextUtils.isEmpty(sale.getCompany().address))
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.endereco1) + sale.getCompany().fullAddress(), Alignment.LEFT, 0));
			if(!TextUtils.isEmpty(sale.getCompany().buyerName))
				lines.addItem(new TextItem(0, VMApp.getResString(R.string.contato) + sale.getCompany().buyerName, Alignment.LEFT, 0));
			
			lines.addItem(new TextItem(0, VMApp.getResString(R.string.cond_pagto) + sale.paymentTerms.description, Alignment.LEFT, 0));
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors printItem's two-row layout with the same column codes. The reference column depends
	 * on the same "1" field check as in printItem, so change the two together or the titles will
	 * no longer match the values.
	 */
	public final void printItemsHeader() {			
		lines.addItem(new SeparatorItem());
		
		ReceiptLine row = new ReceiptLine(lines);
		if(BluetoothFields.isFieldSelected("1")) {
			addToRow(row, new TextItem(-1, VMApp.getResString(R.string.codigo1), Alignment.LEFT, 0, "1"));
			
			addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
		}

		addToRow(row, new TextItem(-1, VMApp.getResString(R.string.descricao2), Alignment.LEFT, 0, "2"));
		
		row = new ReceiptLine(lines);
		
		addToRow(row, new TextItem(4, VMApp.getResString(R.string.qtd), Alignment.LEFT, 0, "4"));
		
		addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));
		
		addToRow(row, new TextItem(-1, VMApp.getResString(R.string.un1), Alignment.LEFT, 0, "9"));
		
		addToRow(row, new TextItem(-1, " ", Alignment.LEFT, 0));

		addToRow(row, new TextItem(-1, VMApp.getResString(R.string.vl_unit), Alignment.LEFT, 0, "3"));
		
		// The item-value title is right-aligned at full width, like each item's total.
		addToRow(row, new TextItem(lines.width, VMApp.getResString(R.string.vl_item), Alignment.RIGHT, 0, "8"));
		
		lines.addItem(new SeparatorItem());
	}
}
