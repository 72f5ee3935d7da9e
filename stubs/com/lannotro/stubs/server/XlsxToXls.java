// Stand-in for the vendor's spreadsheet conversion service (converter-xlsx.php): reads the first
// sheet of an .xlsx (a zip of XML parts) with the JDK and writes it again as an .xls with jxl.
package com.lannotro.stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public final class XlsxToXls {

    /** One cell read from the sheet: its text, and whether it holds a number. */
    public static final class Cell {
        public final int row;
        public final int col;
        public final String text;
        public final boolean numeric;

        Cell(int row, int col, String text, boolean numeric) {
            this.row = row;
            this.col = col;
            this.text = text;
            this.numeric = numeric;
        }
    }

    /** The first sheet of a workbook: its name and its cells. */
    public static final class Sheet {
        public String name = "Planilha1";
        public final List<Cell> cells = new ArrayList<>();
    }

    private XlsxToXls() {
    }

    /** Converts the bytes of an .xlsx into the bytes of an .xls holding its first sheet. */
    public static byte[] convert(byte[] xlsx) throws Exception {
        return writeXls(readFirstSheet(xlsx));
    }

    public static Sheet readFirstSheet(byte[] xlsx) throws Exception {
        Map<String, byte[]> parts = unzip(xlsx);
        if (!parts.containsKey("[Content_Types].xml")) {
            throw new IOException("O arquivo enviado não é uma planilha .xlsx válida.");
        }
        List<String> shared = new ArrayList<>();
        byte[] sst = parts.get("xl/sharedStrings.xml");
        if (sst != null) {
            NodeList items = parse(sst).getElementsByTagNameNS("*", "si");
            for (int i = 0; i < items.getLength(); i++) {
                shared.add(textOf((Element) items.item(i)));
            }
        }
        Sheet sheet = new Sheet();
        String sheetPath = "xl/worksheets/sheet1.xml";
        byte[] workbook = parts.get("xl/workbook.xml");
        if (workbook != null) {
            NodeList sheets = parse(workbook).getElementsByTagNameNS("*", "sheet");
            if (sheets.getLength() > 0) {
                String name = ((Element) sheets.item(0)).getAttribute("name");
                if (!name.isEmpty()) {
                    sheet.name = name;
                }
            }
        }
        byte[] data = parts.get(sheetPath);
        if (data == null) {
            // Some writers number their sheets differently; take the first worksheet part.
            for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                if (e.getKey().startsWith("xl/worksheets/") && e.getKey().endsWith(".xml")) {
                    data = e.getValue();
                    break;
                }
            }
        }
        if (data == null) {
            throw new IOException("A planilha não possui nenhuma folha de dados.");
        }
        NodeList rows = parse(data).getElementsByTagNameNS("*", "row");
        for (int r = 0; r < rows.getLength(); r++) {
            Element row = (Element) rows.item(r);
            int rowIndex = parseInt(row.getAttribute("r"), r + 1) - 1;
            NodeList cells = row.getElementsByTagNameNS("*", "c");
            int nextCol = 0;
            for (int c = 0; c < cells.getLength(); c++) {
                Element cell = (Element) cells.item(c);
                String ref = cell.getAttribute("r");
                int col = ref.isEmpty() ? nextCol : columnOf(ref);
                nextCol = col + 1;
                String type = cell.getAttribute("t");
                String value = childText(cell, "v");
                String text;
                boolean numeric = false;
                if ("s".equals(type)) {
                    int idx = parseInt(value, -1);
                    text = idx >= 0 && idx < shared.size() ? shared.get(idx) : "";
                } else if ("inlineStr".equals(type)) {
                    Node is = firstChild(cell, "is");
                    text = is == null ? "" : textOf((Element) is);
                } else if ("b".equals(type)) {
                    text = "1".equals(value) ? "VERDADEIRO" : "FALSO";
                } else if ("str".equals(type) || "e".equals(type)) {
                    text = value == null ? "" : value;
                } else {
                    text = value == null ? "" : value;
                    numeric = !text.isEmpty() && isNumber(text);
                }
                if (!text.isEmpty()) {
                    sheet.cells.add(new Cell(rowIndex, col, text, numeric));
                }
            }
        }
        return sheet;
    }

    public static byte[] writeXls(Sheet sheet) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WritableWorkbook wb = Workbook.createWorkbook(out);
        WritableSheet ws = wb.createSheet(sheet.name, 0);
        for (Cell cell : sheet.cells) {
            if (cell.numeric) {
                ws.addCell(new jxl.write.Number(cell.col, cell.row, Double.parseDouble(cell.text)));
            } else {
                ws.addCell(new Label(cell.col, cell.row, cell.text));
            }
        }
        wb.write();
        wb.close();
        return out.toByteArray();
    }

    static Map<String, byte[]> unzip(byte[] data) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                if (!e.isDirectory()) {
                    parts.put(e.getName(), readAll(zin));
                }
            }
        }
        return parts;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        return b.parse(new ByteArrayInputStream(xml));
    }

    /** Joins the text of every t element below e (rich text runs included, phonetic runs not). */
    static String textOf(Element e) {
        StringBuilder sb = new StringBuilder();
        NodeList ts = e.getElementsByTagNameNS("*", "t");
        for (int i = 0; i < ts.getLength(); i++) {
            Node parent = ts.item(i).getParentNode();
            if (parent != null && "rPh".equals(parent.getLocalName())) {
                continue;
            }
            sb.append(ts.item(i).getTextContent());
        }
        return sb.toString();
    }

    static Node firstChild(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (localName.equals(n.getLocalName())) {
                return n;
            }
        }
        return null;
    }

    static String childText(Element e, String localName) {
        Node n = firstChild(e, localName);
        return n == null ? null : n.getTextContent();
    }

    /** "A1" gives 0, "B7" gives 1, "AA3" gives 26. */
    static int columnOf(String ref) {
        int col = 0;
        for (int i = 0; i < ref.length(); i++) {
            char ch = Character.toUpperCase(ref.charAt(i));
            if (ch < 'A' || ch > 'Z') {
                break;
            }
            col = col * 26 + (ch - 'A' + 1);
        }
        return col - 1;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
