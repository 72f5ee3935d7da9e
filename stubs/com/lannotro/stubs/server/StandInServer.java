// Stand-in for the vendor's web API (reached through app.sms.ApiClient) and for the mail API
// (app.mail.MailSender). It listens on 127.0.0.1 only, keeps everything it is sent in memory,
// keyed by collection, and answers from that store; it also answers the currency rates of the
// dashboard panels under /cotacoes/ (RatesEndpoint) and the boleto gateways under /boletos/
// (BoletoEndpoint). Login, licence validation, sign-up and
// licence recovery are always refused. Uses only the JDK, org.json and jxl.
package com.lannotro.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    public static final int DEFAULT_PORT = 8765;

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /**
     * Old ("versão online") collections: the key of the single object in a reply, its sid field
     * and its numeric id field.
     */
    static final Map<String, String[]> ENTITIES = new HashMap<>();

    static {
        ENTITIES.put("produtos", new String[]{"produto", "sidmaterial", "idmaterial"});
        ENTITIES.put("movestoque", new String[]{"movestoque", "sidmovest", "idmovest"});
        ENTITIES.put("imagens", new String[]{"imagem", "sidimg", "idimg"});
        ENTITIES.put("tabprecos_itens", new String[]{"tabprecoitem", "sidtabprecoitem", "idtabprecoitem"});
        ENTITIES.put("tabprecos", new String[]{"tabpreco", "sidtabpreco", "idtabpreco"});
        ENTITIES.put("marcas", new String[]{"marca", "sidmarca", "idmarca"});
        ENTITIES.put("empresas", new String[]{"empresa", "sidempresa", "idempresa"});
        ENTITIES.put("formascobranca", new String[]{"formacobranca", "sidcobranca", "idcobranca"});
        ENTITIES.put("formacobrancas", new String[]{"formacobranca", "sidcobranca", "idcobranca"});
        ENTITIES.put("condpagtos", new String[]{"condpagto", "sidcondpagto", "idcondpagto"});
        ENTITIES.put("pedidos", new String[]{"pedido", "sidpedido", "idpedido"});
        ENTITIES.put("prodrevs", new String[]{"prodrev", "sidprodrev", "idprodrev"});
        ENTITIES.put("vendedores", new String[]{"vendedor", "sidusuario", "id"});
        ENTITIES.put("uploadzip", new String[]{"arquivo", "sidarquivo", "idarquivo"});
        ENTITIES.put("produtos_imagens", new String[]{"imagem", "sidimg", "idimg"});
        ENTITIES.put("acessositens", new String[]{"acessoitem", "sidacessoitem", "idacessoitem"});
        ENTITIES.put("params", new String[]{"param", "sidpar", "idpar"});
        ENTITIES.put("ats", new String[]{"at", "sidat", "idat"});
        ENTITIES.put("notificacoes", new String[]{"notificacao", "sidnotif", "idnotif"});
        ENTITIES.put("licencas", new String[]{"lic", "uid", "idlicenca"});
        ENTITIES.put("usuarios", new String[]{"usuario", "sidusuario", "idusuario"});
    }

    /** Web-panel job types (lower case, as the client sends them) and the collection each writes. */
    static final Map<String, String> JOBS = new HashMap<>();

    static {
        JOBS.put("cad_empresa", "empresas");
        JOBS.put("cad_produto", "produtos");
        JOBS.put("cad_pedido", "pedidos");
        JOBS.put("canc_pedido", "pedidos");
        JOBS.put("del_pedido", "pedidos");
        JOBS.put("cad_vendedor", "vendedores");
        JOBS.put("cad_vend", "vendedores");
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, List<JSONObject>> store = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final RatesEndpoint rates = new RatesEndpoint();
    private final BoletoEndpoint boletos = new BoletoEndpoint(this);

    public StandInServer(int port) {
        this.requestedPort = port;
        pages.put("webapp/faq/app-faq.html", page("Perguntas frequentes",
                "<p>Esta é a página de ajuda servida pelo servidor local de testes.</p>"
                        + "<p>Dúvidas sobre pedidos, clientes, produtos e sincronização podem ser enviadas pelo suporte do aplicativo.</p>"));
        pages.put("webapp/faq/private-policy.html", page("Política de privacidade",
                "<p>Os dados cadastrados ficam no aparelho. Este servidor local guarda em memória apenas o que lhe é enviado, até ser encerrado.</p>"));
        pages.put("webapp/faq/impressoras-bluetooth.html", page("Impressoras Bluetooth",
                "<p>Pareie a impressora nas configurações de Bluetooth do aparelho e escolha-a em Configurações &gt; Bluetooth.</p>"));
        pages.put("login/login.php", page("Versão online",
                "<p>O acesso ao painel online não está disponível neste servidor local.</p>"));
        pages.put("home/vmpix.php", page("Pagamento por PIX",
                "<p>O pagamento por PIX não está disponível neste servidor local. Nenhuma compra é registrada.</p>"));
    }

    // ------------------------------------------------------------------ life cycle

    public synchronized StandInServer start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port actually bound (useful when started on port 0). */
    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** Base address to give the client, e.g. as System property "vendas.api.base". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0].trim());
        }
        StandInServer s = new StandInServer(port).start();
        System.out.println("Servidor substituto ouvindo em " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ store access for tests

    /** Adds a record to a collection, filling _rev, cod_sinc and sid/id fields it lacks. */
    public JSONObject seed(String collection, JSONObject record) {
        try {
            return insert(collection, new JSONObject(record.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of the records of a collection, in the order they were stored. */
    public List<JSONObject> records(String collection) {
        synchronized (store) {
            List<JSONObject> list = store.get(collection);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** Replaces (or adds) a page served under the given path, e.g. "webapp/faq/app-faq.html". */
    public void putPage(String path, String html) {
        synchronized (pages) {
            pages.put(trimSlashes(path), html);
        }
    }

    /** Stores a currency rate answered by /cotacoes/live: units of code per US dollar. */
    public void putRate(String code, double perUsd) {
        rates.putRate(code, perUsd);
    }

    /** Stores the bid answered by /cotacoes/products/&lt;product&gt;/ticker, e.g. "BTC-USD". */
    public void putTicker(String product, double bid) {
        rates.putTicker(product, bid);
    }

    /**
     * Stores a text shown on the quote pages: /cotacoes/ar reads precioCompraBna, precioVentaBna,
     * precioCompraBlue, precioVentaBlue; /cotacoes/br reads dolarComercial(Var), euro(Var), pesoAr,
     * pesosArVar, salarioMin(Data), tr(Data), cdi(Data), selic.
     */
    public void putQuote(String name, String text) {
        rates.putQuote(name, text);
    }

    public void clear() {
        rates.clear();
        synchronized (store) {
            store.clear();
        }
        synchronized (files) {
            files.clear();
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** One request, already read. */
    static final class Req {
        String method;
        List<String> seg;
        Map<String, String> query;
        byte[] body;
        String contentType;

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : "";
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() {
            String t = text().trim();
            if (t.isEmpty()) {
                return new JSONObject();
            }
            try {
                return new JSONObject(t);
            } catch (JSONException e) {
                return formOrEmpty(t);
            }
        }

        private JSONObject formOrEmpty(String t) {
            JSONObject o = new JSONObject();
            if (t.contains("=")) {
                for (Map.Entry<String, String> e : parseQuery(t).entrySet()) {
                    put(o, e.getKey(), e.getValue());
                }
            }
            return o;
        }
    }

    /** An answer: status, content type and bytes. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(Object json) {
            return json(200, json);
        }

        static Res json(int status, Object json) {
            return new Res(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String html) {
            return new Res(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            // The path is decoded before it is split, so a segment sent with encoded slashes
            // (Uri.Builder.appendPath("pedidos/1/buscar")) reads like the plain path.
            String path = ex.getRequestURI().getPath();
            req.seg = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    req.seg.add(s);
                }
            }
            String rawQuery = ex.getRequestURI().getRawQuery();
            req.query = rawQuery == null ? new HashMap<>() : parseQuery(rawQuery);
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = ex.getRequestBody()) {
                req.body = XlsxToXls.readAll(in);
            }
            res = route(req);
        } catch (Exception e) {
            res = Res.json(500, fail("Erro interno no servidor local: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    Res route(Req r) throws Exception {
        String s0 = r.seg(0);
        String path = String.join("/", r.seg);
        synchronized (pages) {
            if (pages.containsKey(path)) {
                return Res.html(pageFor(path, r));
            }
        }
        switch (s0) {
            case "":
                return Res.html(page("Servidor local", "<p>Servidor substituto do aplicativo em funcionamento.</p>"));
            case "_seed":
                return seedEndpoint(r);
            case "_store":
                return storeEndpoint(r);
            case "global-update-changelog.json":
                return changelog();
            case "consultacnpj":
                return cnpj(r);
            case "ws":
                return cep(r);
            case "conversao":
                return conversion(r);
            case "cotacoes":
                return rates.route(r);
            case "boletos":
                return boletos.route(r);
            case "youtube":
                return YoutubeEndpoint.route(this, r);
            case "api":
                if (path.startsWith("api/1.0/messages/send")) {
                    return mailSend(r);
                }
                break;
            case "catalogos":
                return catalogs(r);
            case "notificacoes":
                return notifications(r);
            case "usuarios":
                return users(r);
            case "licencas":
                return licences(r);
            case "logins":
            case "logins_cria_ag":
            case "logins_cria_at":
            case "ags":
                return refusedLogin();
            case "jobs":
                return Res.json(ok().put("results", new JSONArray(records("jobs"))).put("jobs", new JSONArray(records("jobs"))));
            case "pedidos_itens":
                return orderItems(r);
            case "midia":
                return media(r);
            case "imagens":
            case "uploadzip":
                return upload(r, s0);
            default:
                break;
        }
        if (s0.equals("pedidos") && r.seg.size() >= 3 && r.seg(2).equals("buscar")) {
            return orderSearch(r);
        }
        if (JOBS.containsKey(s0)) {
            return job(r, s0);
        }
        if (s0.endsWith("_revs")) {
            return oldRevs(r, s0.substring(0, s0.length() - "_revs".length()));
        }
        if (s0.endsWith("_inativar")) {
            return deactivate(r, s0.substring(0, s0.length() - "_inativar".length()));
        }
        if (r.seg.size() >= 2 && r.seg(1).equals("revs")) {
            return newRevs(r, s0);
        }
        return collection(r, s0);
    }

    // ------------------------------------------------------------------ seeding and inspection

    private Res seedEndpoint(Req r) throws JSONException {
        String coll = r.seg(1);
        if (coll.isEmpty()) {
            return Res.json(400, fail("Informe a coleção: /_seed/<coleção>."));
        }
        if (coll.equals("page")) {
            putPage(String.join("/", r.seg.subList(2, r.seg.size())), r.text());
            return Res.json(ok());
        }
        String t = r.text().trim();
        JSONArray added = new JSONArray();
        if (t.startsWith("[")) {
            JSONArray arr = new JSONArray(t);
            for (int i = 0; i < arr.length(); i++) {
                added.put(insert(coll, arr.getJSONObject(i)));
            }
        } else {
            added.put(insert(coll, r.json()));
        }
        return Res.json(ok().put("object", added));
    }

    private Res storeEndpoint(Req r) throws JSONException {
        String coll = r.seg(1);
        if (r.method.equals("DELETE")) {
            if (coll.isEmpty()) {
                clear();
            } else {
                synchronized (store) {
                    store.remove(coll);
                }
            }
            return Res.json(ok());
        }
        if (coll.isEmpty()) {
            JSONObject names = new JSONObject();
            synchronized (store) {
                for (Map.Entry<String, List<JSONObject>> e : store.entrySet()) {
                    names.put(e.getKey(), e.getValue().size());
                }
            }
            return Res.json(ok().put("object", names));
        }
        return Res.json(ok().put("object", new JSONArray(records(coll))));
    }

    // ------------------------------------------------------------------ refusals

    /** Login / licence / sign-up answers: always a refusal, in every reply shape the client reads. */
    static JSONObject refusal(String message) {
        JSONObject o = fail(message);
        put(o, "status", "error");
        put(o, "result", "error");
        return o;
    }

    private Res refusedLogin() {
        return Res.json(refusal("Acesso negado: o servidor local não valida logins nem licenças."));
    }

    private Res users(Req r) throws JSONException {
        String s1 = r.seg(1);
        String s2 = r.seg(2);
        if (s1.equals("revs")) {
            return newRevs(r, "usuarios");
        }
        if (s1.equals("recuperar_licencas_por_email")) {
            return Res.json(refusal("Nenhuma licença encontrada para este e-mail no servidor local."));
        }
        if (s1.equals("validar") || s1.equals("login")) {
            return Res.json(refusal("Licença não reconhecida pelo servidor local."));
        }
        if (s1.equals("registrar")) {
            return Res.json(refusal("O cadastro de novas contas não está disponível no servidor local."));
        }
        if (s1.isEmpty()) {
            if (r.method.equals("POST")) {
                // Creating a seller licence is a licence grant: refused.
                return Res.json(refusal("A criação de licenças não está disponível no servidor local."));
            }
            return Res.json(ok().put("usuarios", new JSONArray(records("usuarios"))));
        }
        if (s2.equals("licenca")) {
            return Res.json(refusal("Licença não reconhecida pelo servidor local."));
        }
        if (s2.equals("licencas")) {
            JSONArray list = new JSONArray();
            for (JSONObject lic : records("licencas")) {
                String owner = lic.optString("uid_gerente", lic.optString("owner", ""));
                if (owner.isEmpty() || owner.equals(s1)) {
                    list.put(lic);
                }
            }
            return Res.json(ok().put("licencas", list));
        }
        if (s2.equals("revs")) {
            return newRevs(r, "usuarios");
        }
        if (r.method.equals("DELETE")) {
            int removed = removeWhere("licencas", "uid", s1) + removeWhere("usuarios", "uid", s1);
            if (removed == 0) {
                return Res.json(fail("Vendedor não encontrado."));
            }
            return Res.json(ok());
        }
        JSONObject user = find("usuarios", s1, "uid", "id", "idusuario");
        if (user == null) {
            return Res.json(fail("Usuário não encontrado."));
        }
        return Res.json(ok().put("usuario", user).put("object", user));
    }

    private Res licences(Req r) {
        return Res.json(refusal("Código de licença não reconhecido pelo servidor local."));
    }

    // ------------------------------------------------------------------ lookups

    private Res cnpj(Req r) throws JSONException {
        String digits = r.seg(1).replaceAll("[^0-9]", "");
        for (JSONObject c : records("cnpj")) {
            if (c.optString("cnpj").replaceAll("[^0-9]", "").equals(digits) && !digits.isEmpty()) {
                JSONObject out = new JSONObject(c.toString());
                if (!out.has("status")) {
                    out.put("status", "OK");
                }
                if (!out.has("message")) {
                    out.put("message", "");
                }
                return Res.json(out);
            }
        }
        return Res.json(new JSONObject().put("status", "ERROR").put("message", "CNPJ não encontrado."));
    }

    private Res cep(Req r) throws JSONException {
        String digits = r.seg(1).replaceAll("[^0-9]", "");
        for (JSONObject c : records("cep")) {
            if (c.optString("cep").replaceAll("[^0-9]", "").equals(digits) && !digits.isEmpty()) {
                return Res.json(c);
            }
        }
        return Res.json(new JSONObject().put("erro", true));
    }

    private Res changelog() throws JSONException {
        List<JSONObject> list = records("changelog");
        if (!list.isEmpty()) {
            return Res.json(list.get(list.size() - 1));
        }
        return Res.json(new JSONObject().put("latestVersion", "0.0").put("latestVersionCode", 0)
                .put("url", "http://127.0.0.1:" + port() + "/").put("releaseNotes", new JSONArray()));
    }

    // ------------------------------------------------------------------ spreadsheet conversion

    private Res conversion(Req r) throws Exception {
        String s1 = r.seg(1);
        if (s1.equals("converter-xlsx.php")) {
            byte[] data = r.body;
            String name = r.q("qqfile");
            if (r.contentType != null && r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                Multipart mp = Multipart.parse(r.contentType, r.body);
                if (mp.fileData != null) {
                    data = mp.fileData;
                    if (name.isEmpty()) {
                        name = mp.fileName;
                    }
                }
            }
            if (data == null || data.length == 0) {
                return Res.json(new JSONObject().put("ok", false).put("msg", "Nenhum arquivo recebido."));
            }
            byte[] xls;
            try {
                xls = XlsxToXls.convert(data);
            } catch (Exception e) {
                return Res.json(new JSONObject().put("ok", false)
                        .put("msg", "Não foi possível converter a planilha: " + e.getMessage()));
            }
            String base = name.isEmpty() ? "planilha" : name.replaceAll("(?i)\\.xlsx$", "");
            base = base.replaceAll("[^A-Za-z0-9._-]", "_");
            String id = String.valueOf(ids.incrementAndGet());
            String rel = "convertidos/" + id + "/" + base + ".xls";
            synchronized (files) {
                files.put("conversao/" + rel, xls);
            }
            insert("conversoes", new JSONObject().put("arquivo", name).put("url", rel).put("bytes", xls.length));
            return Res.json(new JSONObject().put("ok", true).put("success", true).put("msg", "")
                    .put("url", rel));
        }
        byte[] xls;
        synchronized (files) {
            xls = files.get(String.join("/", r.seg));
        }
        if (xls == null) {
            return Res.json(404, fail("Arquivo convertido não encontrado."));
        }
        return new Res(200, "application/vnd.ms-excel", xls);
    }

    // ------------------------------------------------------------------ mail

    private Res mailSend(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject message = body.optJSONObject("message");
        if (message == null) {
            return Res.json(500, new JSONObject().put("status", "error").put("code", -2)
                    .put("name", "ValidationError").put("message", "Mensagem ausente."));
        }
        JSONArray to = message.optJSONArray("to");
        JSONArray answer = new JSONArray();
        boolean hasAttachments = message.optJSONArray("attachments") != null
                && message.optJSONArray("attachments").length() > 0;
        String from = message.optString("from_email", "");
        for (int i = 0; to != null && i < to.length(); i++) {
            JSONObject rcpt = to.optJSONObject(i);
            String email = rcpt == null ? "" : rcpt.optString("email", "").trim();
            JSONObject item = new JSONObject().put("email", email).put("_id", "msg" + ids.incrementAndGet());
            if (!EMAIL.matcher(email).matches()) {
                item.put("status", "error").put("reject_reason", "e-mail de destino inválido");
            } else if (!from.isEmpty() && !EMAIL.matcher(from).matches()) {
                item.put("status", "error").put("reject_reason", "e-mail do remetente inválido");
            } else {
                item.put("status", hasAttachments ? "queued" : "sent").put("reject_reason", JSONObject.NULL);
            }
            answer.put(item);
        }
        if (answer.length() == 0) {
            answer.put(new JSONObject().put("email", "").put("status", "error")
                    .put("reject_reason", "nenhum destinatário informado"));
        }
        JSONObject stored = new JSONObject(message.toString());
        stored.put("result", answer);
        insert("mail", stored);
        return Res.json(answer);
    }

    // ------------------------------------------------------------------ catalogue publishing

    private Res catalogs(Req r) throws Exception {
        String action = r.seg(1);
        String idag = r.q("idag");
        switch (action) {
            case "catalogo-precheck": {
                JSONObject agent = null;
                for (JSONObject a : records("catalogo_agentes")) {
                    if (a.optString("token").equals(r.q("token"))) {
                        agent = a;
                    }
                }
                if (agent == null) {
                    return Res.json(fail("Token não reconhecido pelo servidor local; publicação não autorizada."));
                }
                JSONObject out = ok();
                for (Iterator<String> it = agent.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("token")) {
                        out.put(k, agent.get(k));
                    }
                }
                return Res.json(out);
            }
            case "catalogo-upload": {
                byte[] data = r.body;
                if (r.contentType != null && r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                    Multipart mp = Multipart.parse(r.contentType, r.body);
                    if (mp.fileData != null) {
                        data = mp.fileData;
                    }
                }
                if (data == null || data.length == 0) {
                    return Res.json(fail("Arquivo do catálogo vazio."));
                }
                long messageId = ids.incrementAndGet();
                JSONObject rec = new JSONObject().put("idag", idag).put("idat", r.q("idat"))
                        .put("sidat", r.q("sidat")).put("arquivo", r.q("qqfile")).put("bytes", data.length)
                        .put("message_id", messageId).put("proc_status", 1);
                insert("catalogos", rec);
                synchronized (files) {
                    files.put("catalogos/" + messageId, data);
                }
                return Res.json(ok().put("message_id", messageId).put("proc_status", 1));
            }
            case "catalogo-excluir-ag": {
                int removed = removeWhere("catalogos", "idag", idag);
                return Res.json(ok().put("removidos", removed));
            }
            default:
                return Res.json(ok().put("results", new JSONArray(records("catalogos"))));
        }
    }

    // ------------------------------------------------------------------ notifications

    private Res notifications(Req r) throws JSONException {
        String s1 = r.seg(1);
        String s2 = r.seg(2);
        if (s2.equals("list") || s2.equals("count")) {
            boolean unread = r.seg.contains("naolidas");
            JSONArray list = new JSONArray();
            for (JSONObject n : records("notificacoes")) {
                boolean mine = n.optString("para").equals(s1) || n.optString("uid_para").equals(s1);
                boolean isUnread = !"S".equalsIgnoreCase(n.optString("lido"));
                if (mine && (!unread || isUnread)) {
                    list.put(n);
                }
            }
            if (s2.equals("count")) {
                return Res.json(ok().put("count", list.length()));
            }
            return Res.json(ok().put("notificacoes", list));
        }
        JSONObject n = find("notificacoes", s1, "sidnotif");
        if (n == null) {
            return Res.json(fail("Notificação não encontrada."));
        }
        if (s2.equals("lido")) {
            String lido = r.json().optString("lido", "S");
            synchronized (store) {
                n.put("lido", lido);
                n.put("dh_lido", isoNow());
            }
            return Res.json(ok().put("notificacao", n));
        }
        if (r.method.equals("DELETE")) {
            removeWhere("notificacoes", "sidnotif", s1);
        }
        return Res.json(ok().put("notificacao", n));
    }

    // ------------------------------------------------------------------ orders

    private Res orderSearch(Req r) throws JSONException {
        String from = r.q("dtDesde");
        String to = r.q("dtAte");
        String text = r.q("textoBusca").toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject p : records("pedidos")) {
            String date = p.optString("dt_pedido", "");
            String day = date.length() >= 10 ? date.substring(0, 10) : date;
            if (!from.isEmpty() && day.compareTo(normDate(from)) < 0) {
                continue;
            }
            if (!to.isEmpty() && day.compareTo(normDate(to)) > 0) {
                continue;
            }
            if (!text.isEmpty() && !p.toString().toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            list.put(p);
        }
        return Res.json(ok().put("pedidos", list).put("results", list));
    }

    /** "dd/MM/yyyy" becomes "yyyy-MM-dd"; other values are kept. */
    static String normDate(String d) {
        if (d.matches("\\d{2}/\\d{2}/\\d{4}.*")) {
            return d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
        }
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    private Res orderItems(Req r) throws JSONException {
        JSONObject p = find("pedidos", r.seg(1), "idpedido", "sidpedido", "id");
        if (p == null) {
            return Res.json(fail("Pedido não encontrado."));
        }
        JSONArray items = p.optJSONArray("itens");
        return Res.json(ok().put("itens", items == null ? new JSONArray() : items));
    }

    // ------------------------------------------------------------------ web-panel jobs

    private Res job(Req r, String type) throws JSONException {
        String coll = JOBS.get(type);
        String[] ent = ENTITIES.get(coll);
        long now = System.currentTimeMillis();
        JSONObject jobRec = new JSONObject().put("tipo", type).put("sidjob", r.q("sidjob"))
                .put("l_time", r.q("l_time")).put("metodo", r.method).put("q_time", now);
        JSONObject data;
        if (r.seg(1).equals("status")) {
            data = find(coll, r.q("idpedido"), ent[2], ent[1]);
            if (data == null) {
                List<JSONObject> all = records(coll);
                data = all.isEmpty() ? null : all.get(all.size() - 1);
            }
            if (data == null) {
                return Res.json(fail("Nenhum registro para este job."));
            }
        } else if (type.equals("canc_pedido") || type.equals("del_pedido")) {
            String id = r.q("idpedido");
            data = find(coll, id, ent[2], ent[1]);
            if (data == null) {
                return Res.json(fail("Pedido " + id + " não encontrado no servidor."));
            }
            synchronized (store) {
                data.put("status", type.equals("canc_pedido") ? "C" : "E");
                data.put("_rev", newRev());
            }
            if (type.equals("del_pedido")) {
                removeWhere(coll, ent[2], id);
            }
        } else {
            data = upsert(coll, r.json());
        }
        jobRec.put("r_time", now + 1);
        insert("jobs", jobRec);
        return Res.json(ok().put("q_time", now).put("r_time", now + 1).put("data", data));
    }

    // ------------------------------------------------------------------ sync lists

    /** Old API: <coll>_revs/<key> lists {sid, _rev} of the records that carry key. */
    private Res oldRevs(Req r, String coll) throws JSONException {
        String key = r.seg(1);
        String[] ent = entity(coll);
        JSONArray revs = new JSONArray();
        for (JSONObject o : records(coll)) {
            if ("N".equals(o.optString("ativo"))) {
                continue;
            }
            if (!key.isEmpty() && !hasValue(o, key)) {
                continue;
            }
            revs.put(new JSONObject().put("sid", o.optString(ent[1])).put("_rev", o.optString("_rev")));
        }
        return Res.json(ok().put("revs", revs));
    }

    private Res deactivate(Req r, String coll) throws JSONException {
        String sid = r.seg(1);
        JSONObject o = find(coll, sid, entity(coll)[1]);
        if (o == null) {
            return Res.json(fail("Registro " + sid + " não encontrado."));
        }
        synchronized (store) {
            o.put("ativo", "N");
            o.put("_rev", newRev());
        }
        return Res.json(ok().put(entity(coll)[0], o));
    }

    /** New API: <coll>/revs/... answers every record of the collection (one page). */
    private Res newRevs(Req r, String coll) throws JSONException {
        JSONArray list = new JSONArray();
        String idag = r.q("idag");
        for (JSONObject o : records(coll)) {
            if (!idag.isEmpty() && o.has("idag") && !o.optString("idag").equals(idag)) {
                continue;
            }
            list.put(o);
        }
        JSONObject pagination = new JSONObject().put("pages", 1).put("page", 1).put("total", list.length());
        return Res.json(ok().put("object", list).put("revs", list).put("pagination", pagination));
    }

    private Res media(Req r) {
        byte[] data;
        synchronized (files) {
            data = files.get(String.join("/", r.seg));
        }
        if (data == null) {
            return Res.json(404, fail("Imagem não encontrada."));
        }
        return new Res(200, "image/jpeg", data);
    }

    private Res upload(Req r, String coll) throws Exception {
        if (r.method.equals("GET")) {
            return collection(r, coll);
        }
        Multipart mp = Multipart.parse(r.contentType, r.body);
        JSONObject rec = new JSONObject();
        for (Map.Entry<String, String> e : mp.fields.entrySet()) {
            rec.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("token")) {
                rec.put(e.getKey(), e.getValue());
            }
        }
        if (mp.fileData == null) {
            return Res.json(fail("Nenhum arquivo recebido."));
        }
        if (!rec.has("nome_arq")) {
            rec.put("nome_arq", mp.fileName);
        }
        rec.put("bytes", mp.fileData.length);
        JSONObject saved = upsert(coll, rec);
        synchronized (files) {
            files.put(coll + "/" + saved.optString(entity(coll)[1]), mp.fileData);
        }
        return Res.json(ok().put(entity(coll)[0], saved));
    }

    /** Generic collections: GET lists or finds, POST/PUT store, DELETE removes. */
    private Res collection(Req r, String coll) throws JSONException {
        if (coll.isEmpty()) {
            return Res.json(404, fail("Recurso não encontrado."));
        }
        String[] ent = entity(coll);
        String id = r.seg(1);
        switch (r.method) {
            case "GET": {
                if (id.isEmpty()) {
                    JSONArray list = new JSONArray(records(coll));
                    return Res.json(ok().put(coll, list).put("object", list).put("results", list));
                }
                JSONObject o = find(coll, id, ent[1], ent[2], "cod_sinc", "id", "uid");
                if (o == null) {
                    return Res.json(fail("Registro " + id + " não encontrado em " + coll + "."));
                }
                return Res.json(ok().put(ent[0], o).put("object", o).put("data", o));
            }
            case "POST":
            case "PUT": {
                JSONObject body = r.json();
                if (!id.isEmpty() && !body.has(ent[1])) {
                    body.put(ent[1], id);
                }
                for (Map.Entry<String, String> e : r.query.entrySet()) {
                    if (!e.getKey().equals("token") && !e.getKey().equals("uid") && !body.has(e.getKey())) {
                        body.put(e.getKey(), e.getValue());
                    }
                }
                JSONObject saved = upsert(coll, body);
                return Res.json(ok().put(ent[0], saved).put("object", saved).put("data", saved));
            }
            case "DELETE": {
                int n = removeWhere(coll, ent[1], id) + removeWhere(coll, ent[2], id);
                return n > 0 ? Res.json(ok()) : Res.json(fail("Registro " + id + " não encontrado."));
            }
            default:
                return Res.json(405, fail("Método não suportado."));
        }
    }

    // ------------------------------------------------------------------ store helpers

    static String[] entity(String coll) {
        String[] e = ENTITIES.get(coll);
        if (e != null) {
            return e;
        }
        String singular = coll.endsWith("s") ? coll.substring(0, coll.length() - 1) : coll;
        return new String[]{singular, "sid" + singular, "id" + singular};
    }

    private JSONObject insert(String coll, JSONObject o) throws JSONException {
        String[] ent = entity(coll);
        if (!o.has(ent[2])) {
            o.put(ent[2], ids.incrementAndGet());
        }
        if (!o.has(ent[1]) || o.optString(ent[1]).isEmpty()) {
            o.put(ent[1], newSid());
        }
        if (!o.has("_rev") || o.optString("_rev").isEmpty()) {
            o.put("_rev", newRev());
        }
        if (!o.has("cod_sinc")) {
            o.put("cod_sinc", o.optString(ent[1]));
        }
        synchronized (store) {
            store.computeIfAbsent(coll, k -> new ArrayList<>()).add(o);
        }
        return o;
    }

    /** Updates the record with the same sid (or id), giving it a new _rev, or inserts a new one. */
    private JSONObject upsert(String coll, JSONObject o) throws JSONException {
        String[] ent = entity(coll);
        String sid = o.optString(ent[1], "");
        JSONObject existing = sid.isEmpty() ? null : find(coll, sid, ent[1]);
        if (existing == null && o.has(ent[2])) {
            existing = find(coll, o.optString(ent[2]), ent[2]);
        }
        if (existing == null) {
            o.remove("_rev");
            return insert(coll, o);
        }
        synchronized (store) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals(ent[2])) {
                    existing.put(k, o.get(k));
                }
            }
            existing.put("_rev", newRev());
        }
        return existing;
    }

    private JSONObject find(String coll, String value, String... fields) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        synchronized (store) {
            List<JSONObject> list = store.get(coll);
            if (list == null) {
                return null;
            }
            for (JSONObject o : list) {
                for (String f : fields) {
                    if (o.has(f) && o.optString(f).equals(value)) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    private int removeWhere(String coll, String field, String value) {
        int n = 0;
        synchronized (store) {
            List<JSONObject> list = store.get(coll);
            if (list == null) {
                return 0;
            }
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                JSONObject o = it.next();
                if (o.has(field) && o.optString(field).equals(value)) {
                    it.remove();
                    n++;
                }
            }
        }
        return n;
    }

    static boolean hasValue(JSONObject o, String value) {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            if (value.equals(o.optString(it.next()))) {
                return true;
            }
        }
        return false;
    }

    private String newSid() {
        return String.format(Locale.ROOT, "%08x-0000-4000-8000-%012x", System.nanoTime() & 0xffffffffL, ids.incrementAndGet());
    }

    private String newRev() {
        return ids.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
    }

    static String isoNow() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date());
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject();
        put(o, "error", false);
        put(o, "success", true);
        put(o, "msg", "");
        put(o, "message", "");
        return o;
    }

    static JSONObject fail(String message) {
        JSONObject o = new JSONObject();
        put(o, "error", true);
        put(o, "success", false);
        put(o, "msg", message);
        put(o, "message", message);
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.put(k, v);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return m;
    }

    private String pageFor(String path, Req r) {
        String html;
        synchronized (pages) {
            html = pages.get(path);
        }
        if (path.equals("home/vmpix.php")) {
            insert0("acessos_pix", r.query);
        }
        return html;
    }

    private void insert0(String coll, Map<String, String> fields) {
        try {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
            insert(coll, o);
        } catch (JSONException e) {
            // nothing to store
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String trimSlashes(String p) {
        String s = p;
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // ------------------------------------------------------------------ multipart bodies

    /** A multipart/form-data body: its text fields and its first file. */
    static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        byte[] fileData;
        String fileName = "";

        static Multipart parse(String contentType, byte[] body) {
            Multipart mp = new Multipart();
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).contains("boundary=")) {
                if (body != null && body.length > 0) {
                    mp.fileData = body;
                }
                return mp;
            }
            String boundary = contentType.substring(contentType.toLowerCase(Locale.ROOT).indexOf("boundary=") + 9).trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.indexOf('"', 1));
            }
            int semi = boundary.indexOf(';');
            if (semi >= 0) {
                boundary = boundary.substring(0, semi);
            }
            // ISO-8859-1 maps every byte to one char, so the split keeps binary parts intact.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + boundary;
            List<String> parts = new ArrayList<>(Arrays.asList(all.split(Pattern.quote(delim))));
            for (String part : parts) {
                if (part.startsWith("--") || part.trim().isEmpty()) {
                    continue;
                }
                String p = part.startsWith("\r\n") ? part.substring(2) : part;
                int headerEnd = p.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = p.substring(0, headerEnd);
                String content = p.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attr(headers, "name");
                String file = attr(headers, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file != null) {
                    if (mp.fileData == null) {
                        mp.fileData = bytes;
                        mp.fileName = file;
                    }
                } else if (name != null) {
                    mp.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            return mp;
        }

        static String attr(String headers, String key) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                    continue;
                }
                for (String piece : line.split(";")) {
                    String t = piece.trim();
                    if (t.startsWith(key + "=")) {
                        String v = t.substring(key.length() + 1);
                        if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                            v = v.substring(1, v.length() - 1);
                        }
                        return v;
                    }
                }
            }
            return null;
        }
    }

    /** Encodes a query value (used by tests that build URLs by hand). */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Unmodifiable view of the collection names currently stored. */
    public List<String> collections() {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(store.keySet()));
        }
    }
}
