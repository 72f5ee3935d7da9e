// Stand-in for the boleto gateways the app issues bank slips through: PagSeguro
// (recurring-payment/boletos), Asaas (api/v3/customers, api/v3/payments) and Boleto Fácil
// (boletofacil/integration/api/v1/issue-charge). Served by StandInServer under /boletos/. It checks
// what it is sent, issues a boleto from it (code, barcode line, due date, amount), keeps it in the
// server's store (collection "boletos"; Asaas customers in "asaas_clientes") and serves its PDF.
package com.lannotro.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BoletoEndpoint {

    private final StandInServer server;

    BoletoEndpoint(StandInServer server) {
        this.server = server;
    }

    /** r.seg(0) is "boletos". */
    StandInServer.Res route(StandInServer.Req r) throws JSONException {
        String path = String.join("/", r.seg.subList(1, r.seg.size()));
        if (path.equals("recurring-payment/boletos")) {
            return pagSeguro(r);
        }
        if (path.equals("api/v3/customers")) {
            return asaasCustomers(r);
        }
        if (path.equals("api/v3/payments")) {
            return asaasPayment(r);
        }
        if (path.equals("boletofacil/integration/api/v1/issue-charge")) {
            return boletoFacil(r);
        }
        if ((r.seg(1).equals("pdf") || r.seg(1).equals("download_pdf")) && r.seg.size() == 3) {
            return pdf(r.seg(2));
        }
        return StandInServer.Res.json(404, StandInServer.fail("Recurso de boleto não encontrado."));
    }

    // ------------------------------------------------------------------ PagSeguro

    private StandInServer.Res pagSeguro(StandInServer.Req r) throws JSONException {
        if (r.q("email").isEmpty() || r.q("token").isEmpty()) {
            return StandInServer.Res.json(401, errors("code", "401", "message", "Não autorizado."));
        }
        JSONObject body = r.json();
        JSONObject customer = body.optJSONObject("customer");
        String problem = amountProblem(body.optString("amount"));
        if (customer == null || customer.optString("name").trim().isEmpty()) {
            problem = "Nome do pagador não informado.";
        } else if (!validDocument(customer.optJSONObject("document") == null ? "" : customer.optJSONObject("document").optString("value"))) {
            problem = "CPF/CNPJ do pagador inválido.";
        } else if (body.optString("firstDueDate").isEmpty()) {
            problem = "Data de vencimento não informada.";
        }
        if (problem != null) {
            return StandInServer.Res.json(400, errors("code", "400", "message", problem));
        }
        JSONObject boleto = issue("pagseguro", body.optString("description"), body.optString("amount"),
                customer.optString("name"), body.optString("firstDueDate"));
        JSONObject item = new JSONObject()
                .put("code", boleto.getString("codigo"))
                .put("dueDate", boleto.getString("vencimento"))
                .put("paymentLink", server.baseUrl() + "boletos/print/" + boleto.getString("codigo"))
                .put("barcode", boleto.getString("linha_digitavel"));
        return StandInServer.Res.json(new JSONObject().put("boletos", new JSONArray().put(item)));
    }

    // ------------------------------------------------------------------ Asaas

    private StandInServer.Res asaasCustomers(StandInServer.Req r) throws JSONException {
        // No access_token header is checked for Asaas customers or payments here, though the Asaas
        // API rejects requests without one.
        if (r.method.equals("GET")) {
            JSONArray data = new JSONArray();
            for (JSONObject c : server.records("asaas_clientes")) {
                // With no cpfCnpj filter only customers stored without a cpfCnpj match, while
                // Asaas lists every customer; Asaas also adds paging fields that this reply lacks.
                if (c.optString("cpfCnpj").equals(r.q("cpfCnpj"))) {
                    data.put(new JSONObject().put("id", c.optString("sidasaas_cliente")).put("name", c.optString("name")));
                }
            }
            return StandInServer.Res.json(new JSONObject().put("object", "list").put("totalCount", data.length()).put("data", data));
        }
        JSONObject body = r.json();
        if (body.optString("name").trim().isEmpty() || !validDocument(body.optString("cpfCnpj"))) {
            return StandInServer.Res.json(400, errors("code", "invalid_customer", "description", "Nome ou CPF/CNPJ do cliente inválido."));
        }
        JSONObject saved = server.seed("asaas_clientes", body);
        return StandInServer.Res.json(new JSONObject().put("object", "customer")
                .put("id", saved.getString("sidasaas_cliente")).put("name", body.optString("name")));
    }

    private StandInServer.Res asaasPayment(StandInServer.Req r) throws JSONException {
        JSONObject body = r.json();
        boolean known = false;
        for (JSONObject c : server.records("asaas_clientes")) {
            known |= c.optString("sidasaas_cliente").equals(body.optString("customer"));
        }
        // dueDate is not checked here, though Asaas requires it for a payment.
        String problem = amountProblem(body.optString("value"));
        if (!known) {
            problem = "Cliente não encontrado.";
        } else if (!"BOLETO".equals(body.optString("billingType"))) {
            problem = "Forma de pagamento inválida.";
        }
        if (problem != null) {
            return StandInServer.Res.json(400, errors("code", "invalid_payment", "description", problem));
        }
        JSONObject boleto = issue("asaas", body.optString("description"), body.optString("value"),
                body.optString("customer"), body.optString("dueDate"));
        // nossoNumero carries the typeable line here; Asaas gives the bank's own number there and
        // the line through a separate identificationField request.
        return StandInServer.Res.json(new JSONObject().put("object", "payment")
                .put("id", boleto.getString("codigo"))
                .put("status", "PENDING")
                .put("value", boleto.getDouble("valor"))
                .put("dueDate", boleto.getString("vencimento"))
                .put("bankSlipUrl", server.baseUrl() + "boletos/pdf/" + boleto.getString("codigo"))
                .put("nossoNumero", boleto.getString("linha_digitavel")));
    }

    // ------------------------------------------------------------------ Boleto Fácil

    private StandInServer.Res boletoFacil(StandInServer.Req r) throws JSONException {
        String problem = amountProblem(r.q("amount"));
        if (r.q("token").isEmpty()) {
            problem = "Token inválido.";
        } else if (r.q("payerName").trim().isEmpty()) {
            problem = "Nome do pagador não informado.";
        } else if (!validDocument(r.q("payerCpfCnpj"))) {
            problem = "CPF/CNPJ do pagador inválido.";
        } else if (r.q("dueDate").isEmpty()) {
            problem = "Data de vencimento não informada.";
        }
        if (problem != null) {
            return StandInServer.Res.json(new JSONObject().put("success", false).put("errorMessage", problem));
        }
        JSONObject boleto = issue("boletofacil", r.q("description"), r.q("amount"), r.q("payerName"), r.q("dueDate"));
        JSONObject charge = new JSONObject()
                .put("code", boleto.getString("codigo"))
                .put("dueDate", boleto.getString("vencimento"))
                .put("link", server.baseUrl() + "boletos/pdf/" + boleto.getString("codigo"))
                .put("payNumber", boleto.getString("linha_digitavel"));
        return StandInServer.Res.json(new JSONObject().put("success", true)
                .put("data", new JSONObject().put("charges", new JSONArray().put(charge))));
    }

    // ------------------------------------------------------------------ issue and PDF

    /** Keeps a new boleto in the store and returns it. */
    private JSONObject issue(String gateway, String description, String amount, String payer, String dueDate) throws JSONException {
        double value = Double.parseDouble(amount.replace(',', '.'));
        JSONObject boleto = server.seed("boletos", new JSONObject()
                .put("gateway", gateway)
                .put("descricao", description)
                .put("valor", value)
                .put("pagador", payer)
                .put("vencimento", dueDate));
        // The last 14 digits of the line built next hold the amount alone, where a real bank slip
        // line ends with a 4-digit due-date factor and a 10-digit amount.
        String code = String.valueOf(boleto.getLong("idboleto"));
        // The typeable line ends with the amount in cents, as a bank slip's does.
        String line = String.format(Locale.ROOT, "00190.00009 0%010d 00000.000000 1 %014d", boleto.getLong("idboleto"),
                Math.round(value * 100));
        synchronized (boleto) {
            boleto.put("codigo", code);
            boleto.put("linha_digitavel", line);
        }
        return boleto;
    }

    private StandInServer.Res pdf(String code) throws JSONException {
        for (JSONObject b : server.records("boletos")) {
            if (b.optString("codigo").equals(code)) {
                return new StandInServer.Res(200, "application/pdf", pdfBytes(
                        "Boleto " + code,
                        "Pagador: " + b.optString("pagador"),
                        String.format(Locale.ROOT, "Valor: %.2f  Vencimento: %s", b.getDouble("valor"), b.optString("vencimento")),
                        b.optString("linha_digitavel")));
            }
        }
        return StandInServer.Res.json(404, StandInServer.fail("Boleto " + code + " não encontrado."));
    }

    /** A one-page PDF with the given lines, written by hand (Helvetica, WinAnsi text). */
    static byte[] pdfBytes(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines) {
            text.append('(').append(l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ checks

    /** Null when the amount is a number of at least 2.50, else the reason. */
    private static String amountProblem(String amount) {
        try {
            double v = Double.parseDouble(amount.replace(',', '.'));
            return v >= 2.5 ? null : "Valor do boleto abaixo do mínimo.";
        } catch (NumberFormatException e) {
            return "Valor do boleto inválido.";
        }
    }

    /** A CPF (11 digits) or CNPJ (14 digits). */
    private static boolean validDocument(String doc) {
        // Only the digit count is checked here; the gateways also reject CPFs and CNPJs whose
        // check digits are wrong.
        String digits = doc == null ? "" : doc.replaceAll("\\D", "");
        return digits.length() == 11 || digits.length() == 14;
    }

    private static JSONObject errors(String k1, String v1, String k2, String v2) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put(k1, v1).put(k2, v2)));
    }
}
