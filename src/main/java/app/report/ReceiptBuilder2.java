/*
 * Builds a collection statement as a Receipt laid out in character columns up to the given width.
 * The title, the statement data and the free-license flag are fixed in the constructor. Sections
 * come from separate calls: contact info, print date, greeting with column headers, one row per
 * installment, and the summary. All of them write into the one receipt field and none calls
 * another, so the caller decides which sections appear and in what order.
 */
package app.report;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.CobrancaData;
import app.print.receipt.Alignment;
import app.print.receipt.BlankItem;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.Date;

/**
 * Constrói o relatório de cobrança em {@link Receipt}.
 */
public class ReceiptBuilder2 {
    public final Receipt receipt = new Receipt();
    public final String title;
    public final CobrancaData statement;

    /**
     * Read once at construction. When true, every installment row is followed by three centered
     * "free version" lines.
     */
    public final boolean freeVersion;

    /**
     * The width is stored on the receipt and reused as the column for every right-aligned amount
     * and the balance header.
     */
    public ReceiptBuilder2(CobrancaData statement, int width, String s) {
        this.receipt.width = width;
        this.statement = statement;
        this.title = s;
        this.freeVersion = AppConfig.isFreeLicense();
    }

    /**
     * Adds a separator and a total line, with the label at column 5 and the statement total
     * right-aligned at receipt.width. It then adds spacing, the request for payment information
     * with the user's phone and email, and the app name centered.
     */
    public final void buildSummary() {
        receipt.addItem(new SeparatorItem());
        ReceiptLine totalLine = new ReceiptLine(receipt);
        // cada item recebe a linha em que é colocado
        ReceiptItem totalLabel = new TextItem(5, VMApp.getResString(R.string.vl_total), Alignment.LEFT, 0);
        totalLabel.receipt = totalLine.receipt;
        totalLine.items.add(totalLabel);
        // statement.getTotal() is read here and again in buildGreeting, so both show the same
        // figure only if the statement does not change between the two calls.
        ReceiptItem totalValue = new NumberItem(receipt.width, statement.getTotal(), Alignment.RIGHT, 0, 2);
        totalValue.receipt = totalLine.receipt;
        totalLine.items.add(totalValue);
        AppHelpers.addEmptyItem(receipt);
        receipt.addItem(new BlankItem());
        ReceiptLine messageLine = new ReceiptLine(receipt);
        // The resource string needs two %s slots, filled first with the user's phone and then with
        // the user's email.
        ReceiptItem message = new TextItem(0,
                String.format(VMApp.getResString(R.string.pedimos_que_nos_informe_a_data_da_liquidacao_das_mesmas_pelo_telefone_s_ou_pelo_e_mail_s_para_que_possamos_regularizar_nossos_registros_se_o_pagamento_ja_foi_efetuado_por_favor_aceite_nossos_agradecimentos_e_desconsidere_esta),
                        statement.user.phone, statement.user.email), Alignment.LEFT, 0);
        message.receipt = messageLine.receipt;
        messageLine.items.add(message);
        AppHelpers.addEmptyItem(receipt);
        receipt.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));
        AppHelpers.addEmptyItem(receipt);
    }

    /**
     * Adds a blank item, a greeting naming the statement's company and a sentence with the
     * formatted open total. It then adds the header row: installment at column 0, due date at
     * column 10 and balance right-aligned at receipt.width. These are the same columns
     * addInstallmentRow uses for its values.
     */
    public final void buildGreeting() {
        this.receipt.addItem(new BlankItem());
        ReceiptLine greetingLine = new ReceiptLine(this.receipt);
        ReceiptItem greeting = new TextItem(0, String.format(VMApp.getResString(R.string.prezado_a_cliente_s), this.statement.companyName), Alignment.LEFT, 0);
        greeting.receipt = greetingLine.receipt;
        greetingLine.items.add(greeting);
        ReceiptLine balanceLine = new ReceiptLine(this.receipt);
        ReceiptItem balance = new TextItem(0,
                String.format(VMApp.getResString(R.string.consta_em_nosso_sistema_um_saldo_em_aberto_no_valor_de_s_das_parcelas_abaixo_especificadas), AppUtils.formatCurrency(this.statement.getTotal())),
                Alignment.LEFT, 0);
        balance.receipt = balanceLine.receipt;
        balanceLine.items.add(balance);
        new ReceiptLine(this.receipt);
        ReceiptLine headerLine = new ReceiptLine(this.receipt);
        ReceiptItem installmentHeader = new TextItem(0, VMApp.getResString(R.string.parcela1),
                Alignment.LEFT, 0);
        installmentHeader.receipt = headerLine.receipt;
        headerLine.items.add(installmentHeader);
        ReceiptItem dueDateHeader = new TextItem(10, VMApp.getResString(R.string.vencimento1),
                Alignment.LEFT, 0);
        dueDateHeader.receipt = headerLine.receipt;
        headerLine.items.add(dueDateHeader);
        ReceiptItem balanceHeader = new TextItem(this.receipt.width,
                VMApp.getResString(R.string.saldo1),
                Alignment.RIGHT, 0);
        balanceHeader.receipt = headerLine.receipt;
        headerLine.items.add(balanceHeader);
    }

    /**
     * Adds the title and the configured customer's name, both centered. Phone and email lines
     * follow only when those values are non-empty, since TextUtils.isEmpty treats both null and ""
     * as empty. If anything throws, the exception is printed and lines already added remain.
     */
    public final void addContactInfo() {
        try {
            Customer cli = AppUtils.getConfig(VMApp.instance.getApplicationContext());
            this.receipt.addItem(new TextItem(0, this.title, Alignment.CENTER, 0));
            this.receipt.addItem(new TextItem(0, cli.name, Alignment.CENTER, 0));
            if (!TextUtils.isEmpty(cli.phone)) {
                this.receipt.addItem(new TextItem(0, VMApp.getResString(R.string.fone) + cli.phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(cli.email)) {
                this.receipt.addItem(new TextItem(0, VMApp.getResString(R.string.email) + cli.email, Alignment.LEFT, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one left-aligned line made of the date label followed by the current date and time. The
     * outer catch prints anything thrown while building or adding that line.
     */
    public final void addPrintDate() {
        try {
            String label = VMApp.getResString(R.string.data2);
            String date = "";
            try {
                date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception e) {
                // sem data formatada, imprime apenas o rótulo
            }
            this.receipt.addItem(
                    new TextItem(0,
                            label + date,
                            Alignment.LEFT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row with the installment number, the due date in the dd_mmm resource pattern at
     * column 10, and the balance right-aligned at receipt.width. On failure the exception is
     * printed and no "free version" lines are added for that row.
     */
    public final void addInstallmentRow(BillTitle installment) {
        try {
            ReceiptLine line = new ReceiptLine(this.receipt);
            ReceiptItem number = new TextItem(-1, installment.number, Alignment.LEFT, 0);
            number.receipt = line.receipt;
            line.items.add(number);
            ReceiptItem dueDate = new TextItem(10, installment.dueDate.formatWith(VMApp.getResString(R.string.dd_mmm)), Alignment.LEFT, 0);
            dueDate.receipt = line.receipt;
            line.items.add(dueDate);
            ReceiptItem balance = new NumberItem(this.receipt.width, installment.balance, Alignment.RIGHT, 0, 2);
            balance.receipt = line.receipt;
            line.items.add(balance);
            // With freeVersion true and 4 installments, 12 "free version" lines are added in
            // total, three after each row.
            if (this.freeVersion) {
                for (int i = 0; i < 3; i++)
                    this.receipt.addItem(new TextItem(0,
                            VMApp.getResString(R.string.versao_free), Alignment.CENTER, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
