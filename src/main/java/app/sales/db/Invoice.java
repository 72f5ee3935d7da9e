/*
 * Holder for one NF-e. Its strings and lists start empty and issueDate starts at construction
 * time, so any field that is never assigned keeps those defaults.
 */
package app.sales.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Nota fiscal eletrônica (NF-e) lida de um XML para a entrada de mercadorias: cabeçalho, emitente,
 * itens, totais e duplicatas. (Invoice2 é o extrato OFX.)
 */
public class Invoice {
    /** Chave de acesso (44 dígitos, sem o prefixo "NFe"). */
    public String accessKey = "";
    public String series = "";
    public String number = "";
    /** dhEmi/dEmi */
    public Date issueDate = new Date();
    /** CNPJ do emitente. */
    public String taxId = "";
    /** Razão social do emitente (xNome). */
    public String companyName = "";
    /** Empresa local com o CNPJ do emitente; 0 quando não há. */
    public long companyId;
    /**
     * One OrderItem2 per product line of the invoice.
     */
    public List<OrderItem2> items = new ArrayList<>();
    /** vProd */
    public double totalValue;
    /** vNF */
    public double netValue;
    /** Duplicatas (cobr/dup). */
    public List<BillTitle> paymentLines = new ArrayList<>();
    /** Observação, situação e condição de pagamento levadas ao documento de entrada. */
    public String note = "";
    public String status = "";
    public String paymentTerm = "";
}
