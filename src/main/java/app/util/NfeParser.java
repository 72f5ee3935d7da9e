/*
 * Reads an electronic invoice XML file into a DOM and fills one Invoice object. It takes the
 * access key from the infNFe Id, then series, number and issue date, the issuer's tax id and name,
 * one item per product block, totals, and one open payment line per billing block. loadFile does
 * all the work and must run before invoice is read. It only appends to the invoice's lists, so
 * calling it twice on one parser adds the items again. Dates that cannot be parsed become the
 * current time instead of failing.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Invoice;
import app.sales.db.OrderItem2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Leitor de arquivos XML da NFe.
 */
public class NfeParser {

    public Invoice invoice = new Invoice();
    public Document doc;

    public final Date parseDate(String s) {
        try {
            String format = VMApp.getResourceString(R.string.dd_mm_yyyy);
            // Only the first 10 characters are parsed, enough for a date with no time. The pattern
            // comes from resources. Any exception yields the current moment.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(AppUtils.truncate(s, 10));
        } catch (Exception e) {
            return new Date();
        }
    }

    public final Date parseDateTime(String s) {
        try {
            // Remove GMT information
            s = s.substring(0, s.lastIndexOf("-"));
            // Because the text is cut at its last '-', only date and time to the second remain,
            // and they are read in the device's default time zone. Text with no '-' makes
            // lastIndexOf return -1 and substring throw, so empty input also gives the current
            // time.
            String format = "yyyy-MM-dd'T'HH:mm:ss";
            return new SimpleDateFormat(format, Locale.getDefault()).parse(s);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Finds the first element with this name anywhere under root in document order and returns its
     * first direct text child. A missing tag, or one with no text child, gives an empty string.
     */
    public final String getTagText(Element root, String tagName) {
        Node node = root.getElementsByTagName(tagName).item(0);
        if (node != null) {
            if (node.hasChildNodes()) {
                node = node.getFirstChild();
                while (node != null) {
                    if (node.getNodeType() == Node.TEXT_NODE)
                        return node.getNodeValue();
                    else
                        node = node.getNextSibling();
                }
            }
        }
        return "";
    }

    /**
     * Parse failures are logged and rethrown unchecked: malformed XML as IllegalArgumentException,
     * everything else as IllegalStateException. Only a missing file surfaces as the declared
     * FileNotFoundException, raised before parsing starts.
     */
    public void loadFile(String fileName) throws FileNotFoundException {
        FileInputStream fin = new FileInputStream(fileName);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(fin);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            throw new IllegalStateException(e);
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            throw new IllegalStateException(e);
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            throw new IllegalStateException(e);
        }

        NodeList nodes = doc.getElementsByTagName("infNFe");
        // An infNFe element must exist; otherwise item(0) is null and getAttribute throws.
        Element infNFe = (Element) nodes.item(0);
        String id = infNFe.getAttribute("Id");
        infNFe.getAttribute("versao");
        // Drops the first three characters of Id and keeps the rest as the access key.
        invoice.accessKey = id.substring(3);
    
        nodes = doc.getElementsByTagName("ide");
        // Each ide block overwrites the same invoice fields, so if there are several, the last one
        // wins.
        for (int i = 0; i < nodes.getLength(); i++) {
            Element ide = (Element) nodes.item(i);
            invoice.series = getTagText(ide, "serie");
            invoice.number = getTagText(ide, "nNF");
            String sIssueDate = getTagText(ide, "dhEmi"); // Issue date, time, and UTC timezone
            String sExitDate = getTagText(ide, "dhSaiEnt"); // Exit date, time, and UTC timezone
            // A 10-character value is taken as a plain date. Anything else, including an empty
            // string, goes through parseDateTime.
            if (sIssueDate.length() == 10) { // Data apenas
                invoice.issueDate = parseDate(sIssueDate);
                if (!TextUtils.isEmpty(sExitDate))
                    parseDate(sExitDate);
            } else {
                invoice.issueDate = parseDateTime(sIssueDate);
                if (!TextUtils.isEmpty(sExitDate))
                    parseDateTime(sExitDate);
            }
        }

        nodes = doc.getElementsByTagName("emit");
        // As with ide, the tax id and name of the last emit block are kept.
        for (int i = 0; i < nodes.getLength(); i++) {
            Element emit = (Element) nodes.item(i);
            invoice.taxId = getTagText(emit, "CNPJ");
            invoice.companyName = getTagText(emit, "xNome");
        }

        nodes = doc.getElementsByTagName("enderEmit");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element enderEmit = (Element) nodes.item(i);
            getTagText(enderEmit, "xLgr");
            getTagText(enderEmit, "nro");
            getTagText(enderEmit, "xCpl");
            getTagText(enderEmit, "xBairro");
            getTagText(enderEmit, "xMun");
            getTagText(enderEmit, "UF");
            getTagText(enderEmit, "CEP");
            getTagText(enderEmit, "fone");
        }

        nodes = doc.getElementsByTagName("prod");
        // Each prod block becomes a new item appended to the invoice in document order.
        for (int i = 0; i < nodes.getLength(); i++) {
            Element prod = (Element) nodes.item(i);
            String sCode = getTagText(prod, "cProd");
            String sName = getTagText(prod, "xProd");
            String sVrProd = getTagText(prod, "vProd");
            String sQty = getTagText(prod, "qCom");
            String sVrUnit = getTagText(prod, "vUnCom");
            String sDiscount = getTagText(prod, "vDesc");
            OrderItem2 item = new OrderItem2();
            item.productCode = sCode;
            item.productName = sName;
            item.unitPrice = AppUtils.parseDoubleOrNull(sVrUnit);
            item.quantity = AppUtils.parseDoubleOrNull(sQty);
            item.grossValue = AppUtils.parseDoubleOrNull(sVrProd); // Valor Bruto
            item.discountValue = AppUtils.parseDoubleOrNull(sDiscount); // Valor do Desconto
            item.netValue = DecimalMath.subtract(item.grossValue, item.discountValue); // Valor Líquido (Fiscal)
            // The percentage is discount times 100 over gross, rounded to two places: a discount
            // of 15 on a gross of 200 gives 7.5. A positive discount on a zero gross is set to
            // 100, which avoids dividing by zero. Without a discount, the percentage keeps the
            // item's default.
            if (item.discountValue > 0) {
                if (item.grossValue == 0) item.discountPercent = 100;
                else
                    item.discountPercent = AppUtils.round((item.discountValue * 100) / item.grossValue, 2);
            }
            invoice.items.add(item);
        }

        // Bloco total
        Element total = (Element) doc.getElementsByTagName("ICMSTot").item(0);
        // The root here is the ICMSTot element, so the first vProd found is the one inside the
        // totals block and not an item's. Its vProd becomes totalValue and its vNF becomes
        // netValue.
        String sTotalProd = getTagText(total, "vProd");
        String sTotalNF = getTagText(total, "vNF");
        invoice.totalValue = AppUtils.parseDoubleOrNull(sTotalProd);
        invoice.netValue = AppUtils.parseDoubleOrNull(sTotalNF);

        // Bloco cobrança/parcelas
        nodes = doc.getElementsByTagName("fat");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element titulo = (Element) nodes.item(i);
            String sNumber = getTagText(titulo, "nFat");
            String sValue = getTagText(titulo, "vLiq");
            BillTitle invoiceInstallment = new BillTitle();
            invoiceInstallment.number = sNumber;
            // Each fat block yields one title whose total and remaining balance both start at
            // vLiq, with type P and status AB.
            invoiceInstallment.totalValue = invoiceInstallment.balance = AppUtils.parseDoubleOrNull(sValue);
            invoiceInstallment.type = "P";
            invoiceInstallment.status = "AB";
            invoice.paymentLines.add(invoiceInstallment);
        }

    }

}
