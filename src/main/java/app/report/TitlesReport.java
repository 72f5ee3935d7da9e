package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

// relatorio de titulos em aberto
public class TitlesReport extends BaseReport {

    // titulos para o relatorio
    public List<BillTitle> titles;

    // conexao com o banco
    public DatabaseHelper database;

    // variaveis que controlam os totais
    public boolean payable = false;
    /**
     * Incremented by writeTitleRow and never reset here, so each instance should build only one
     * PDF.
     */
    public int titleCount = 0;
    public double totalAmount = 0;

    /**
     * payable only picks which of two title strings the header shows; rows and totals are built
     * the same way.
     */
    public ByteArrayOutputStream generatePdf(Context context, List<BillTitle> titles, DatabaseHelper database, boolean payable) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        this.payable = payable;

        this.titles = titles;
        this.database = database;
        this.context = context;

        // cria um novo documento
        document = new Document();

        // carrega as fontes
        loadFonts();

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
            // cabecalho das colunas
            writeColumnHeaders(content);

            // pula uma linha
            nextLine();

            // imprime as linhas contendo itens dos titulos
            for (BillTitle title : titles) {
                writeTitleRow(content, title);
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
            e.printStackTrace();
        }

        return out;
    }

    public final void writeTitleRow(PdfContentByte canvas, BillTitle title) {

        try {

            // The company is loaded by companyId once and kept on the title for later uses.
            if (null == title.company) {
                // carrega a empresa
                title.company = database.getEmpresa(title.companyId);
            }

            // conta as linhas
            titleCount++;

            // The balance is added before drawing, so a row that fails to draw still counts in the
            // totals.
            totalAmount += title.balance;

            // data de vencimento
            drawTextDefault(canvas, 30, yPosition, title.dueDate.toDateString(), 1, 8);

            // numero
            drawTextDefault(canvas, 78, yPosition, title.number, 0, 8);

            // nome da empresa
            if (null!= title.company) {
                // When the company is still null after loading, the name column stays blank;
                // otherwise it shows "code-name" cut to 40 characters.
                String companyName = AppUtils.padAndTrim(String.format(Locale.US, "%s-%s", title.company.shortReference(), title.company.name), 40);
                drawTextDefault(canvas, 150, yPosition, companyName, 0, 8);
            }

            // valor total
            drawTextDefault(canvas, 420, yPosition, AppUtils.formatDecimal(title.totalValue), 2, 8);

            // acrescimo
            drawTextDefault(canvas, 470, yPosition, "", 2, 8);

            // desconto
            drawTextDefault(canvas, 530, yPosition, "", 2, 8);

            // saldo
            drawTextDefault(canvas, 580, yPosition, AppUtils.formatDecimal(title.balance), 2, 8);

            // desenha uma linha abaixo
            canvas.setLineWidth(0.1f);
            canvas.setLineDash(3);
            canvas.setColorStroke(Color.GRAY);
            // Separator 2 units below the row's baseline, from x 10 to 580, as in the sales
            // report.
            canvas.moveTo(10, yPosition - 2);
            canvas.lineTo(580, yPosition - 2);
            canvas.stroke();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // desenha o cabecalho da tabela de titulos
    public final void writeColumnHeaders(PdfContentByte canvas) {

        // The x positions and alignment codes here (30, 78, 150, 420, 470, 530, 580) must match
        // writeTitleRow so each header sits over its values.
        try {

            // linha superior
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

            // coluna data
            drawText(canvas, 30, nextLine(), VMApp.getResourceString(R.string.data), 1, 8, fontRegular);
            // coluna numero
            drawText(canvas, 78, advanceYByInt(0), VMApp.getResourceString(R.string.numero), 0, 8, fontRegular);

            // coluna cliente
            drawText(canvas, 150, advanceYByInt(0), VMApp.getResourceString(R.string.cliente), 0, 8, fontRegular);

            // coluna valor
            drawText(canvas, 420, advanceYByInt(0), VMApp.getResourceString(R.string.valor1), 2, 8, fontRegular);

            // coluna acrescimo
            drawText(canvas, 470, advanceYByInt(0), VMApp.getResourceString(R.string.acresc1), 2, 8, fontRegular);

            // coluna desconto
            drawText(canvas, 530, advanceYByInt(0), VMApp.getResourceString(R.string.desconto), 2, 8, fontRegular);

            // coluna saldo
            drawText(canvas, 580, advanceYByInt(0), VMApp.getResourceString(R.string.saldo), 2, 8, fontRegular);

            // linha inferior
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

        } catch (Exception e) {
            // On an error the header rows drawn so far stay, and the report goes on.
            e.printStackTrace();
        }
    }

    // escreve os totais
    public void writeTotals(PdfContentByte canvas) {

        // prossegue na mesma linha
        drawText(canvas, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);

        // desce uma linha
        nextLine();

        // quantidade
        drawText(canvas, 10, yPosition, VMApp.getQuantityString2(R.plurals.qtde_itens, titleCount, titleCount), 0, 8, fontBold);

        // saldo total
        drawText(canvas, 580, yPosition, AppUtils.formatDecimal(totalAmount), 2, 8, fontBold);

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
                // kk is the 1–24 hour field. If formatting throws, the timestamp stays empty.
                dateTimeText = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
            } catch (Exception e) {
                // ignorado
            }

            // obtem a empresa
            Customer customer = AppUtils.getConfig(context);

            // nome e endereco da empresa
            drawText(canvas, 306, yPosition, customer.name, 1, 10, fontBold);

            drawText(canvas, 306, nextLine(), customer.address + VMApp.getResourceString(R.string.nro) + customer.addressNumber, 1, 10, fontBold);

            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), customer.district, customer.city, customer.stateCode), 1, 10, fontBold);

            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email), 1, 10, fontBold);

            // Chosen by the payable flag passed to generatePdf.
            String reportTitle = payable ? VMApp.getResourceString(R.string.relatorio_de_titulos_em_aberto) : VMApp.getResourceString(R.string.relatorio_de_titulos_pagar_em_aberto);
            drawText(canvas, 306, nextLine(), reportTitle, 1, 11, fontBold);

            // Drawn at the current yPosition, so the timestamp shares the title's line.
            drawText(canvas, 10, yPosition, dateTimeText, 0, 8, fontRegular);

            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

            // The filter lines are fixed resource strings and do not change with the titles passed
            // in.
            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.filtro), 8, fontRegular);

            // data desde/ate
            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.data_desde_ate), 8, fontRegular);

            // empresa
            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.empresa1), 8, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
