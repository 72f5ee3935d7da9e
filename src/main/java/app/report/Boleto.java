/*
 * Plain holder for the fields printed on a bank payment slip: one numeric amount plus text fields
 * for codes, parties, dates and notes. A static factory fills it with a fixed sample to preview
 * the layout. Every text field starts as an empty string, so a slip filled field by field never
 * holds null text.
 */
package app.report;

public class Boleto {
    /**
     * The only numeric field; it stays 0.0 until set, and sample() gives it 100.23.
     */
    public double amount;
    public String code = "";
    public String currency = "";
    public String documentType = "";
    public String accepted = "";
    public String payerTaxId = "";
    public String reference = "";
    public String barcodeLine = "";
    public String barcode = "";
    public String paymentNote = "";
    public String payerName = "";
    public String bankAccount = "";
    public String dayMonth = "";
    public String issueDate = "";
    public String dueDate = "";
    public String processDate = "";
    /**
     * Five free-text note lines; sample() starts each one with its own number.
     */
    public String note1 = "";
    public String note2 = "";
    public String note3 = "";
    public String note4 = "";
    public String note5 = "";
    public String beneficiaryName = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String beneficiaryTaxId = "";
    public String extra = "";

    // Fixed sample values used to preview the layout
    public static Boleto sample() {
        // Every field is assigned below, so the preview exercises each printed position at once.
        final Boleto b = new Boleto();
        b.code = "001-X";
        b.currency = "R$";
        b.documentType = "DM";
        b.amount = 100.23d;
        b.reference = "001/01-02";
        b.dayMonth = "01";
        b.dueDate = "16/08/2020";
        b.issueDate = "16/08/2020";
        b.processDate = "16/08/2020";
        b.accepted = "Sim";
        b.barcodeLine = "00190.50095 40144.816069 06809.350314 3 37370000000100";
        b.barcode = "00193373700000001000500940144816060680935031";
        b.paymentNote = "PAGAVEL EM QUALQUER BANCO MESMO APÓS O VENCIMENTO";
        b.payerName = "FULANO DE TAL";
        b.bankAccount = "000-123456-00";
        b.dueDate = "16/08/1974";
        b.note1 = "1.JUROS DE 1% a.m. R$ 0,50 ao dia, Multa de R$ 5,23.";
        b.note2 = "2.PEDIDO REALIZADO DIA 21/12/2020";
        b.note3 = "3.";
        b.note4 = "4.";
        b.note5 = "5.OBRIGADO PELA COMPRA";
        b.beneficiaryName = "BELTRANA DE TAL";
        b.address = "Rua Exemplo Nro. 100. Cidade Exemplo - SC";
        b.payerTaxId = "123.456.789-00";
        b.city = "Cidade Exemplo";
        b.state = "SC";
        b.beneficiaryTaxId = "987.654.321-00";
        b.extra = "";
        return b;
    }
}
