/*
 * Renders one client's registration card as a PDF held in memory. buildPdf binds a writer over a
 * byte stream, optionally draws a logo, then hands the page's direct content to writeTable.
 * writeTable draws the date and title, collects label and value pairs into a Table of Rows and
 * Cells, draws them, and frames them with a border. Row positions come from the inherited nextLine
 * and yPosition state, so rows appear down the page in the order they are built. The simplified
 * flag switches the title, adds the logo, and leaves out the birthday and buyer rows.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sales.db.Company2;
import app.util.AppUtils;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

public class ClientCardPdf extends BaseReport {

    /**
     * One piece of text to draw: its horizontal position, the string and the font. As a non-static
     * inner class, each instance also keeps a reference to the enclosing report.
     */
    public class Cell
    {
        public int x = 0;
        public String text = "";
        public com.lowagie.text.pdf.BaseFont font;

        public Cell(int x, String text, com.lowagie.text.pdf.BaseFont font)
        {
            this.x = x;
            this.text = text;
            this.font = font;
        }
    }

    /**
     * A line of cells sharing one vertical position, fixed when the row is created.
     */
    public class Row
    {
        public int y = 0;
        public List<Cell> cells = new ArrayList<Cell>();

        public Row(int y)
        {
            this.y = y;
        }
    }

    /**
     * Holds rows in the order they were added; writeTable builds the whole table before drawing
     * any of it.
     */
    public class Table
    {
        public List<Row> rows = new ArrayList<Row>();

        public Table()
        {
        }


        /**
         * Throws IndexOutOfBoundsException when rows is empty, so a Row must be added before cells
         * are added to it.
         */
        public Row lastRow(){ return rows.get(rows.size() - 1); }
    }

    /**
     * Client whose fields fill the value cells; replaced on each buildPdf call.
     */
    public Company2 client;
    /**
     * When true, the card gets the logo and the shorter title and omits the birthday and buyer
     * rows.
     */
    public boolean simplified = false;

    public ClientCardPdf()
    {
    }

    /**
     * Returns the stream whether or not drawing succeeded: any exception is printed and swallowed,
     * and the finally block still closes the document and writer, so on failure the caller gets
     * whatever bytes were written up to then.
     */
    public ByteArrayOutputStream buildPdf(Context context, Company2 client, boolean simplified)
    {
        ByteArrayOutputStream baOutString = new ByteArrayOutputStream();

        PdfWriter writer = null;
        // These fields are assigned before loadFonts and writeTable because both read the report's
        // own state rather than parameters.
        this.context = context;
        this.simplified = simplified;
        this.client = client;
        this.document = new Document();
        loadFonts();

        try
        {
            // The writer must be bound to the document before open, and open must come before any
            // content is drawn.
            writer = PdfWriter.getInstance(document, baOutString);
            document.addCreationDate();
            document.addProducer();
            document.open();

            // Direct content draws at absolute coordinates, which is why every cell carries its
            // own x and each row its own y.
            PdfContentByte dc = writer.getDirectContent();

            if (simplified)
            {
                // The logo source comes from the current configuration and is drawn only on the
                // simplified card, before the table, so it comes first on the page.
                this.logoSource = AppUtils.getCurrentConfig();
                this.drawImage();
            }

            this.writeTable(dc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even after an exception, so the document is closed and finished into
            // baOutString in every case.
            if(document != null)
            {
                document.close();
            }

            if(writer != null)
            {
                writer.close();
            }
        }

        return baOutString;
    }

    /**
     * Draws the whole card onto dc, moving down the page through the inherited yPosition.
     * Exceptions are printed and swallowed, so a failure leaves only what was drawn before it and
     * no border.
     */
    public final void writeTable(PdfContentByte dc)
    {
        try
        {
            // The border spans x from 5 to 585, so x = 580 places the date just inside its right
            // edge.
            float x = 580;
            float y = this.yPosition;

            Date dt = new Date();
            // The date pattern comes from a string resource and is formatted in the device's
            // default locale.
            drawText(dc, x, y, new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault()).format(dt), 2, 10, fontRegular);

            // Four line advances leave a gap between the date and the title; the same is done
            // after the title.
            this.nextLine();
            this.nextLine();
            this.nextLine();
            this.nextLine();

            x = 300;
            drawText(dc, x, yPosition, simplified ? VMApp.getResourceString(R.string.ficha_cadastral1) : VMApp.getResourceString(R.string.ficha_cadastral_de_cliente), 1, 14, fontBold);

            this.nextLine();
            this.nextLine();
            this.nextLine();
            this.nextLine();

            // Changed only after the header, so the date and title pass their own font sizes while
            // every table cell draws at size 10; lineHeight is also set before any row takes its
            // y.
            fontSize = 10;
            lineHeight = 15;

            Table table = new Table();

            // Each row takes the y that nextLine returns when it is created; labels sit at x = 10
            // in regular type and values at x = 115 in bold.
            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.razao_social), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.name, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.nome_fantasia), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.tradeName, fontBold));

            table.rows.add(new Row(this.nextLine()));
            // The label is the client's document type plus a colon; rows with a second pair place
            // its label at x = 350 and its value at x = 440.
            table.lastRow().cells.add(new Cell(10, client.docType +":", fontRegular));
            table.lastRow().cells.add(new Cell(115, client.taxId, fontBold));
            table.lastRow().cells.add(new Cell(350, VMApp.getResourceString(R.string.r_g_i_e), fontRegular));
            table.lastRow().cells.add(new Cell(440, client.stateRegistration, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.fone), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.phone, fontBold));
            table.lastRow().cells.add(new Cell(350, VMApp.getResourceString(R.string.celular_fax), fontRegular));
            table.lastRow().cells.add(new Cell(440, client.phone2, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.e_mail1), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.email, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.site), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.website, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.skype), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.skype, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.facebook), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.facebook, fontBold));

            // Only the full card has a birthday row, and its value cell is an empty string.
            if (!simplified)
            {
                table.rows.add(new Row(this.nextLine()));
                table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.aniversario1), fontRegular));
                table.lastRow().cells.add(new Cell(115, "", fontBold));
            }

            // A bare nextLine call with no row leaves a blank line, separating the contact block
            // from the address block.
            this.nextLine();

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.cep2), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.zipCode, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.endereco1), fontRegular));
            // Java string concatenation prints a null address or number as the text null.
            table.lastRow().cells.add(new Cell(115, client.address +VMApp.getResourceString(R.string.n1) + client.addressNumber, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.complemento), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.complement, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.bairro1), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.district, fontBold));

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.cidade1), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.cityName, fontBold));
            table.lastRow().cells.add(new Cell(350, VMApp.getResourceString(R.string.uf), fontRegular));
            table.lastRow().cells.add(new Cell(440, client.stateCode, fontBold));

            // The buyer block, preceded by its own blank line, appears only on the full card.
            if (!simplified)
            {
                this.nextLine();

                table.rows.add(new Row(this.nextLine()));
                table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.nome_comprador), fontRegular));
                table.lastRow().cells.add(new Cell(115, client.buyerName, fontBold));

                table.rows.add(new Row(this.nextLine()));
                table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.fone_comprador), fontRegular));
                table.lastRow().cells.add(new Cell(115, client.buyerPhone, fontBold));

                table.rows.add(new Row(this.nextLine()));
                table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.e_mail_comprador), fontRegular));
                table.lastRow().cells.add(new Cell(115, client.buyerEmail, fontBold));
            }

            this.nextLine();

            table.rows.add(new Row(this.nextLine()));
            table.lastRow().cells.add(new Cell(10, VMApp.getResourceString(R.string.observacoes), fontRegular));
            table.lastRow().cells.add(new Cell(115, client.notes, fontBold));

            //Desenha o texto na tela
            for (Row row : table.rows )
            {
                for (Cell cell : row.cells)
                    drawTextLine(dc, cell.x, row.y, cell.text, fontSize, cell.font);
            }

            this.nextLine();

            //Colocar uma borda ao redor
            dc.setLineWidth(1.0F);
            // Coordinates count upward from the bottom of the page, so the box starts at the
            // current yPosition and reaches up to 10 units below the top edge; with a page height
            // of 842 and yPosition 300, the height is 842 - 300 - 10 = 532 and the top edge is at
            // 832.
            dc.rectangle(5.0F, yPosition, 580.0F, pageSize.getHeight() - yPosition - 10.0F);
            dc.stroke();

            // The application name goes one line below the border, at the same x as the date.
            this.nextLine();

            drawText(dc, 580, this.yPosition, VMApp.getAppName(), 2, 10, fontRegular);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
