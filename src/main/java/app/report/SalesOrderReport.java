package app.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order;
import app.sales.db.ReportConfigStore;
import app.sales.db.ReportField;
import app.util.AppUtils;
import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

// relatorio de pedidos de venda
public class SalesOrderReport extends BaseReport {

    // ordens de venda
    public List<Order> orders;

    // conexao com o banco
    public DatabaseHelper database;

    // variaveis que controlam os totais
    public int orderCount = 0;
    /**
     * Running sums added to by writeOrderRow. Nothing resets them, so reusing an instance for a
     * second PDF carries the old totals over.
     */
    public double totalProfit = 0;
    public double totalCommission = 0;
    public double totalValue = 0;
    public double totalFreight = 0;
    public double totalUnits = 0;

    /**
     * When false, each profit cell and the profit total print 0 instead of the stored value.
     */
    public boolean showProfit = false;

    /**
     * Builds the whole report in memory. Any exception is only printed, and the stream is still
     * returned, possibly empty or partial.
     */
    public ByteArrayOutputStream generatePdf(Context context, List<Order> orders, DatabaseHelper database, VMApp app, boolean mostrarLucro) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        this.orders = orders;
        this.database = database;
        this.context = context;
        this.showProfit = mostrarLucro;

        // cria um novo documento
        document = new Document();

        // carrega as fontes
        loadFonts();

        // carrega as informacoes da empresa
        empresaInfo = new ReportConfigStore(context);
        // Code handed to loadFieldsFromJson; it picks the field set that hasField and
        // getSortedFields use below.
        String codigoRelatorio = "5";
        empresaInfo.loadFieldsFromJson(codigoRelatorio);

        try {
            // instancia o PDF Writer
            PdfWriter writer = PdfWriter.getInstance(document, out);

            // define o autor
            document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
            document.addCreationDate();
            // abre o documento
            document.addProducer();
            // adiciona a pagina
            document.open();
            // instancia o objeto para personalizacao
            PdfContentByte content = writer.getDirectContent();

            // header do relatorio
            writeReportHeader(content);
            // cabecalho da tabela
            writeTableHeader(content);

            // pula uma linha
            nextLine();

            // imprime as linhas contendo itens dos pedidos de venda
            for (Order order : orders) {
                // Each row draws at the current yPosition, and the nextLine after it moves down;
                // all rows go to the one page added above.
                writeOrderRow(content, order);
                // pula uma linha
                nextLine();
            }

            // escreve os totais
            writeTotals(content);

            // fecha o documento
            document.close();
            // fecha o writer
            writer.close();

        } catch (Exception e) {
            // Failures are only logged; the caller cannot tell a failed report from a finished
            // one.
            e.printStackTrace();
        }

        return out;
    }

    // escreve o texto somente se o campo fizer parte do relatorio
    public final void writeCell(PdfContentByte canvas, float x, float y, String text, int alignment, int fontSize, BaseFont font, String fieldName) {
        // Fields missing from the loaded layout are skipped silently, so headers and totals show
        // only configured columns.
        if (empresaInfo.isFieldVisible(fieldName)) {
            canvas.beginText();
            canvas.setFontAndSize(font, fontSize);
            // text must not be null, since trim is called on it; its surrounding spaces are
            // dropped before drawing.
            canvas.showTextAligned(alignment, text.trim(), x, y, 0);
            canvas.endText();
        }
    }

    // escreve o texto com a fonte normal somente se o campo fizer parte do relatorio
    public final void writeCellIfFilled(PdfContentByte canvas, float x, float y, String text, int alignment, int fontSize, String fieldName) {
        // Same field check as writeCell, but the text is drawn untrimmed in the regular font.
        if (empresaInfo.isFieldVisible(fieldName)) {
            drawText(canvas, x, y, text, alignment, fontSize, fontRegular);
        }
    }

    // imprime as linhas contendo itens dos pedidos de venda
    public final void writeOrderRow(PdfContentByte canvas, Order order) {

        try {

            // The customer is loaded once and kept on the order, so later uses of the same order
            // skip the lookup.
            if (null == order.customer) {

                // carrega o cliente
                order.customer = database.getEmpresa(order.id);
            }

            // soma os totais
            orderCount++;
            // Totals are added before any cell is drawn, so an exception while drawing still
            // leaves the order counted in the totals.
            totalProfit += order.freight;
            totalCommission += order.commission;
            totalValue += order.tax;
            totalFreight += order.profit;
            totalUnits += order.total;

            // para cada campo presente neste relatorio
            for (ReportField field : empresaInfo.getSortedFields()) {

                // imprime de acordo com o campo
                switch (field.fieldName) {

                    // numero do pedido
                    case "nro_pedido":
                        // Only fields in the layout are visited; a name matching no case prints
                        // nothing.
                        writeCellIfFilled(canvas, field.left, yPosition, order.customerCode, field.alignmentCode(), 8, field.fieldName);
                        break;
                    // data do pedido
                    case "dt_pedido":
                        writeCellIfFilled(canvas, field.left, yPosition, order.date.toDateString(), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // nome
                    case "nome":
                        // Shown as "code-name", padded or cut to 30 characters. A null customer
                        // throws here, and the catch drops the rest of the row.
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.padAndTrim(String.format(Locale.US, "%s-%s", order.customer.shortReference(), order.customer.name), 30), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // condicao de pagamento
                    case "ds_cond":
                        // Cut or padded to 13 characters so it fits its column; the next case is
                        // treated the same.
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.padAndTrim(order.note, 13), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // modalidade de pagamento
                    case "ds_cob":
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.padAndTrim(order.code, 13), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // valor frete
                    case "vlr_frete":
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.formatDecimal(order.profit), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // valor total pedido
                    case "vlr_total":
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.formatDecimal(order.tax), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // valor lucro
                    case "vlr_lucro":
                        // Prints 0 instead of the value when showProfit is off.
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.formatDecimal(showProfit ? order.freight : 0D), field.alignmentCode(), 8, field.fieldName);
                        break;
                    // valor comissao
                    case "vlr_comissao":
                        writeCellIfFilled(canvas, field.left, yPosition, AppUtils.formatDecimal(order.commission), field.alignmentCode(), 8, field.fieldName);
                        break;
                }
            }

            // desenha uma linha abaixo
            canvas.setLineWidth(0.1f);
            canvas.setLineDash(3);
            canvas.setColorStroke(Color.GRAY);
            // Thin separator 2 units below the row's baseline, from x 10 to 580.
            canvas.moveTo(10, yPosition - 2);
            canvas.lineTo(580, yPosition - 2);
            canvas.stroke();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // desenha o cabecalho da tabela do pedido de venda
    public final void writeTableHeader(PdfContentByte canvas) {

        try {

            // nextLine runs before drawing, so the 119-dash rule sits one line below the report
            // header.
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

            // desce uma linha
            nextLine();

            // preenche os campos
            for (ReportField field : empresaInfo.getSortedFields()) {
                // Labels use the same left position and alignment as the row cells, so each header
                // lines up with its column.
                writeCell(canvas, field.left, yPosition, field.label, field.alignmentCode(), 8, fontRegular, field.fieldName);
            }

            // linha inferior
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // escreve os totais
    public void writeTotals(PdfContentByte canvas) {

        // prossegue na mesma linha
        drawText(canvas, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);

        // desce uma linha
        nextLine();

        // The count goes through a plural resource, so for example 1 and 3 can take different
        // wording.
        drawText(canvas, 10, yPosition, VMApp.getQuantityString2(R.plurals.qtde_itens, orderCount, orderCount), 0, 8, fontBold);

        // total da unidade
        drawText(canvas, 100, advanceYByInt(0), VMApp.getResourceString(R.string.total_unid) + AppUtils.formatNumber(totalUnits, 4), 0, 8, fontBold);

        // para cada campo presente neste relatorio
        for (ReportField field : empresaInfo.getSortedFields()) {

            // imprime de acordo com o campo
            switch (field.fieldName) {
                // valor comissao
                case "vlr_comissao":
                    // Only these four fields get a total; the others in the layout stay blank on
                    // this line.
                    writeCell(canvas, field.left, yPosition, AppUtils.formatDecimal(totalCommission), field.alignmentCode(), 8, fontBold, field.fieldName);
                    break;
                // valor frete
                case "vlr_frete":
                    writeCell(canvas, field.left, yPosition, AppUtils.formatDecimal(totalFreight), field.alignmentCode(), 8, fontBold, field.fieldName);
                    break;
                // total do lucro
                case "vlr_lucro":
                    // As in the rows, the profit total prints 0 when showProfit is off.
                    writeCell(canvas, field.left, yPosition, AppUtils.formatDecimal(showProfit ? totalProfit : 0D), field.alignmentCode(), 8, fontBold, field.fieldName);
                    break;

                // total do pedido
                case "vlr_total":
                    writeCell(canvas, field.left, yPosition, AppUtils.formatDecimal(totalValue), field.alignmentCode(), 8, fontBold, field.fieldName);
                    break;
            }
        }

        // informacoes padrao
        this.drawTextDefault(canvas, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    // imprime o header do relatorio
    public final void writeReportHeader(PdfContentByte canvas) {

        try {

            // hora atual
            Date now = new Date();

            // string para a hora atual
            String dateTimeText = "";

            // obtem a hora atual
            try {
                // kk is the 1–24 hour field. If formatting throws, the header keeps the empty
                // string.
                dateTimeText = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
            } catch (Exception e) {
                // ignorado
            }

            // obtem a empresa
            Customer customer = AppUtils.getConfig(context);

            // nome e endereco da empresa
            drawText(canvas, 306, yPosition, customer.name, 1, 10, fontBold);

            // Company header lines share x 306 and alignment 1; each nextLine moves one line down.
            drawText(canvas, 306, nextLine(), customer.address + VMApp.getResourceString(R.string.nro) + customer.addressNumber, 1, 10, fontBold);

            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), customer.district, customer.city, customer.stateCode), 1, 10, fontBold);

            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email), 1, 10, fontBold);

            drawText(canvas, 306, nextLine(), VMApp.getResourceString(R.string.relatorio_de_vendas1), 1, 11, fontBold);

            // Drawn at the current yPosition, so the timestamp shares the title's line at the left
            // margin.
            drawText(canvas, 10, yPosition, dateTimeText, 0, 8, fontRegular);

            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.filtro1), 8, fontRegular);

            // imprime as linhas com os parametros do filtro
            for (String line : filterValues) {

                // Empty filter lines are skipped so they don't leave blank rows.
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                drawTextLine(canvas, 10, nextLine(), line, 8, fontRegular);
            }

        } catch (Exception e) {
            // An error here leaves the header cut short, but the table is still written.
            e.printStackTrace();
        }
    }

}
