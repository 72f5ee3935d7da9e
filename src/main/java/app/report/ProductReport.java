/*
 * Draws a product table PDF on top of BaseReport's shared position and fonts. A company block
 * comes first, then one row per product with a framed thumbnail and code, name, price and stock
 * lines, then a footer with the item count and app name. Every method draws at the shared
 * yPosition and advances it with nextLine, so the calls stack downward in the order they are made.
 * The showImages, showPrice and showStock flags hide parts of a row without changing its height.
 */
package app.report;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.Product;
import app.util.AppUtils;

public class ProductReport extends BaseReport {
    /**
     * The list whose size the footer reports as the item count.
     */
    public List<Product> products;
    public VMApp app = null;

    /**
     * Passed as the decimals argument when drawProductRow formats the sale price.
     */
    public int imageSize;

    public boolean showImages = true;
    public boolean showPrice = true;
    public boolean showStock = false;

    public final void drawProductRow(com.lowagie.text.pdf.PdfContentByte pdf, Product p) {
        try {
            // Calcula a posição Y inicial do quadrado
            int squareY = yPosition - 40 + lineHeight - 5;

            // Configura o traço do quadrado
            pdf.setLineDash(0.0F);
            pdf.setColorStroke(java.awt.Color.GRAY);
            pdf.setLineWidth(0.1f);

            // Desenha um quadrado de 40 x 40 na celula esquerda
            pdf.rectangle(20, squareY, 40, 40);
            pdf.stroke();

            if (showImages) {
                // The thumbnail file is looked up by the product's timestamp; when no file exists
                // the square is left empty.
                File imageFile = Attachment.thumbnailFileFor(p.timestamp);
                if (imageFile.exists()) {
                    // A failing image read or add is swallowed by this inner catch, so the row's
                    // text is still drawn.
                    try {
                        com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(imageFile.getAbsolutePath());
                        // Keeps the aspect ratio inside 40 by 40, so one side becomes 40 and the
                        // other is at most 40.
                        image.scaleToFit(40, 40);

                        int width = (int) image.getScaledWidth();
                        int height = (int) image.getScaledHeight();

                        // Calcula a posição X e Y para alinhar a imagem no centro do quadrado
                        float x = 20 + (40 - width) / 2;
                        float y = squareY + (40 - height) / 2;

                        image.setAbsolutePosition(x, y);

                        // Desenha a imagem no PDF
                        this.document.add(image);
                    } catch (Exception ignored) {
                        // Se ocorrer um erro, não faz nada e continua com o restante do código
                    }
                }
            }


            // Labels sit at x 70 in size 6, and values sit 30 points to the right in size 8. The
            // code line uses the current yPosition, and each later line takes its y from nextLine.
            int codeX = 70, codeY = yPosition;
            drawText(pdf, codeX, codeY, VMApp.getResourceString(R.string.codigo), 0, 6, fontRegular);
            drawText(pdf, codeX + 30, codeY, p.reference, 0, 8, fontRegular);

            int nameX = codeX, nameY = nextLine();
            drawText(pdf, nameX, nameY, VMApp.getResourceString(R.string.produto1), 0, 6, fontRegular);
            drawText(pdf, nameX + 30, nameY, p.description, 0, 8, fontRegular);

            // nextLine runs before the flag check, so a hidden price still takes up its line and
            // every row keeps the same height; the stock line works the same way.
            int priceX = codeX, priceY = nextLine();
            if (showPrice) {
                drawTextDefault(pdf, priceX, priceY, VMApp.getResourceString(R.string.preco), 0, 6);
                drawText(pdf, priceX + 30, priceY, AppUtils.formatCurrencyDecimals(p.salePrice, imageSize), 0, 8, fontRegular);
            }

            int stockX = codeX, stockY = nextLine();
            if (showStock) {
                drawTextDefault(pdf, stockX, stockY, VMApp.getResourceString(R.string.res_estoque), 0, 6);
                // The realStock value is formatted with the customer's rank as the second
                // argument.
                drawText(pdf, stockX + 30, stockY, AppUtils.formatNumber(p.realStock, this.customer.rank), 0, 8, fontRegular);
            }

            // Adiciona linhas extras para mais espaçamento entre os produtos
            nextLine();
            nextLine();
        } catch (Exception ex) {
            // Any other failure stops the row where it happened, and the report continues with the
            // caller's next call.
            ex.printStackTrace();
        }
    }

    public void drawFooter(com.lowagie.text.pdf.PdfContentByte pdf) {
        // Desenha o rodapé
        drawTextDefault(pdf, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, products.size(), products.size()), 0, 8);
        drawTextDefault(pdf, 10, nextLine(), VMApp.getAppName(),
                0, 8);
    }

    public final void drawCompanyInfo(com.lowagie.text.pdf.PdfContentByte pdf) {
        Customer customer;
        try {
            customer = this.customer;
            // Used as the x position of every company line: logoHeight + 20 when outlined,
            // otherwise 10.
            int firstPartialHeight = isOutlined() ? logoHeight + 20 : 10;

            /************************************************************************
             * Desenha o nome da organização
             ************************************************************************/
            String nome = customer.name.equals("") ? VMApp.getResourceString(R.string.nome_da_empresa_nao_definido) : customer.name;
            // An empty name falls back to a fixed resource text; the name is drawn bold at size
            // 12.
            drawText(pdf, firstPartialHeight, nextLine(), nome, 0, 12, fontBold);

            /************************************************************************
             * String com CNPJ/CPF e Inscrição Estadual
             ************************************************************************/
            String doc = "";
            // Each part is added only when it is non-empty, but the space is always added. For
            // example, docType "CNPJ", number "123" and no state registration give "CNPJ: 123 ".
            doc += customer.docType.equals("") ? "" : customer.docType + ": ";
            doc += customer.docNumber.equals("") ? "" : customer.docNumber;
            doc += " ";
            doc += customer.stateRegistration.equals("") ? "" : VMApp.getResourceString(R.string.ie1) + customer.stateRegistration;

            // Desenha o documento da organização (CNPJ/CPF e IE)
            drawTextDefault(pdf, firstPartialHeight, nextLine(), doc, 0, fontSize);

            /************************************************************************
             * Endereço da organização
             ************************************************************************/
            final String address = VMApp.getResourceString(R.string.endereco1) +
                    customer.address +
                    VMApp.getResourceString(R.string.nro) +
                    customer.addressNumber + " " +
                    String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), customer.district, customer.city, customer.stateCode);

            // The address line is always drawn, even when its fields are empty, because the labels
            // are concatenated unconditionally.
            drawTextDefault(pdf, firstPartialHeight, nextLine(), address, 0, fontSize);

            /************************************************************************
             * Telefones(Fixo/Celular) da organização
             ************************************************************************/
            String contatos = String.format(VMApp.getResourceString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email);
            // phone, phone2 and email are passed to the contact format in that order.
            drawTextDefault(pdf, firstPartialHeight, nextLine(), contatos, 0, fontSize);

            /************************************************************************
             * Título do relatório de tabela de produtos
             ************************************************************************/
            nextLine();
            // x 306 is half of 612, the same position ShipmentReport writes as 612 / 2 with the
            // same alignment argument 1. The blank line before it separates the title from the
            // company block.
            drawText(pdf, 306.0F, nextLine(), VMApp.getResourceString(R.string.relatorio_de_tabela_de_produtos),
                    1, 11, fontBold);
            // The two empty lines leave space between the title and the first product row.
            nextLine();
            nextLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
