/*
 * Builds the printed text of one sale, either an order or a quote, into the inherited `lines`
 * buffer, one row at a time. `addContent` drives the whole flow. It loads the order items, fills
 * in their product, grade and brand data, and optionally sorts them. It then prints a full or
 * short header, a column header, one block per item and the footer. `Order2.OrderUtil.collect`
 * must run over the items before `printFooter`, which reads its item count and totals. Each
 * section catches its own exceptions and only prints the stack trace, so a failure in one section
 * leaves a partly built receipt rather than none.
 */
package app.report;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.QuantityItem;
import app.print.receipt.ReceiptLine;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.BillTitle;
import app.sales.db.Brand;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receipt layout for a single sale, with the width taken from the constructor and several options
 * read from preferences or set by the caller.
 */
public class SaleReceipt extends ReceiptBuilder4 {

	/**
	 * Cache of brands keyed by the product's brand id, filled in `addContent` and read in
	 * `printItem`; it holds at most one lookup per distinct brand id.
	 */
	public final Map<Long, Brand> brandsById = new HashMap<Long, Brand>();
	/**
	 * Read once in the constructor from the "imprimir_marca_produto_na_venda" preference; when
	 * false, no brands are loaded and none are printed.
	 */
	public boolean printBrand;
	/**
	 * Chooses `printFullHeader` over `printShortHeader` in `addContent`.
	 */
	public boolean fullHeader;

	/**
	 * The width is written to `lines` before any content exists, so every row built later uses it,
	 * including the right-aligned total on the stub.
	 */
	public SaleReceipt(Activity act, Order2 pedido, DatabaseHelper dh, VMApp aa, int width, boolean fullHeader) {
		lines.width = width;
		this.sale = pedido;
		this.database = dh;
		this.activity = act;
		printBrand = Prefs.getBoolean("imprimir_marca_produto_na_venda", false);
		this.fullHeader = fullHeader;
	}

	@Override
	public void addContent() {
		try {
			// `collect` has to see the same item list that is printed, because `printFooter` reads
			// the item count and `totalQty` from `OrderUtil` and fails with an `AssertionError` if
			// `collect` never ran.
			List<OrderItem3> items = database.loadOrderItems(sale.orderId);
			Order2.OrderUtil.collect(items);

			for (OrderItem3 item : items) {
				// Items can arrive with their product already attached; only a missing product is
				// fetched, and it can still be null if the database has no row for that id.
				if (item.material == null) {
					item.material = database.getProduct(item.materialId);
				}
				if (item.material != null) {
					// Grades are loaded only for products whose status is active, so inactive
					// products never get the grade text row under them.
					if (item.material.isActiveStatus()) {
						item.grades = database.getPedidoGrades(item.itemId);
					}
				}
				if (item.material != null) {
					if (printBrand) {
						// One lookup per brand id: with five items of the same brand, `getMarca`
						// is called once. A missing brand is cached as a placeholder named with
						// the "no brand" string, so later items skip the database too.
						if (!brandsById.containsKey(item.material.brandId)) {
							Brand marca = database.getMarca(item.material.brandId);
							if (marca == null) {
								marca = new Brand();
								marca.name = VMApp.getResourceString(R.string.sem_marca);
							}
							brandsById.put(item.material.brandId, marca);
						}
					}
				}
			}
			// A setting of 2 sorts by product reference and 3 by description, both ignoring case.
			// Any other value above 1 makes the comparator return 0, and the list is left as
			// loaded because `Collections.sort` is stable. Values of 1 or less skip sorting.
			final int reportItemOrder = AppUtils.getReportItemOrder();
			if (reportItemOrder > 1) {
				Collections.sort(items, new Comparator<OrderItem3>() {

					@Override
					public int compare(OrderItem3 lhs, OrderItem3 rhs) {
						return reportItemOrder == 2 ? lhs.material.reference.compareToIgnoreCase(rhs.material.reference)
								: reportItemOrder == 3 ? lhs.material.description.compareToIgnoreCase(rhs.material.description)
										: 0;
					}
				});
			}

			// The header has to come before the column header and items, because every `add` call
			// appends to the same `lines` buffer in call order.
			if (fullHeader) {
				printFullHeader();
			} else {
				printShortHeader();
			}
			printColumnHeader();

			for (OrderItem3 item : items) {
				printItem(item);

				// The grade summary is printed as its own full-width row after the item block. A
				// failure here is caught per item, so the remaining items still print.
				if (item.grades != null && item.grades.size() > 0) {
					try {
						lines.addItem(new TextItem(0, Grade.joinItems(item.grades), Alignment.LEFT, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// `printFooter` can throw `AssertionError`. Since that is an `Error`, the `catch
			// (Exception)` below does not stop it.
			printFooter();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints one item as up to three rows, then a separator: code, description and brand;
	 * quantity, unit, unit price and gross value; and the discount when there is one.
	 */
	public final void printItem(OrderItem3 item) {
		try {
			// Fields "1" and "4" are optional columns chosen through `BluetoothFields`, and the
			// description, unit, price and value are always added. A null product throws here, and
			// the catch skips the rest of this item.
			ReceiptLine line = new ReceiptLine(lines);
			// field "1": product code column
			if (BluetoothFields.isFieldSelected("1")) {
				line.addItem(new TextItem(-1, item.material.reference, Alignment.LEFT, 0));
				line.addItem(new TextItem(-1, " / ", Alignment.LEFT, 0));
			}
			line.addItem(new TextItem(-1, item.material.description, Alignment.LEFT, 0, "2"));
			if (printBrand) {
				Brand marca = brandsById.get(item.material.brandId);
				if (marca != null) {
					// Prints the brand name, or its reference when the name is empty, after a " /
					// ". With no cached brand for this id, nothing is added.
					line.addItem(new TextItem(-1, String.format(" / %s", AppUtils.firstNonEmpty(marca.name, marca.reference)),
							Alignment.LEFT, 0, "2"));
				}
			}
			// Reassigning `line` starts the second row from the same `lines` buffer, so the
			// quantity and price do not join the description row.
			line = new ReceiptLine(lines);
			if (BluetoothFields.isFieldSelected("4")) {
				line.addItem(new TextItem(-1, VMApp.getResourceString(R.string.qtde2), Alignment.LEFT, 0));
				line.addItem(new TextItem(-1, " ", Alignment.LEFT, 0));
				line.addItem(new NumberItem(-1, item.quantity, Alignment.LEFT, 0, -1));
			}
			line.addItem(new TextItem(-1, " ", Alignment.LEFT, 0));
			line.addItem(new TextItem(-1, item.material.unitId, Alignment.LEFT, 0, "9"));
			line.addItem(new TextItem(-1, " X ", Alignment.LEFT, 0));
			// The unit price uses `spacing` decimals, while the gross value below always uses 2.
			line.addItem(new TextItem(-1, AppUtils.formatCurrencyDecimals(item.unitPrice, spacing), Alignment.LEFT, 0,
					"3"));
			line.addItem(new TextItem(-1, " = ", Alignment.LEFT, 0));
			line.addItem(new TextItem(-1, AppUtils.formatCurrencyDecimals(item.grossValue, 2), Alignment.LEFT, 0,
					"5"));
			// Item and general discounts are added together. For example, 1.50 plus 0.50 prints a
			// discount row of 2.00, while two zeros print no discount row.
			double desconto = item.discountValue + item.generalDiscountValue;
			if (desconto > 0) {
				line = new ReceiptLine(lines);
				line.addItem(new TextItem(-1, VMApp.getResourceString(R.string.desc1), Alignment.LEFT, 0));
				line.addItem(new TextItem(-1, " ", Alignment.LEFT, 0));
				line.addItem(new NumberItem(-1, desconto, Alignment.LEFT, 0, -1));
			}
			lines.addItem(new SeparatorItem());
			// Called after the separator, so any banner appears between items rather than inside
			// an item block.
			addFreeVersionBanner();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the totals block, the optional installments and open balance, the closing text and
	 * the optional detachable stub, in that order.
	 */
	public void printFooter() {
		lines.addItem(new TextItem(0, VMApp.getQuantityString2(R.plurals.qtde_itens, Order2.OrderUtil.getItemCount(),
				Order2.OrderUtil.getItemCount()), Alignment.LEFT, 0));
		// The "0.#####" pattern drops trailing zeros: 3.0 volumes prints "3" and 2.5 prints "2.5".
		lines.addItem(new TextItem(0, AppUtils.formatWithPattern(sale.volumes, "0.#####") + " " + VMApp.getResourceString(R.string.vols),
				Alignment.LEFT, 0));
		lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.obs_s1, sale.notes), Alignment.LEFT, 0));
		AppHelpers.addEmptyItem(lines);
		String subtotalLabel = VMApp.getResourceString(R.string.subtotal);
		// Order2.OrderUtil.collect() in unsupported() must run first. AssertionError is an Error, not
		// an Exception, so it gets past the catch in unsupported() and reaches the caller.
		if (!Order2.OrderUtil.collected) {
			throw new AssertionError("Pedido.Util not collected.");
		}
		lines.addItem(new TextItem(0, subtotalLabel + AppUtils.formatCurrency(Order2.OrderUtil.totalQty),
				Alignment.LEFT, 10));

		// The percent uses "#0.##", so 12.5 prints "12.5" and 10.0 prints "10". The amount is the
		// order discount plus the summed unit discounts.
		lines.addItem(new TextItem(0, String.format(Locale.US, VMApp.getResourceString(R.string.desc_s_s_s),
				AppUtils.formatWithPattern(sale.discountPercent, "#0.##"),
				AppUtils.formatCurrency(sale.discountValue + sale.unitDiscountValue)), Alignment.LEFT, 0));
		AppHelpers.addEmptyItem(lines);
		lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.total_s), AppUtils.formatCurrency(sale.totalValue)),
				Alignment.LEFT, 0));
		AppHelpers.addEmptyItem(lines);
		// Titles are reloaded from the database before printing, and the old list is cleared
		// first, so the installments reflect the stored titles rather than whatever `sale` held.
		if (printInstallments && sale.isOrderTypePending()) {
			if (sale.titles != null)
				sale.titles.clear();
			sale.titles = database.listTitulosByPedido(sale.orderId);
			printInstallments(sale);
		}
		if (showOpenTotal) {
			// The open balance is compared exactly with 0; any other value, even a very small one,
			// prints the formatted amount instead of the "no open values" line.
			double openBalance = new CreditRepository(activity).getOpenBalance(sale.companyId);
			if (openBalance == 0) {
				lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.sem_valores_em_aberto1), Alignment.CENTER, 0));
			} else {
				lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.total_em_aberto_s1), AppUtils.formatCurrency(openBalance)),
						Alignment.CENTER, 0));
			}
		}
		AppHelpers.addEmptyItem(lines);
		// The footer text comes from a preference, with the thank-you string as the fallback.
		lines.addItem(new TextItem(0, Prefs.getString("texto_rodape_impressao_bluetooth",
				VMApp.getResourceString(R.string.obg_pela_preferencia)), Alignment.CENTER, 0));
		lines.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));
		AppHelpers.addEmptyItem(lines);
		// The stub repeats the order number, total, installments, customer and delivery date above
		// a signature line, separated from the receipt by a rule.
		if (printStub) {
			lines.addItem(new SeparatorItem());
			ReceiptLine line = new ReceiptLine(lines);
			line.addItem(new TextItem(0, (sale.isOrderTypePending() ? VMApp.getResourceString(R.string.pedido1)
					: VMApp.getResourceString(R.string.orcamento1)) + ":" + sale.orderNumber, Alignment.LEFT, 0));
			// Right-aligned at `lines.width`, so the total sits at the right edge on the same row
			// as the order label.
			line.addItem(new QuantityItem(lines.width, sale.totalValue, Alignment.RIGHT, 0, 2));
			if (sale.isOrderTypePending()) {
				// Uses `sale.titles` as it stands at this point, which was refreshed above only
				// when `printInstallments` was set.
				printInstallments(sale);
			}
			lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.cliente_s_s1), sale.getCompany()
					.shortReference(), sale.getCompany().name), Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.entrega1) + sale.deliveryDate.toDisplayString(),
					Alignment.LEFT, 0));
			// Signature line: the "X" string followed by 25 underscores, centered.
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.x) + AppUtils.repeat("_", 25), Alignment.CENTER, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.assinatura_do_cliente2), Alignment.CENTER, 0));
		}
	}

	/**
	 * The column labels mirror `printItem`'s first row: the code label appears only when field "1"
	 * is selected, and the description label always appears.
	 */
	public final void printColumnHeader() {
		ReceiptLine line = new ReceiptLine(lines);
		if (BluetoothFields.isFieldSelected("1")) {
			line.addItem(new TextItem(-1, VMApp.getResourceString(R.string.codigo1), Alignment.LEFT, 0));
			line.addItem(new TextItem(-1, " ", Alignment.LEFT, 0));
		}
		line.addItem(new TextItem(-1, VMApp.getResourceString(R.string.descricao2), Alignment.LEFT, 0, "2"));
		lines.addItem(new SeparatorItem());
	}

	/**
	 * Lists each title's number, due date and value, then one summary row. The totals are summed
	 * over `order.titles`, which must not be null.
	 */
	public final void printInstallments(Order2 order) {
		ReceiptLine line = new ReceiptLine(lines);
		line.addItem(new TextItem(0, VMApp.getFormattedString(R.string.d_titulo_s, order.titles.size()), Alignment.LEFT, 0));
		double totalValue = 0;
		double balance = 0;
		for (int i = 0; i < order.titles.size(); i++) {
			BillTitle title = order.titles.get(i);
			lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.numero_s, title.number), Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.vencimento_s, title.dueDate.toDisplayString()),
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.valor_s, AppUtils.formatCurrency(title.totalValue)),
					Alignment.LEFT, 0));
			totalValue += title.totalValue;
			balance += title.balance;
		}
		// Paid is total minus open balance. For example, titles of 100 and 50 with balances of 100
		// and 0 give 150 − 100 = 50 paid; a result of exactly 0 prints "no payments".
		double valuePaid = totalValue - balance;
		if (valuePaid != 0) {
			lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.valor_pago_s, AppUtils.formatCurrency(valuePaid)),
					Alignment.LEFT, 0));
		} else {
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.sem_pagamentos), Alignment.LEFT, 0));
		}
		AppHelpers.addEmptyItem(lines);
	}

	/**
	 * Long header with the seller's details, the print time, and the order and customer data, one
	 * label per row between two "=" rules.
	 */
	public final void printFullHeader() {
		try {
			Customer config = AppUtils.getConfig(activity);
			// Company, payment method and payment terms are loaded only when absent. An empty
			// object replaces a missing row, so the field reads below, and in `printFooter` and
			// `printShortHeader`, do not fail on a null object.
			if (sale.company == null) {
				sale.company = database.getEmpresa(sale.companyId);
				if (sale.company == null)
					sale.company = new Company2();
			}
			if (sale.charge == null) {
				sale.charge = database.loadCharge(sale.chargeId);
				if (sale.charge == null)
					sale.charge = new PaymentMethod();
			}
			if (sale.paymentTerms == null) {
				sale.paymentTerms = database.loadCondPagto(sale.paymentTermsId);
				if (sale.paymentTerms == null)
					sale.paymentTerms = new PaymentTerm();
			}
			lines.addItem(new TextItem(0, config.name, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, config.address + activity.getString(R.string.nro) + config.addressNumber,
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.bairro_s_cidade_s_uf_s, config.district, config.city,
					config.stateCode), Alignment.LEFT, 0));
			String s = VMApp.getFormattedString(R.string.rel_fones_email, config.phone, config.phone2, config.email);
			lines.addItem(new TextItem(0, s, Alignment.LEFT, 0));
			// If date formatting throws, the print-date row is still added, with an empty value.
			String dateTimeString = "";
			try {
				dateTimeString = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
			} catch (Exception ignored) {
			}
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.data_impressao) + dateTimeString, Alignment.LEFT, 0));
			lines.addItem(new SeparatorItem("="));
			lines.addItem(new TextItem(0, VMApp.getFormattedString(R.string.rel_pedido_n_2, sale.orderNumber), Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_emissao_2) + sale.orderDate.toDisplayString(),
					Alignment.LEFT, 0));

			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_racao_social_2)
					+ VMApp.getFormattedString(R.string.s_s, sale.getCompany().shortReference(), sale.getCompany().name),
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_nome_fantasia_2) + sale.getCompany().tradeName,
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_fone_email_2)
					+ VMApp.getFormattedString(R.string.s_s_s, sale.getCompany().phone, sale.getCompany().phone2,
							sale.getCompany().email), Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_logradouro_2) + sale.getCompany().address
					+ VMApp.getResourceString(R.string.n1) + sale.getCompany().addressNumber, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_complemento_2) + sale.getCompany().complement,
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_bairro_2) + sale.getCompany().district, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_localidade_2) + sale.getCompany().cityName + " - "
					+ sale.getCompany().stateCode, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_vendedor_2) + config.userName, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.Observacoes_dois_pontos) + sale.notes, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_cep_2) + sale.getCompany().zipCode, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_cnpj_cfp_2) + sale.getCompany().taxId, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_rg_ie_2) + sale.getCompany().stateRegistration,
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_forma_cob_2) + sale.charge.description, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.rel_cond_pagto) + sale.paymentTerms.description,
					Alignment.LEFT, 0));

			lines.addItem(new SeparatorItem("="));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compact header: the seller's name and contacts, the print time, the order or quote number
	 * and dates, and the customer's identity, address, contact and payment terms.
	 */
	public final void printShortHeader() {
		try {
			Customer config = AppUtils.getConfig(activity);
			// The same lazy loading as `printFullHeader`, repeated so that either header can run
			// first and leave `sale` filled for the footer.
			if (sale.company == null) {
				sale.company = database.getEmpresa(sale.companyId);
				if (sale.company == null)
					sale.company = new Company2();
			}
			if (sale.charge == null) {
				sale.charge = database.loadCharge(sale.chargeId);
				if (sale.charge == null)
					sale.charge = new PaymentMethod();
			}
			if (sale.paymentTerms == null) {
				sale.paymentTerms = database.loadCondPagto(sale.paymentTermsId);
				if (sale.paymentTerms == null)
					sale.paymentTerms = new PaymentTerm();
			}
			lines.addItem(new TextItem(0, config.name, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.vend) + config.userName, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + config.phone, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.email) + config.email, Alignment.LEFT, 0));
			String dateTimeString = "";
			try {
				dateTimeString = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
			} catch (Exception ignored) {
			}
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.data2) + dateTimeString, Alignment.LEFT, 0));
			lines.addItem(new SeparatorItem());
			// "pedido1" is used for pending orders and "orcamento1" for anything else; the stub in
			// `printFooter` uses the same choice.
			lines.addItem(new TextItem(0, (sale.isOrderTypePending() ? VMApp.getResourceString(R.string.pedido1) : VMApp
					.getResourceString(R.string.orcamento1)) + " " + sale.orderNumber, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.emissao1) + sale.orderDate.toDisplayString(), Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.entrega1) + sale.deliveryDate.toDisplayString(),
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.razao)
					+ String.format(VMApp.getResourceString(R.string.s_s3), sale.getCompany().shortReference(), sale.getCompany().name),
					Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.cnpj_cpf) + sale.getCompany().taxId, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + sale.getCompany().phone, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.endereco1) + sale.getCompany().fullAddress(), Alignment.LEFT, 0));
			// The contact row is added only when the buyer name has non-blank text after trimming.
			if (!TextUtils.isEmpty(sale.getCompany().buyerName.trim()))
				lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.contato) + sale.getCompany().buyerName, Alignment.LEFT, 0));
			lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.cond_pagto) + sale.paymentTerms.description, Alignment.LEFT, 0));
			lines.addItem(new SeparatorItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
