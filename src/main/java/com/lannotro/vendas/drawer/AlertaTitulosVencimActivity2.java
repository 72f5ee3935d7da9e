/*
 * Shows the bill titles (receivable and payable) that match an account group, a date range, a
 * company and a receivable/payable filter, all passed in as intent extras, along with totals for
 * receivable, payable and balance. onCreate reads the extras into fields, wires the views and the
 * two radio buttons, and calls reloadData, which runs a TotalsTask that queries titles in the
 * background and fills the adapter and total labels on the UI thread. Tapping a row opens an
 * ActionSheetFragment whose buttons all share one ItemActionListener for that title. The listener
 * dispatches share, SMS, move, edit, delete, boleto and payment actions, and most of them reload
 * the list when they finish.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui2.ContaTituloAdapter;
import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.dialogs.BaixaTituloDialog;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ReceivableDialog;
import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.listener.OrderClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.CreditRepository;
import app.sales.ui.FlexHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FinanceQueries;
import app.ui.AppHelpers;

import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AlertaTitulosVencimActivity2 extends AppCompatActivity implements OrderClickListener {

    public static final int DEFAULT_INDEX = 0;
    public ListView listView;
    public AccountLoader repository;
    public MonthPeriod filter;
    /**
     * Empty unless the "REC_PAG" extra is present; TotalsTask passes it as the last filter
     * argument of FinanceQueries.listTitulosFiltered.
     */
    public String recPagFilter = "";

    public RadioButton radioCurrent;
    public RadioButton radioOthers;
    /**
     * Stays 0 when there are no extras or no "idempresa" key, and is passed to the title query as
     * the company filter.
     */
    public long companyId;
    public ContaTituloAdapter adapter;
    /**
     * startDate and endDate are assigned only in onCreate, and only when the intent carries
     * extras; TotalsTask passes them to the title query as the range bounds.
     */
    public AppDate startDate;
    public AppDate endDate;

    /**
     * Shared by both radio buttons, so any checked-state change on either one starts a new
     * TotalsTask; the task reads radioCurrent to decide which account ids to query.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            reloadData();
        }
    };

    /**
     * Holds the sheet shown most recently; onItemClick replaces it on each row tap, and
     * ItemActionListener.onClick dismisses it before running any action.
     */
    public ActionSheetFragment actionSheet;

    /**
     * Called by ContaTituloAdapter, which receives this activity as its listener in onCreate; the
     * object must be a BillTitle, and the history dialog opens for its company in receivable or
     * payable mode depending on the title.
     */
    @Override
    public void onOrderClicked(Object anObject) {

        BillTitle titulo = (BillTitle) anObject;
        CompanyHistDialog dialog = new CompanyHistDialog(this, titulo.companyId
                , null);
        dialog.withMode(titulo.isReceivable());
        dialog.dialog.show();
    }

    /**
     * Static bottom sheet whose buttons all receive the same ItemActionListener; the activity sets
     * the item field just before show, so a sheet created without it only inflates the layout with
     * nothing bound.
     */
    public static class ActionSheetFragment extends BottomSheetDialogFragment {

        public ItemActionListener item;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View contentView = inflater.inflate(R.layout.activity_titulo_vencim_sheet, container, false);

            if (item == null) {
                return contentView;
            }

            // Every action button the sheet can hold; the null check below skips any id that the
            // inflated layout does not contain.
            int[] availableIds = {
                    R.id.btn_sheet_titulo_alterar,
                    R.id.btn_sheet_mover_conta,
                    R.id.btn_sheet_titulo_pagar,
                    R.id.btn_sheet_titulo_gerar_boleto,
                    R.id.btn_sheet_titulo_enviar_sms,
                    R.id.btn_sheet_titulo_excluir,
                    R.id.btn_sheet_titulo_imprimir_vale,
                    R.id.btn_share_cobranca,
                    R.id.btn_share_sms,
                    R.id.btn_share_cobranca_whatsapp,};

            for (int aId : availableIds) {

                View btn = contentView.findViewById(aId);

                if (btn != null) {

                    btn.setOnClickListener(item);

                    // The send-SMS button is always hidden here, even though ItemActionListener
                    // still handles its id.
                    if (aId == R.id.btn_sheet_titulo_enviar_sms) {
                        btn.setVisibility(View.GONE);
                    }

                    // The boleto button is always hidden; its label switches to the view text when
                    // the title has a cancel reason, the same test onClick uses to choose
                    // exibirBoleto over confirmarGeracaoBoleto.
                    if (aId == R.id.btn_sheet_titulo_gerar_boleto) {
                        btn.setVisibility(View.GONE);

                        if (item.item != null && item.item.hasCancelReason()) {
                            ((TextView) btn).setText(R.string.visualizar_boleto);
                        }
                    }
                }
            }

            return contentView;
        }
    }

    /**
     * Inner, non-static class, so it can read the activity's repository, filter and actionSheet
     * and call reloadData from its callbacks.
     */
    public class ItemActionListener implements View.OnClickListener {

        public BillTitle item;

        public ItemActionListener(BillTitle item) {
            this.item = item;
        }

        @Override
        public void onClick(final View view) {

            // The sheet closes before the null check, so it goes away on every tap; this needs
            // actionSheet to be set, which onItemClick does before showing the sheet.
            actionSheet.dismiss();

            if (item == null) {
                return;
            }

            // Final copies let the anonymous callbacks below reach the title and the activity long
            // after this click has returned.
            final BillTitle a = item;
            final AlertaTitulosVencimActivity2 d = AlertaTitulosVencimActivity2.this;

            switch (view.getId()) {

                // Builds a plain-text ACTION_SEND with the collection message from
                // CreditRepository and the company e-mail, tries WhatsApp first and then WhatsApp
                // Business through setPackage, and shows a toast if neither is installed.
                case R.id.btn_share_cobranca_whatsapp: {

                    final Context c = view.getContext();
                    String email = a.companyOrNew().email;
                    String cobranca = CreditRepository.buildCollectionSms(a);

                    String phone = a.companyOrDefault().phone;
                    final String phoneNumber = PhoneNumberUtils.stripSeparators(phone);

                    final Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, cobranca);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

                    if (CommonUtils.isWhatsAppInstalled()) {

                        intent.setPackage("com.whatsapp");
                        c.startActivity(Intent.createChooser(intent, c.getString(R.string.compartilhar)));

                    } else if (CommonUtils.isWhatsAppBusinessInstalled()) {

                        intent.setPackage("com.whatsapp.w4b");
                        c.startActivity(Intent.createChooser(intent, c.getString(R.string.compartilhar)));

                    } else {

                        Toast.makeText(c, c.getString(R.string.nao_existe_app_instalado_para_processar_a_acao)
                                , Toast.LENGTH_LONG).show();
                    }
                }
                break;

                // Same share intent as the WhatsApp case, but with no package set, so the chooser
                // lists every app that accepts plain text.
                case R.id.btn_share_cobranca: {

                    final Context c = view.getContext();
                    String email = a.companyOrNew().email;
                    String cobranca = CreditRepository.buildCollectionSms(a);
                    final Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, cobranca);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    c.startActivity(Intent.createChooser(intent, c.getString(R.string.compartilhar)));
                }
                break;

                // Reads the phone from companyOrNew and shows a toast when it is empty, then
                // builds an smsto: URI with the collection message as sms_body.
                case R.id.btn_share_sms: {

                    String phoneNo = a.companyOrNew().phone;

                    if (phoneNo.isEmpty()) {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.telefone_do_cliente_invalido), Toast.LENGTH_LONG).show();
                    }

                    final Context c = view.getContext();
                    String cobranca = CreditRepository.buildCollectionSms(a);

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + phoneNo));
                    intent.putExtra("sms_body", cobranca);

                    // resolveActivity returns null when no installed app handles smsto, so the
                    // toast replaces startActivity in that case.
                    if (intent.resolveActivity(VMApp.instance.getPackageManager()) != null) {
                        c.startActivity(intent);
                    } else {
                        Toast.makeText(c, c.getString(R.string.nao_existe_app_instalado_para_processar_a_acao)
                                , Toast.LENGTH_LONG).show();
                    }
                }
                break;

                // Three chained callbacks: pick a target account, excluding the title's current
                // one, then confirm whether the whole series moves (isSerie), then move it. Only
                // the last step reloads the list and shows a toast with the target account name.
                case R.id.btn_sheet_mover_conta: {

                    HomeReceitasDespesasActivity.showContaChoiceWithOthers(
                            d, repository, a.account, new ErrorListener() {
                                @Override
                                public void onError(final Object contaFiltrada) {

                                    HomeReceitasDespesasActivity.moverTitulo(
                                            d, a, new ConfirmCallback() {
                                                @Override
                                                public void onConfirm(Boolean isSerie, Boolean isActionGroup) {

                                                    HomeReceitasDespesasActivity.moveTitulo(
                                                            (Conta) contaFiltrada, a, isSerie, new ErrorListener() {
                                                                @Override
                                                                public void onError(Object titulo) {

                                                                    reloadData();

                                                                    Toast.makeText(d, VMApp.getFormattedString(R.string.lancamento_movido_para, ((Conta) contaFiltrada).nome), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                }
                                            });

                                }
                            });
                }
                break;

                case R.id.btn_sheet_titulo_alterar: {

                    // The dialog edits a fresh copy loaded by titleRowId rather than the list
                    // instance; saving reloads this list and refreshes AccountLoader.
                    final DatabaseHelper w = DatabaseHelper.getInstance(view.getContext());
                    new ReceivableDialog(d, repository, w.loadTitulo(a.titleRowId), false, new ItemSaveCallback() {
                        @Override
                        public void onSaved(BillTitle values) {

                            reloadData();
                            AccountLoader.refresh();
                        }
                    }).dialog.show();
                }
                break;

                // Needs a ready SIM and a receivable title. It rebuilds SMS group 2 with just this
                // title, then opens the SMS list activity with the same group id, so both uses of
                // 2L must stay equal.
                case R.id.btn_sheet_titulo_enviar_sms:

                    if (!ServiceSMS.isSimReady()) {
                        AppUtils.showMessage(d, VMApp.getResString(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
                        return;
                    }

                    if (a.isExpense()) {
                        Toast.makeText(view.getContext(), VMApp.getResString(R.string.titulos_a_pagar_nao_podem_enviar_sms), Toast.LENGTH_LONG).show();
                        return;
                    }

                    ArrayList<BillTitle> titulos = new ArrayList<>();
                    titulos.add(a);

                    HomeLstCobrancaSMSActivity.regenerateGroupSms(titulos, 2L);
                    Intent intent = new Intent(view.getContext(), HomeLstCobrancaSMSActivity.class);
                    intent.putExtra("_idgruposms", 2L);

                    d.startActivity(intent);
                    break;

                // Asks for confirmation first, including whether to delete the whole series; only
                // after removeTitulo reports back are the list and AccountLoader refreshed.
                case R.id.btn_sheet_titulo_excluir:

                    HomeReceitasDespesasActivity.excluirTitulo(
                            d, a, new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean isSerie, Boolean isActionGroup) {

                                    HomeReceitasDespesasActivity.removeTitulo(
                                            a, isSerie, new ErrorListener() {
                                                @Override
                                                public void onError(Object contaFiltrada) {

                                                    reloadData();
                                                    AccountLoader.refresh();
                                                }
                                            });
                                }
                            });

                    break;

                // Payables get a toast and stop; receivables without a cancel reason go to boleto
                // generation, and the rest open the existing boleto.
                case R.id.btn_sheet_titulo_gerar_boleto:

                    if (a.isExpense()) {
                        Toast.makeText(view.getContext(), VMApp.getResString(R.string.titulos_a_pagar_nao_podem_gear_boletos), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!a.hasCancelReason()) {
                        FinanTitulosPrevistoActivity2.confirmarGeracaoBoleto(d, a);
                    } else {

                        FinanTitulosPrevistoActivity2.exibirBoleto(d, a);
                    }

                    break;

                // The payment dialog reports the new receipt id as a Long; it is wrapped in a
                // one-element list so ReceiptDialog opens that receipt, and then the list and
                // AccountLoader are refreshed.
                case R.id.btn_sheet_titulo_pagar:

                    new BaixaTituloDialog(d, a.titleRowId,
                            repository,
                            filter,
                            new ErrorListener() {
                                @Override
                                public void onError(Object receiptId) {

                                    ArrayList<Long> _openNow = new ArrayList<>();
                                    _openNow.add(((Long) receiptId).longValue());

                                    new ReceiptDialog(d, _openNow).showDialog();

                                    reloadData();
                                    AccountLoader.refresh();
                                }
                            }).dialog.show();

                    break;
            }
        }
    }

    /**
     * Every extra has a default, so a missing key yields an empty string or 0, but the dates are
     * built only when the bundle exists. reloadData runs last because TotalsTask needs
     * radioCurrent, repository and adapter to be set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.alerta_titulos_vencim_activity2);

        Bundle bundle = getIntent().getExtras();
        String filtroConta = "";
        int navMode = 0;
        long tt = 0;

        if (bundle != null) {

            filtroConta = bundle.getString("grupo", "");
            navMode = bundle.getInt("navmode", 0);
            tt = bundle.getLong("timeinmillis", 0);
            companyId = bundle.getLong("idempresa", 0);
            recPagFilter = bundle.getString("REC_PAG", "");

            String startDateString = bundle.getString("DT_INI", "");
            String endDateString = bundle.getString("DT_FIM", "");

            startDate = new AppDate(startDateString);
            endDate = new AppDate(endDateString);

            // Title is the installments label followed by the group name, for example "<label>
            // Sales" when grupo is "Sales", or the label and a trailing space when it is empty.
            setTitle(String.format("%s %s", getString(R.string.parcelas), filtroConta));
        }

        listView = (ListView) findViewById(R.id.lvAlertaTitulos);
        radioCurrent = (RadioButton) findViewById(R.id.rb_perf_atual);
        radioOthers = (RadioButton) findViewById(R.id.rb_perf_outros);

        adapter = new ContaTituloAdapter(this, this);

        // Built from the group name; TotalsTask takes account ids from it, and the move, edit and
        // pay dialogs receive it.
        repository = new AccountLoader(filtroConta);

        // Built from the "timeinmillis" and "navmode" extras; in this class it is only passed on
        // to the payment dialog.
        filter = new MonthPeriod(tt, navMode);

        radioCurrent.setOnCheckedChangeListener(checkedListener);
        radioOthers.setOnCheckedChangeListener(checkedListener);

        listView.setAdapter(adapter);

        // A null row is ignored; otherwise a fresh listener and sheet are made for the tapped
        // title, and the sheet is stored in actionSheet so the listener can dismiss it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                BillTitle item = (BillTitle) adapterView.getItemAtPosition(position);

                if (item == null) {
                    return;
                }

                ItemActionListener itemListener = new ItemActionListener(item);

                actionSheet = new ActionSheetFragment();
                actionSheet.item = itemListener;
                actionSheet.show(getSupportFragmentManager(), actionSheet.getTag());

            }
        });

        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alerta_titulos_vencim, menu);

        // The SMS alert item is hidden after inflation; the null check covers a menu resource that
        // lacks the item.
        MenuItem enviarAlertaSMS = menu.findItem(R.id.action_enviar_alerta_sms);

        if (enviarAlertaSMS != null) {
            enviarAlertaSMS.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Collects only the receivable titles currently in the adapter, rebuilds SMS group 2
            // with them, and opens the SMS list for that group.
            case R.id.action_enviar_alerta_sms:

                ArrayList<BillTitle> selectItems = new ArrayList<>();

                for (int i = 0; i < adapter.getCount(); i++) {
                    BillTitle title = adapter.getItem(i);

                    if (title != null && title.isReceivable()) {
                        selectItems.add(title);
                    }
                }

                HomeLstCobrancaSMSActivity.regenerateGroupSms(selectItems, 2L);

                Intent intent = new Intent(this, HomeLstCobrancaSMSActivity.class);
                intent.putExtra("_idgruposms", 2L);

                startActivity(intent);

                break;
        }

        return true;
    }

    /**
     * One instance per reload, since an AsyncTask can execute only once. doInBackground fills the
     * fields off the UI thread, and onPostExecute then reads them on the UI thread.
     */
    public class TotalsTask extends AsyncTask<Void, Void, Void> {

        public List<BillTitle> results = new ArrayList<>();
        public BigDecimal totalPayable = BigDecimal.ZERO;
        public BigDecimal totalReceivable = BigDecimal.ZERO;
        public BigDecimal balance = BigDecimal.ZERO;


        @Override
        public Void doInBackground(Void... param) {

            DatabaseHelper w = DatabaseHelper.getInstance(getApplicationContext());
            List<Long> customers = new ArrayList<>();
            List<Long> accounts;

            // When radioCurrent is checked the query uses repository.allIds(); otherwise it uses
            // the ids of the accounts that repository.find returns for repository.grupo.
            if (radioCurrent.isChecked()) {
                accounts = repository.allIds();
            } else {
                accounts = new ArrayList<>();
                for (Conta conta : repository.find(repository.grupo)) {
                    accounts.add(conta.id);
                }
            }

            // Every customer id is passed as the customer filter, so customers do not narrow the
            // query beyond what companyId does.
            List<Customer> companies = Customer.listAll();

            for (Customer c : companies) {
                customers.add(c.customerId);
            }

            results = FinanceQueries.listTitulosFiltered(
                    w, customers, accounts, startDate, endDate, "", companyId, recPagFilter);

            // Attaches company and account objects to each title for the adapter, then adds its
            // balance to the receivable or payable total according to isReceivable.
            for (BillTitle i : results) {

                i.company = w.getEmpresa(i.companyId);

                i.account = w.getConta(i.accountId);

                if (i.isReceivable()) {
                    totalReceivable = totalReceivable.add(BigDecimal.valueOf(i.balance));
                } else {
                    totalPayable = totalPayable.add(BigDecimal.valueOf(i.balance));
                }
            }

            // payables count as negative in the balance
            totalPayable = totalPayable.multiply(BigDecimal.valueOf(-1));
            // Example: receivable balances 100 and 50 and one payable of 30 give totalReceivable
            // 150 and totalPayable -30 after negation, so balance = 150 + (-30) = 120.
            balance = totalReceivable.add(totalPayable);

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            // Replaces the previous contents, so rows never pile up from earlier reloads.
            adapter.clear();
            adapter.addAll(results);

            View textEmpty = (TextView) findViewById(R.id.txt_sem_dados);
            // The empty-state label shows only when the query returned zero titles.
            textEmpty.setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);

            TextView mTxtNroItens = (TextView) findViewById(R.id.txt_nro_itens);
            TextView mAlertaVlrReceber = (TextView) findViewById(R.id.txt_alerta_vlr_receber);
            TextView mAlertaValorPagar = (TextView) findViewById(R.id.txt_alerta_vlr_pagar);
            TextView mAlertaValorSaldo = (TextView) findViewById(R.id.txt_alerta_vlr_saldo);

            mTxtNroItens.setText(String.valueOf(results.size()));
            AppHelpers.setFormattedDecimal(totalReceivable, mAlertaVlrReceber);
            AppHelpers.setFormattedDecimal(totalPayable, mAlertaValorPagar);
            // The payable total is already negative (or zero), and the style helper gets its
            // double value so it can style by sign; the balance gets the same treatment.
            FlexHelper.setValueStyle(mAlertaValorPagar, totalPayable.doubleValue());
            AppHelpers.setFormattedDecimal(balance, mAlertaValorSaldo);
            FlexHelper.setValueStyle(mAlertaValorSaldo, balance.doubleValue());

            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Each call starts a new TotalsTask, because a finished task cannot be executed again; with
     * the default serial executor, overlapping reloads run one after another.
     */
    public void reloadData() {

        TotalsTask task = new TotalsTask();
        task.execute();
    }
}
