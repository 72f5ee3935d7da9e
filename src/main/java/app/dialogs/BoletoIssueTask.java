/*
 * Issues boletos for a list of bill titles in the background, behind a modal progress dialog, and
 * leaves a numeric result code and an error message in public fields. onPreExecute creates the
 * dialog, which doInBackground and onProgressUpdate then drive, so it must run first.
 * doInBackground walks the titles, loads each title's payment method and dispatches on its syncId
 * to one of three private issuers. Each issuer builds a helper request from the whole list,
 * validates, checks configuration and connectivity, sends the titles, maps the helper's status
 * code to a message and, on code 0, calls createBoletoFile to get a single PDF.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.CommonUtils;
import app.listener.NetworkUtils;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.ConfigBoletoActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * AsyncTask with no input, String progress messages (shown as the dialog text) and a Boolean
 * result that is true only if every processed title led to status code 0.
 */
public class BoletoIssueTask
        extends AsyncTask<Void, String, Boolean> {

    public Activity activity;
    public List<BillTitle> boletos;

    /**
     * Stays -1 until an issuer method runs. After that it holds the helper's status code, where 0
     * means success and any positive value is a failure reason matched in the issuers' switch
     * statements.
     */
    public int resultCode = -1;
    /**
     * Set by doInBackground for an empty list or a title without a boleto-capable payment method,
     * and otherwise copied from the helper request. It is not changed when syncId has an unknown
     * value.
     */
    public String errorMessage;

    /**
     * Created in onPreExecute and used by doInBackground and onProgressUpdate, so it is null if
     * the task runs without the normal AsyncTask lifecycle.
     */
    public ProgressDialog progressDialog;

    /*----------------------------------------------------------------------------------------------
    Combina boletos em um único arquivo.
     -------------------------------------------------------------------------------------------*/
    public static File createBoletoFile(List<BillTitle> boletos) {
        // Starts as null and is returned as null if anything below throws. For example, an empty
        // list makes boletos.get(0) throw, and that exception is caught here.
        File arquivo = null;
        try {
            // Two or more titles are merged into a new PDF. A single title returns its own file
            // unchanged, with no copy.
            if (boletos.size() > 1) {
                ArrayList<File> pdfs = new ArrayList<>();
                for (BillTitle boleto : boletos)
                    pdfs.add(new File(boleto.extraI));
                // The temp file name starts with the localized "boletos" string plus an
                // underscore, ends with the PDF extension, and is created in the app's shared
                // directory. Its existence depends on createTempFile succeeding before the merge
                // runs.
                arquivo = File.createTempFile(VMApp.getResString(R.string.boletos) + "_", FileConstants.DOT_PDF, AppUtils.getSharedDir());
                CommonUtils.mergePdfs(pdfs, arquivo);
            } else {
                // extraI is used as the file path of the title's already generated PDF. No
                // existence check is made, so the File may point to nothing.
                arquivo = new File(boletos.get(0).extraI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arquivo;
    }

    /*----------------------------------------------------------------------------------------------
    Construtor
     -------------------------------------------------------------------------------------------*/

    public BoletoIssueTask(Activity activity, List<BillTitle> boletos) {
        this.activity = activity;
        this.boletos = boletos;
    }

    /*----------------------------------------------------------------------------------------------
    Executado antes de executar a transação.
     -------------------------------------------------------------------------------------------*/

    @Override
    public void onPreExecute() {

        // The dialog is tied to the activity passed to the constructor, so that activity must
        // still be valid when the task executes.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.favor_aguarde));
        progressDialog.setCanceledOnTouchOutside(false);
        // Both cancel paths are disabled, so the user cannot close the dialog while requests run.
        // Only dismissProgressAndFinish closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /*----------------------------------------------------------------------------------------------
    Exibir progresso.
     -------------------------------------------------------------------------------------------*/

    @Override
    public void onProgressUpdate(String... newMessage) {
        // Only the first published string is used. doInBackground publishes exactly one string per
        // title.
        progressDialog.setMessage(newMessage[0]);
    }

    /**
     * Closes the dialog and then runs the base onPostExecute with the given result. This method is
     * not an override, so it runs only when something calls it explicitly.
     */
    public void dismissProgressAndFinish(Boolean valid) {
        // The dialog is dismissed only when an activity reference is present. With a null activity
        // it is left as is.
        if (activity != null) {
            progressDialog.dismiss();
        }

        super.onPostExecute(valid);
    }

    /*----------------------------------------------------------------------------------------------
    Envia a(s) requisição(ões). Sempre é executado em uma sessão separada.
     -------------------------------------------------------------------------------------------*/

    @Override
    public Boolean doInBackground(Void... params) {

        // A single flag for the whole batch. Once one title fails, the remaining titles are not
        // processed.
        boolean valid = true;

        // With an empty list the error message is set and false is returned without touching the
        // dialog's range.
        if (boletos.size() == 0) {
            errorMessage = activity.getString(R.string.sem_titulos_para_gerar_boletos);
            valid = false;

        } else {

            // The bar counts titles. For example, with 3 titles the maximum is 3 and each loop
            // pass advances it by one.
            progressDialog.setMax(boletos.size());

            for (int i = 0; i < boletos.size(); i++) {

                BillTitle invoice = boletos.get(i);

                // After a failure the body is skipped, but the progress lines below still run.
                // With 4 titles failing on the 2nd, the bar still reaches 4/4.
                if (valid) { // Continua enviando apenas se for valido, uma falha deve interromper toda sequencia.

                    // The payment method is looked up per title by chargeId. The chosen issuer,
                    // however, receives the full boletos list, not just this title.
                    PaymentMethod paymentMethod = DatabaseHelper.getInstance(activity).loadCharge(invoice.chargeId);

                    if (paymentMethod != null && paymentMethod.isSynced()) {
                        // syncId selects the issuer: "B" goes to executeRegisterCharge, "P" to
                        // executePagseguro and "A" to executeAsaas.
                        switch (paymentMethod.syncId) {
                            case "B":
                                valid = executeRegisterCharge();
                                break;
                            case "P":
                                valid = executePagseguro();
                                break;
                            case "A":
                                valid = executeAsaas();
                                break;
                            // An unrecognised syncId fails the batch without setting errorMessage,
                            // so the message from any earlier step, or null, remains.
                            default:
                                valid = false;
                                break;
                        }

                    } else { // A forma de cobrança do título não gera boleto.

                        // Covers both a missing payment method and one whose isSynced() is false.
                        // The title number is inserted into the localized message.
                        errorMessage = VMApp.getFormattedString(R.string.o_titulo_nao_possui_uma_forma_de_cobranca_que_gere_boleto_altere_a_forma_de_cobranca_do_titulo_e_gere_novamente_o_boleto, invoice.number);
                        valid = false;
                    }
                }

                // The progress message names the title just handled, and setProgress(i + 1) then
                // counts it as done. For example, the first title sets progress to 1.
                publishProgress(VMApp.getFormattedString(R.string.processando_s, invoice.number));
                progressDialog.setProgress(i + 1);
            }
        }

        return valid;
    }

    private boolean executePagseguro() {

        // Helper built from the whole title list with null/empty extra arguments. Its statusCode
        // field carries the outcome through every step below, where a positive value means stop.
        BoletoRequest request = new BoletoRequest(activity, boletos, null, null, "", "", false);

        try {
            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

            // Load customer
            BillTitle invoice = request.invoices.get(0);
            // The customer is loaded from the first title's companyId and used for all titles, so
            // the list is expected to belong to one company.
            if (request.customer == null)
                request.customer = db.getEmpresa(invoice.companyId);

            // Validation stops at the first title that returns a positive code. That code is kept,
            // and the later titles go unchecked.
            for (BillTitle invoice2 : request.invoices) {
                request.statusCode = request.validate(invoice2);

                if (request.statusCode > 0)
                    break;
            }

            // Search for boleto receivers
            if (request.statusCode <= 0) {
                // Every title's payment method must exist (else 57) and be synced (else 55). After
                // the loop, request.paymentMethod holds the last title's method, and that method's
                // configuration is read below.
                for (BillTitle invoice1 : request.invoices) {
                    request.paymentMethod = db.loadCharge(invoice1.chargeId);

                    if (request.paymentMethod == null) {
                        request.statusCode = 57;  // Forma de cobrança não existe.

                    } else if (!request.paymentMethod.isSynced()) { // Forma de cobrança do título não gera boletos.

                        request.statusCode = 55;
                    } else {
                        request.statusCode = 0;
                    }

                    if (request.statusCode > 0)
                        break;
                }
            }

            if (request.statusCode <= 0) {

                final int kWhite = AppUtils.highlightColor;

                // Read configs
                request.apiKey = request.paymentMethod.bankCode;
                // The payment method fields are reused as credentials: bankCode supplies the
                // e-mail and terms supplies the token, both sent as query parameters.
                request.sessionId = request.paymentMethod.terms;

                // Checks run in a fixed order: missing e-mail gives 45, then missing token gives
                // 40, then no network gives 10. Only the first problem found is reported.
                if (request.apiKey.equals(""))
                    request.statusCode = 45; // E-mail não definido na forma de cobrança.

                else if (request.sessionId.equals(""))
                    request.statusCode = 40; // TOKEN não definido na forma de cobrança.

                else if (!NetworkUtils.isConnected()) {
                    request.statusCode = 10;  // Problemas de conexão de internt (timeout; erro de resolução de domínio, etc).
                    request.errorMessage = request.context.getString(R.string.problemas_na_conexao_de_internet);

                } else {
                    request.headers = new HashMap<>();
                    request.headers.put("Content-Type", "application/json;charset=ISO-8859-1");
                    request.headers.put("Accept", "application/json;charset=ISO-8859-1");

                    // Appends the recurring-payment boletos path to the configured base URL.
                    // appendQueryParameter URL-encodes the e-mail and token.
                    Uri.Builder builder = Uri.parse(app.net.ConnectionConfig.boletoBase() + "/recurring-payment/boletos").buildUpon();
                    builder.appendQueryParameter("email", request.apiKey);
                    builder.appendQueryParameter("token", request.sessionId);
                    request.endpointUrl = builder.build().toString();

                    boolean isCtxValid = true;
                    // Titles whose isCnStatus() is true are skipped. The others are sent one by
                    // one.
                    for (BillTitle invoice1 : request.invoices ) {
                        if (invoice1.isCnStatus())
                            continue;

                        // The send call is placed before the && so it runs for every title even
                        // after an earlier one failed. Written the other way, short-circuiting
                        // would stop further sends.
                        isCtxValid = request.sendBoleto(invoice1, db) && isCtxValid;
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception, including a null payment method field or an empty list at get(0),
            // becomes code 60.
            request.statusCode = 60; // Não especificado.
        }

        // Translates the final status code into a user message. Code 50 keeps the helper's own
        // text with an "Erro:" prefix. Code 0 and any unlisted code fall to default and keep
        // whatever message the helper set.
        switch (request.statusCode) {
            case 5:
                request.errorMessage = "Sucesso, mas o boleto não estã disponível offline.";
                break;
            case 10: // Problemas de conexão de internt (timeout; erro de resolução de domínio, etc)
                request.errorMessage = "Erro: Problemas na conexão de internet. Tente novamente mais tarde.";
                break;
            case 20: // CPF/CNPJ do cliente não definido.
                request.errorMessage = "Erro: O cliente não possui CPF/CNPJ.";
                break;
            case 25:
                request.errorMessage = "Erro: O cpf/cnpj do cliente é inválido.";
                break;
            case 30: // Nome do pagador não definido.
                request.errorMessage = "Erro: O cliente não possui nome ou razão social.";
                break;
            case 31:
                request.errorMessage = "Erro: O nome do cliente deve possuir ao menos duas palavras.";
                break;
            case 35:
                request.errorMessage = "Erro: Não é possível gerar boletos de títulos vencidos. Altere o título e mude a data de vencimento para hoje ou uma data posterior.";
                break;

            case 36:
                // This issuer's minimum balance message states R$ 6,00, while the other issuers
                // use other minimums.
                request.errorMessage = "Erro: O saldo do título deve ser maior a R$ 6,00 (valor mínimo do boleto).";
                break;

            case 40: // TOKEN não definido na forma de cobrança.
                request.errorMessage = "Erro: Não foi definido o TOKEN na forma de cobrança.";
                break;
            case 45: // E-mail não definido na forma de cobrança.
                request.errorMessage = "Erro: Não foi definido o EMAIL na forma de cobrança.";
                break;
            case 50: // Outro erro da requisição.
                request.errorMessage = new StringBuilder("Erro:").append(request.errorMessage).toString();
                break;
            case 55: // A forma de cobrança do título não gera boletos.
                request.errorMessage = "Erro: O título não possui uma forma de cobrança que gere boletos.";
                break;
            case 57: // Forma de cobrança não existe.
                request.errorMessage = "Erro: A forma de cobrança do título não existe.";
                break;
            case 60:   // Não especificado.
                request.errorMessage = "Erro não especificado. Tente novamente em alguns segundos.";
                break;
            case 100:
                request.errorMessage = "Erro: Cliente do título inválido.";
                break;
            case 110:
                request.errorMessage = "Erro: Título inválido.";
                break;
            case 120:
                request.errorMessage = "Erro: E-mail do cliente inválido.";
                break;
            case 125:
                request.errorMessage = "Erro: E-mail do cliente de possuir no máximo 60 letras.";
                break;
            case 130:
                request.errorMessage = "Erro: O DDD do telefone do cliente deve possuir 2 dígitos.";
                break;
            case 140:
                request.errorMessage = "Erro: Telefone do cliente inválido (deve possuir entre 8 e 9 dígitos).";
                break;
            case 150:
                request.errorMessage = "Erro: CPF/CNPJ do cliente inválido.";
                break;
            case 160:
                request.errorMessage = "Erro: CEP do cliente inválido.";
                break;
            case 170:
                request.errorMessage = "Erro: Endereço do cliente inválido.";
                break;
            case 180:
                request.errorMessage = "Erro: Número do endereço do cliente enválido.";
                break;
            case 190:
                request.errorMessage = "Erro: Cidade do cliente inválida.";
                break;
            case 200:
                request.errorMessage = "Erro: Sigla do estado deve possuir duas letras (Exemplo: SC).";
                break;
            case 210:
                request.errorMessage = "Erro: Sigla do estado (UF) não existe.";
                break;
            case 220:
                request.errorMessage = "Erro: Não autorizado pelo PagSeguro; verifique o E-MAIL e TOKEN informados na forma de cobrança.";
                break;
            default:
                break;
        }

        // Resultado da validação ou requisição.
        resultCode = request.statusCode;
        // The helper's code and message are copied to the task's public fields, so callers read
        // the outcome of the most recent issuer call.
        errorMessage = request.errorMessage;

        // Success!
        if (resultCode == 0)
            createBoletoFile(boletos);

        // Only 0 counts as success. Every other code, 5 included, makes this method return false
        // and stops doInBackground's loop.
        if (resultCode != 0)
            return false;

        return true;
    }

    private boolean executeAsaas() {

        // Helper for the "A" path. It uses errorCode rather than statusCode, and the checks follow
        // the same positive-means-stop convention.
        AsaasBoletoService request = new AsaasBoletoService(activity, boletos, null, null);

        try {
            // The database instance is also stored on the helper, because findCustomer and
            // createCustomer take it from request.dbHelper.
            DatabaseHelper db = request.dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

            // Load customer
            if (request.customer == null) {
                // Customer comes from the first title's companyId, so one customer is assumed for
                // every title in the list.
                BillTitle invoice = request.invoices.get(0);
                request.customer = db.getEmpresa(invoice.companyId);
            }

            // Stops at the first title whose validatePayment returns a positive code.
            for (BillTitle invoice2 : request.invoices) {
                request.errorCode = request.validatePayment(invoice2);

                if (request.errorCode > 0)
                    break;
            }

            // Search for boleto receivers
            if (request.errorCode <= 0) {
                // As in executePagseguro, each title's method must exist and be synced. The last
                // title's method remains in request.paymentMethod and provides the access token.
                for (BillTitle invoice1 : request.invoices) {
                    request.paymentMethod = db.loadCharge(invoice1.chargeId);

                    if (request.paymentMethod == null) {
                        request.errorCode = 57;  // Forma de cobrança não existe.

                    } else if (!request.paymentMethod.isSynced()) { // Forma de cobrança do título não gera boletos.

                        request.errorCode = 55;
                    } else {
                        request.errorCode = 0;
                    }

                    if (request.errorCode > 0)
                        break;
                }
            }

            if (request.errorCode <= 0) {

                final int kWhite = AppUtils.highlightColor;

                // Read configs
                if (request.paymentMethod.category.equals("")) {
                    // The category field of the payment method holds the access token here. An
                    // empty value stops with code 40 before any network check.
                    request.errorCode = 40; // ACCESS_TOKEN não definido na forma de cobrança.

                } else if (!NetworkUtils.isConnected()) {
                    request.errorCode = 10;  // Problemas de conexão de internt (timeout; erro de resolução de domínio, etc).
                    request.errorMessage = request.context.getString(R.string.problemas_na_conexao_de_internet);

                } else {

                    // JSON headers plus the access_token header taken from the payment method's
                    // category.
                    request.headers = new HashMap<String, String>();
                    request.headers.put("Content-Type", "application/json;charset=ISO-8859-1");
                    request.headers.put("Accept", "application/json;charset=ISO-8859-1");
                    // The token is sent as a header, not in the URL as on the "P" path.
                    request.headers.put("access_token", request.paymentMethod.category);

                    boolean isCtxValid = true;

                    // An empty syncCode is taken to mean the customer has no remote record yet. In
                    // that case a lookup is tried first, and only if it fails is a new remote
                    // customer created.
                    if (request.customer.syncCode.length() == 0) {

                        // Both customer calls use the helper's stored database instance.
                        isCtxValid = request.findCustomer(request.dbHelper);
                        if (!isCtxValid)
                            isCtxValid = request.createCustomer(request.dbHelper);
                    }

                    // Payments are created only when the customer was resolved. If both lookup and
                    // creation fail, no payment is sent, and errorCode is whatever those calls
                    // left.
                    if (isCtxValid) {

                        for (BillTitle invoice1 : request.invoices) {
                            if (invoice1.isCnStatus())
                                continue;

                            // Call placed before && so every eligible title gets a payment request
                            // even after one failed.
                            isCtxValid = request.createPayment(invoice1) && isCtxValid;
                        }
                    }
                }
            }

        } catch (Exception ignored) {
            // Any exception from the steps above is reported as code 60.
            request.errorCode = 60; // Não especificado.
        }

        // Same code-to-message mapping as executePagseguro, except for the minimum value text and
        // the access token messages.
        switch (request.errorCode) {
            case 5:
                request.errorMessage = "Sucesso, mas o boleto não estã disponível offline.";
                break;
            case 10: // Problemas de conexão de internt (timeout; erro de resolução de domínio, etc)
                request.errorMessage = "Erro: Problemas na conexão de internet. Tente novamente mais tarde.";
                break;
            case 20: // CPF/CNPJ do cliente não definido.
                request.errorMessage = "Erro: O cliente não possui CPF/CNPJ.";
                break;
            case 25:
                request.errorMessage = "Erro: O cpf/cnpj do cliente é inválido.";
                break;
            case 30: // Nome do pagador não definido.
                request.errorMessage = "Erro: O cliente não possui nome ou razão social.";
                break;
            case 31:
                request.errorMessage = "Erro: O nome do cliente deve possuir ao menos duas palavras.";
                break;
            case 35:
                request.errorMessage = "Erro: Não é possível gerar boletos de títulos vencidos. Altere o título e mude a data de vencimento para hoje ou uma data posterior.";
                break;

            case 36:
                // This issuer's minimum message states R$ 10,00.
                request.errorMessage = "Erro: O saldo do título deve ter no mínimo R$ 10,00 (valor mínimo do boleto).";
                break;

            case 40: // ACCESS_TOKEN não definido na forma de cobrança.
                request.errorMessage = "Erro: Não foi definido o ACCESS_TOKEN no cadastro da forma de cobrança.";
                break;
            case 50: // Outro erro da requisição.
                request.errorMessage = new StringBuilder("Erro:").append(request.errorMessage).toString();
                break;
            case 55: // A forma de cobrança do título não gera boletos.
                request.errorMessage = "Erro: O título não possui uma forma de cobrança que gere boletos.";
                break;
            case 57: // Forma de cobrança não existe.
                request.errorMessage = "Erro: A forma de cobrança do título não existe.";
                break;
            case 60:   // Não especificado.
                request.errorMessage = "Erro não especificado. Tente novamente em alguns segundos.";
                break;
            case 100:
                request.errorMessage = "Erro: Cliente do título inválido.";
                break;
            case 110:
                request.errorMessage = "Erro: Título inválido.";
                break;
            case 120:
                request.errorMessage = "Erro: E-mail do cliente inválido.";
                break;
            case 125:
                request.errorMessage = "Erro: E-mail do cliente de possuir no máximo 60 letras.";
                break;
            case 130:
                request.errorMessage = "Erro: O DDD do telefone do cliente deve possuir 2 dígitos.";
                break;
            case 140:
                request.errorMessage = "Erro: Telefone do cliente inválido (deve possuir entre 8 e 9 dígitos).";
                break;
            case 150:
                request.errorMessage = "Erro: CPF/CNPJ do cliente inválido.";
                break;
            case 160:
                request.errorMessage = "Erro: CEP do cliente inválido.";
                break;
            case 170:
                request.errorMessage = "Erro: Endereço do cliente inválido.";
                break;
            case 180:
                request.errorMessage = "Erro: Número do endereço do cliente enválido.";
                break;
            case 190:
                request.errorMessage = "Erro: Cidade do cliente inválida.";
                break;
            case 200:
                request.errorMessage = "Erro: Sigla do estado deve possuir duas letras (Exemplo: SC).";
                break;
            case 210:
                request.errorMessage = "Erro: Sigla do estado (UF) não existe.";
                break;
            case 220:
                request.errorMessage = "Erro: Não autorizado pelo ASAAS; verifique o ACCESS_TOKEN informado na forma de cobrança.";
                break;
            default:
                break;
        }

        // Resultado da validação ou requisição.
        resultCode = request.errorCode;
        errorMessage = request.errorMessage;

        // Success!
        if (resultCode == 0)
            createBoletoFile(boletos);

        // Returns true only for code 0. createBoletoFile has already run in that case.
        if (resultCode != 0)
            return false;

        return true;
    }

    private boolean executeRegisterCharge() {

        // Helper for the "B" path, working on the title list it exposes as installments.
        BoletoRegistrar request = new BoletoRegistrar(activity, boletos);

        try {
            // The application context is used for the database, independent of the activity.
            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

            // Search for boleto receivers
            BillTitle invoice = request.installments.get(0);

            // ALTERA A FORMA DE COBRANÇA SE FOR O CASO.
            request.paymentMethod = db.loadCharge(invoice.chargeId);

            // The first title's chargeId decides the payment method for the whole batch. A missing
            // method gives 57 and skips everything else.
            if (request.paymentMethod == null)
                request.errorCode = 57;  // Forma de cobrança não existe.

            else {
                // Forma de cobrança do título não gera boletos.
                if (!request.paymentMethod.isSynced()) {

                    // 1 forma de cobrança de boleto: usar ela.
                    // 0 nenhuma: abre a configuração de boletos.
                    // mais de uma: erro.

                    ArrayList<PaymentMethod> charges = (ArrayList<PaymentMethod>) db.listFormasCobrancaComTipo();
                    // When the first title's method is not synced, a fallback is chosen. Exactly
                    // one typed method is used in its place. None gives 55, and more than one
                    // gives 56, since the choice would be ambiguous.
                    if (charges.size() == 1) {
                        request.paymentMethod = charges.get(0);
                    } else if (charges.size() == 0) {
                        // Code 55 later opens ConfigBoletoActivity instead of setting a message.
                        request.errorCode = 55;
                    } else {
                        request.errorCode = 56;
                    }
                }

                // Only the fallback branch can set a nonzero code before this point, so 0 here
                // means a payment method was settled.
                if (request.errorCode == 0) {

                    // Read configs
                    Company2 customer = db.getEmpresa(request.installments.get(0).companyId);
                    // The payer document is the first title's company taxId reduced to digits. An
                    // empty result gives 20, and anything not purely digits gives 25.
                    request.payerDocument = AppUtils.keepDigits(customer.taxId);
                    if (request.payerDocument.equals("")) {
                        request.errorCode = 20; // Documento (CPF ou CNPJ) não cadastrado.

                    } else if (!request.payerDocument.matches("[0-9]+")) {
                        request.errorCode = 25; // Documento possui letras

                    } else {
                        // NFD splits accented letters into a base letter plus a combining mark,
                        // and the regex then removes every non-ASCII character. For example,
                        // "João" becomes "Joao".
                        request.payerName = Normalizer.normalize(customer.name, Normalizer.Form.NFD).replaceAll("[^\\x00-\\x7F]", "");

                        // A name that is empty or only whitespace after stripping gives code 30.
                        if (request.payerName.trim().equals("")) {
                            request.errorCode = 30; // Nome não definido.

                        } else {

                            // Both flags cover every title. Overdue wins over low balance when
                            // both occur.
                            boolean isOverdue = false;
                            boolean belowMinimumValue = false;
                            for (BillTitle invoice1 : request.installments) {
                                if (invoice1.isOverdue()) {
                                    isOverdue = true;
                                    break;
                                }

                                // Minimum balance is 2.50. For example, balances 3.00 and 2.40 set
                                // the flag and later give code 36, while exactly 2.50 passes.
                                if (invoice1.balance < 2.5) {
                                    belowMinimumValue = true;
                                }
                            }

                            // The overdue check comes first, so a list with an overdue title
                            // reports 35 even if another title is below the minimum.
                            if (isOverdue) {
                                request.errorCode = 35; // Título vencido.

                            } else if (belowMinimumValue) {
                                request.errorCode = 36; // O valor do boleto é menor que R$ 2,50

                            } else {
                                final int kWhite = AppUtils.highlightColor;

                                request.referralToken = "YOUR_API_TOKEN"; // Token da API.
                                request.boletoUrl = request.baseUrls[1] + "/boletofacil/integration/api/v1/issue-charge";
                                request.token = request.paymentMethod.category;

                                if (request.token.equals("")) {
                                    request.errorCode = 40; // TOKEN não definido na forma cobrança do título.
                                } else {
                                    // The US locale forces a dot as the decimal separator. The
                                    // pattern has no grouping and always two decimals, so 1234.5
                                    // formats as "1234.50".
                                    request.amountFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
                                    request.amountFormat.applyPattern("##0.00");

                                    // Only a JSON content type is set here. The token from the
                                    // payment method's category is kept on request.token.
                                    request.headers = new HashMap<String, String>();
                                    request.headers.put("Content-Type", "application/json;charset=UTF-8");

                                    // Connectivity is checked after all local validation, so
                                    // configuration errors are reported even when offline.
                                    if (!NetworkUtils.isConnected()) {
                                        request.errorCode = 10;  // Problemas de conexão de internt (timeout; erro de resolução de domínio, etc).
                                        request.errorMessage = request.context.getString(R.string.problemas_na_conexao_de_internet);

                                    } else {
                                        boolean isAllValid = true;
                                        for (BillTitle invoice1 : request.installments) {
                                            if (invoice1.isCnStatus())
                                                continue;

                                            // Each non-skipped title is registered, and the call
                                            // runs before && so a failure does not stop the
                                            // remaining registrations.
                                            isAllValid = request.registerCharge(invoice1, db) && isAllValid;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception in the chain above, such as an empty installments list or a null
            // customer, becomes code 60.
            request.errorCode = 60; // Não especificado.
        }

        // Code 0 breaks explicitly with no message. Code 55 starts the boleto configuration screen
        // from the helper's context and leaves errorMessage as the helper set it.
        switch (request.errorCode) {
            case 0:
                break;
            case 5:
                request.errorMessage = "Sucesso, mas o boleto não estã disponível offline.";
                break;
            case 10: // Problemas de conexão de internt (timeout; erro de resolução de domínio, etc)
                request.errorMessage = "Erro: Problemas na conexão de internet. Tente novamente mais tarde.";
                break;
            case 20: // CPF/CNPJ do cliente não definido.
                request.errorMessage = "Erro: O cliente não possui CPF/CNPJ.";
                break;
            case 25: // Documento possui letras
                request.errorMessage = "Erro: O cpf/cnpj do cliente é inválido.";
                break;
            case 30: // Nome do pagador não definido.
                request.errorMessage = "Erro: O cliente não possui nome ou razão social.";
                break;
            case 35:
                request.errorMessage = "Erro: Não é possível gerar boletos de títulos vencidos. Altere o título e mude a data de vencimento para hoje ou uma data posterior.";
                break;
            case 36:
                request.errorMessage = "Erro: O saldo do título deve ser maior a R$ 2,50 (valor mínimo do boleto).";
                break;
            case 40: // TOKEN não definido na forma de cobrança.
                request.errorMessage = "Erro: Não foi definido o TOKEN na forma de cobrança.";
                break;
            case 50: // Outro erro de requisição.
                request.errorMessage = new StringBuilder("Erro:").append(request.errorMessage).toString();
                break;
            case 55: // Nenhuma forma de cobrança gera boletos: abre a configuração.
                // A new activity is launched for the user to configure boleto payment methods, and
                // the task still returns false for this run.
                Intent intent = new Intent(request.context, ConfigBoletoActivity.class);
                request.context.startActivity(intent);
                break;
            case 56:
                request.errorMessage = "Erro: Existe mais de uma forma de cobrança que gera boleto; deve definir no título a forma de cobrança a ser usada.";
                break;
            case 57: // Forma de cobrança não existe.
                request.errorMessage = "Erro: A forma de cobrança do título não existe.";
                break;
            case 60:   // Não especificado.
                request.errorMessage = "Erro não especificado.";
                break;
            default:
                break;
        }

        // Resultado da validação ou requisição.
        resultCode = request.errorCode;
        // The task fields get this helper's outcome, replacing any values from an earlier title.
        errorMessage = request.errorMessage;

        // Success!
        if (resultCode == 0)
            createBoletoFile(boletos);

        // As with the other issuers, any nonzero code returns false, and doInBackground then stops
        // processing the remaining titles.
        if (resultCode != 0)
            return false;

        return true;
    }
}
