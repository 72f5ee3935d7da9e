/*
 * Builds plain-text promissory notes from bill titles into a shared StringBuilder. appendNote
 * writes one note: the number, due date and amount, then the promise sentence naming the payee and
 * giving the amount in words. It then adds the payment place, issuer data, issue date, signature
 * line and issuer address, ending each line with FileConstants.LINE_SEPARATOR. The constructor
 * stores only the context, database and titles, so builder and company must be assigned before
 * appendNote is called.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.CurrencyWords;
import app.util.FileConstants;

import java.util.Date;
import java.util.List;

public class PromissoryNoteBuilder {
    /**
     * Output builds up here across calls, so calling appendNote for several titles joins their
     * notes in call order.
     */
    public StringBuilder builder;
    public Context context;
    public List<BillTitle> titles;
    /**
     * The payee: its upper-cased name and docNumber go into the promise sentence, while
     * title.company supplies the issuer side.
     */
    public Customer company;
    public DatabaseHelper database;

    public PromissoryNoteBuilder(Context context, DatabaseHelper database, List<BillTitle> titles, VMApp window) {
        this.titles = titles;
        this.context = context;
        this.database = database;
    }

    public final void appendNote(BillTitle title) {
        builder.append(String.format(VMApp.getResourceString(R.string.numero_s), title.number)).append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.vencimento_s), title.dueDate.toDateString())).append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.valor_s), AppUtils.formatCurrency(title.totalValue))).append(FileConstants.LINE_SEPARATOR);
        builder.append(FileConstants.LINE_SEPARATOR);
        // The promise line repeats the due date as the payment date and spells the value in
        // upper-case words through CurrencyWords.toWords, alongside the numeric value printed
        // above.
        builder.append(String.format(VMApp.getResourceString(R.string.em_s_pagarei_por_esta_unica_via_de_nota_promissoria_a_s_cpf_cnpj_s_ou_a_sua_ordem_a_quantia_de_s_em_moeda_corrente_deste_pais), title.dueDate.toDateString(), company.name.toUpperCase(), company.docNumber, CurrencyWords.toWords(title.totalValue).toUpperCase())).append(FileConstants.LINE_SEPARATOR);
        builder.append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.praca_de_pagamento_s), title.company.cityName)).append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.local_de_emissao_s), title.company.address)).append(FileConstants.LINE_SEPARATOR);
        builder.append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.nome_do_emitente_s), title.company.name.toUpperCase())).append(FileConstants.LINE_SEPARATOR);
        // The issue date is the device's current date at build time, formatted with the dd_mm_yyyy
        // resource pattern, not a date stored on the title.
        builder.append(String.format(VMApp.getResourceString(R.string.data_de_emissao_s), DateFormat.format(VMApp.getResourceString(R.string.dd_mm_yyyy), new Date()).toString())).append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.cnpj_cpf_do_emitente_s), title.company.taxId)).append(FileConstants.LINE_SEPARATOR);
        builder.append(String.format(VMApp.getResourceString(R.string.fones_s_s), title.company.phone, title.company.phone2)).append(FileConstants.LINE_SEPARATOR);
        builder.append(FileConstants.LINE_SEPARATOR);
        builder.append(FileConstants.LINE_SEPARATOR);
        // The two blank lines leave room above the signature line, which is the R.string.x
        // resource followed by 27 underscores.
        builder.append(VMApp.getResourceString(R.string.x)).append(AppUtils.repeat("_", 27)).append(FileConstants.LINE_SEPARATOR);
        builder.append(VMApp.getResourceString(R.string.assinatura_do_emitente1)).append(FileConstants.LINE_SEPARATOR);
        builder.append(FileConstants.LINE_SEPARATOR);
        // The issuer address is first formatted from the address, number, district, zip code and
        // state, then wrapped in the address label.
        String issuerAddress = String.format(VMApp.getResourceString(R.string.s_nro_s_bairro_s_cep_s_s), title.company.address, title.company.addressNumber, title.company.district, title.company.zipCode, title.company.stateCode);
        builder.append(String.format(VMApp.getResourceString(R.string.endereco_do_emitente_s), issuerAddress)).append(FileConstants.LINE_SEPARATOR);
    }
}
