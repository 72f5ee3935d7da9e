/*
 * Shows the current profile's sellers in a list. A loader queries the sellers content URI for one
 * active flag and feeds each cursor into the seller adapter. Row buttons and list taps open
 * dialogs to edit, share, copy, block or delete a seller. In agent mode most of these actions
 * first require a current seller profile that is not a plain seller profile. A save goes through
 * the database helper and then notifies the provider URI and broadcasts a work-area change. The
 * options menu adds a seller, switches to inactive sellers by restarting the loader, or rewrites
 * the ordem column after a sort.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui.AppHelpers;
import app.core.period.BroadcastSender;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.LabelValue;
import app.sales.db.Order2;
import app.sales.db.SalesmanSyncJob;
import app.sales.db.Seller;
import app.sales.db.SyncJob;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.SortDialog4;
import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.listener.SortCallback;
import app.listener.ValueListener;
import app.report.DeleteVendedorListener;
import app.report.LoginRedirectListener;
import app.report.OpenLoginListener;
import app.report.SellerDeleteCallback;
import app.sales.ui.SellerCursorAdapter;
import app.sales.ui.SimNaoAdapter;
import app.util.AppUtils;
import app.util.FileConstants;
import app.sms.ProviderUris;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the raw framework LoaderCallbacks, so onLoadFinished receives an untyped Object that
 * is cast to Cursor.
 */
public class HomeLstVendedoresActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    public SellerCursorAdapter adapter;
    public ListView listView;
    /**
     * Picks the ativo value the loader filters on: false lists S rows and true lists N rows, so
     * active and inactive sellers never show together.
     */
    public boolean showInactive;
    /**
     * The one loader id used by initLoader in onCreate and by every restartLoader call, so all of
     * them refer to the same query.
     */
    public int loaderId = 7;

    /**
     * Asks the user to block or unblock a seller. The gate checks below run only when the customer
     * has an agent; otherwise the yes/cancel dialog opens at once.
     */
    public void confirmBlock(final Seller seller) {
        if (Customer.getInstance().hasAgent()) {
            Seller perfilVendedor = Seller.loadCurrent();
            if (perfilVendedor == null) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado));
                return;
            } else if (perfilVendedor.isSeller()) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.opcao_indisponivel_para_o_perfil_vendedor));
                return;
            } else if (seller.isManager()) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_gerente_nao_pode_ser_bloqueado));
                return;
            } else if (!Login2Activity.isLoggedIn()) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.login_titulo_entrar))
                        .setMessage(getString(R.string.acessar_conta))
                        .setPositiveButton(getString(R.string.continuar), new LoginRedirectListener(this, this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
        }

        // Title and message both follow seller.isBlocked(), so one dialog serves block and
        // unblock, and yes passes the seller to DeleteVendedorListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(VMApp.getResourceString(seller.isBlocked() ? R.string.desbloquear : R.string.bloquear))
                .setMessage(getString(seller.isBlocked() ? R.string.deseja_desbloquear_o_vendedor : R.string.deseja_bloquear_o_vendedor))
                .setPositiveButton(getString(android.R.string.yes), new DeleteVendedorListener(this, seller))
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Chooses how a seller is deleted. Agent-mode gates run first. Then a seller with a
     * commission, or one used by no order, gets the confirm dialog, and a seller used by orders
     * gets a list of those orders instead.
     */
    public void confirmDelete(final Seller seller) {
        if (Customer.getInstance().hasAgent()) {
            Seller perfilVendedor = Seller.loadCurrent();
            if (perfilVendedor == null) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado));
                return;
            } else if (perfilVendedor.id == seller.id) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.nao_e_possivel_excluir_o_proprio_vendedor));
                return;
            } else if (perfilVendedor.isSeller()) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.opcao_indisponivel_para_o_perfil_vendedor));
                return;
            } else if (seller.isManager() && seller.hasCommission()) {
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_gerente_nao_pode_ser_excluido));
                return;
            } else if (!Login2Activity.isLoggedIn()) {
                // Unlike confirmBlock, the continue button here uses OpenLoginListener.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.login_titulo_entrar))
                        .setMessage(getString(R.string.acessar_conta))
                        .setPositiveButton(getString(R.string.continuar), new OpenLoginListener(this, this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
        }

        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        // A seller with a commission skips the order count and goes straight to the confirm
        // dialog.
        if (seller.hasCommission()) {
            showDeleteDialog(db, seller);
            return;
        }
        // number of orders that reference this seller
        SQLiteDatabase countDatabase = db.getReadableDatabase();
        Cursor countCursor = AppHelpers.queryFirst("SELECT  count(%s) FROM %s where %s = %s",
                new Object[]{"idvendedor", "pedidos", "idvendedor", seller.id}, countDatabase, null);
        // The count is read from column 0 at once, with no move call on this cursor.
        int usageCount = countCursor.getInt(0);
        countCursor.close();
        if (usageCount == 0) {
            showDeleteDialog(db, seller);
        } else {
            SQLiteDatabase readableDatabase = db.getReadableDatabase();
            List<Order2> pedidos = new ArrayList<>();
            // Orders are read newest first by idpedido and each id is loaded through get_Pedido;
            // ids that give null are left out of the list.
            Cursor cursor = readableDatabase.query("pedidos", new String[]{"idpedido"}, "idvendedor=?",
                    new String[]{String.valueOf(seller.id)}, null, null, "idpedido desc", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Order2 pedido = db.get_Pedido(cursor.getInt(cursor.getColumnIndex("idpedido")));
                        if (pedido != null) {
                            pedidos.add(pedido);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            List<String> itens = new ArrayList<>();
            // The header is added only if at least one order loaded, so if every get_Pedido
            // returns null the dialog opens with no lines. With two orders it shows the header and
            // then two pedido lines.
            if (pedidos.size() > 0) {
                itens.add(String.format(VMApp.getResourceString(R.string.o_vendedor_esta_sendo_utilizado_nos_seguintes_cadastros)));
            }

            for (Order2 o : pedidos) {
                itens.add(VMApp.getFormattedString(R.string.pedido_s, o.orderNumber));
            }

            // The list dialog gets an empty title and passes its outcome to SellerInUseCallback
            // with the same db and seller.
            CommonUtils.showListDialog(this, itens, "",
                    new SellerInUseCallback(this, this, db, seller));
        }
    }

    /**
     * Opens the seller form; sellerId 0 means a new seller. OK validates the input, checks that a
     * new code is unique, saves the seller and, in agent mode, queues or reuses a registration job
     * before the list and listeners are notified.
     */
    public void showSellerDialog(long sellerId) {
        final Seller seller;
        final boolean isNew = sellerId == 0;

        Seller currentVendedor = Seller.loadCurrent();

        // Both checks apply only in agent mode, and the null test comes first so isSeller below is
        // never called on null.
        if (Customer.getInstance().hasAgent() && currentVendedor == null) {
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado));
            return;
        }

        if (Customer.getInstance().hasAgent() && currentVendedor.isSeller()) {
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.opcao_indisponivel_para_o_perfil_vendedor));
            return;
        }
        final DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        seller = isNew ? new Seller() : db.loadSellerById(sellerId);
        // A null from loadSellerById ends the call without showing a dialog.
        if (seller == null) return;
        final HomeLstVendedoresActivity owner = HomeLstVendedoresActivity.this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_dialog_vendedor, null);
        builder.setView(dialogView);
        builder.setTitle(VMApp.getResourceString(R.string.vendedor2));
        builder.setCancelable(false);

        final EditText codeField = (EditText) dialogView.findViewById(R.id.txt_referencia);
        final EditText nameField = (EditText) dialogView.findViewById(R.id.txt_nome);
        final Spinner statusSpinner = (Spinner) dialogView.findViewById(R.id.cmbAtivo);

        statusSpinner.setAdapter(new SimNaoAdapter(this, 0));

        // The code can be typed only for a new seller; an existing seller shows its stored title
        // read-only.
        codeField.setEnabled(isNew);
        if (isNew) {
            // The suggested code is the temp prefix followed by the next vendedores sequence
            // value, so a prefix P with value 12 shows P12. New sellers also get role V.
            String tempPrefixKey = db.tempPrefix(Customer.getInstance().hasAgent());
            long value = db.nextSequence("vendedores", false);
            String code = tempPrefixKey + String.valueOf(value);
            codeField.setText(code);
            seller.role = "V";
        } else {
            codeField.setText(seller.title);
        }
        nameField.setText(seller.lastName);
        // Position 0 is chosen for an active seller and 1 for an inactive one; a new seller cannot
        // change it because the spinner is disabled below.
        statusSpinner.setSelection(seller.isActive() ? 0 : 1);
        statusSpinner.setEnabled(!isNew);

        // AlertDialog buttons dismiss the dialog, so returning after an error message closes the
        // form and the input is lost.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the code is trimmed; the name is kept as typed, so a name made only of
                // spaces passes the empty check.
                seller.title = AppHelpers.readTrimmedText(codeField);
                seller.lastName = nameField.getText().toString();

                if (seller.title.length() == 0) {
                    AppUtils.showMessage(owner, owner.getString(R.string.codigo_invalido));
                    return;
                } else if (seller.lastName.length() == 0) {
                    AppUtils.showMessage(owner, owner.getString(R.string.nome_invalido));
                    return;
                } else if (seller.lastName.length() > 50) {
                    AppUtils.showMessage(owner, owner.getString(R.string.nome_invalido));
                    return;
                }

                // The selected spinner item is cast to LabelValue and its key stored as the
                // seller's active flag.
                LabelValue selectedItem = (LabelValue) statusSpinner.getSelectedItem();
                seller.activeFlag = selectedItem.key;

                // Only new sellers are checked, since only they can type a code. The match ignores
                // case and excludes the seller's own id, so ABC clashes with an existing abc.
                if (isNew) {
                    SQLiteOpenHelper database = DatabaseHelper.getInstance(getApplicationContext());
                    long vendedorId = seller.id;
                    String codigo = seller.title;
                    SQLiteDatabase readableDatabase = database.getReadableDatabase();
                    // quotes are doubled so the typed code stays inside the SQL literal
                    Cursor cursor = AppHelpers.queryFirst(
                            "SELECT count(%s) FROM %s where %s = '%s'  COLLATE NOCASE  and %s <> %s",
                            new Object[]{"referencia", "vendedores", "referencia", codigo.replace("'", "''"), "idvendedor", vendedorId},
                            readableDatabase, null);
                    int count = cursor.getInt(0);
                    cursor.close();
                    if (count > 0) {
                        String message = String.format(VMApp.getResourceString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outro_vendedor), seller.title);
                        AppUtils.showMessage(owner, message);
                        return;
                    }
                }

                // profileId is set from the customer before every save, the same value the loader
                // filters idperfil by.
                seller.profileId = Customer.getInstance().profileRef;
                db.saveVendedor(seller);

                // In agent mode the saved seller is reloaded by id. If it has no code, it gets the
                // current time in milliseconds followed by @vendtemp.com, and the note holds that
                // same millisecond string. It is then saved again with deletedFlag S before a job
                // is looked up.
                if (Customer.getInstance().hasAgent()) {
                    Seller vendedor = db.loadSellerById(seller.id);
                    if (TextUtils.isEmpty(vendedor.code)) {
                        String guid = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        vendedor.code = AppHelpers.concatPair(guid, "@vendtemp.com");
                        vendedor.note = guid;
                    }
                    vendedor.deletedFlag = "S";
                    db.saveVendedor(vendedor);

                    JobQueue queue = JobQueue.createInstance();
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    long vendedorId = vendedor.id;
                    long jobId;
                    // jobId stays 0 when the queue's session document has no agent, and then
                    // nothing is transmitted.
                    if (!queue.session.getDocument().hasAgent()) {
                        jobId = 0L;
                    } else {
                        // A non-positive seller id stops the click with an AssertionError instead
                        // of queueing a job for it.
                        if (vendedorId <= 0L) {
                            throw new AssertionError("Job idvendedor_cad invalido.");
                        }
                        // An existing CAD_VENDEDOR job for this seller is reused, so repeated
                        // saves do not add another job.
                        jobId = queue.findJobByVendedor(
                                writableDatabase,
                                vendedorId,
                                "CAD_VENDEDOR",
                                "CAD_VEND");
                        // no pending job yet: mark the seller and queue a new registration job
                        if (jobId <= 0L) {
                            writableDatabase.update("vendedores", AppHelpers.newValues("transmitido_web", "TP"),
                                    "idvendedor=?", new String[]{String.valueOf(vendedorId)});
                            // errorMsg and total carry the CAD_VEND tag and the seller id, the
                            // same values passed to findJobByVendedor above; jobId is read only
                            // after saveJob.
                            SyncJob job = (SalesmanSyncJob) SyncJob.create(queue.helper, "CAD_VENDEDOR");
                            job.errorMsg = "CAD_VEND";
                            job.total = vendedorId;
                            queue.saveJob(job, writableDatabase);
                            jobId = job.jobId;
                        }
                    }
                    if (jobId > 0) {
                        JobRepository.transmitJob(jobId);
                    }
                }

                // Runs for new and edited sellers in both modes, after every save and any job
                // handling, so the provider, list and work-area listeners see the final row.
                ProviderUris.notifyVendedorChanged(seller.id);
                adapter.notifyDataSetChanged();

                notifyAreaChange();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Registers the CHANGE_AREA_TRAB action with the sender and then sends an intent with that
     * same action string, so the two strings must match.
     */
    public void notifyAreaChange() {
        BroadcastSender sender = BroadcastSender.getInstance(this);
        sender.addAction("com.lannotro.vendas.CHANGE_AREA_TRAB");
        sender.send(new Intent("com.lannotro.vendas.CHANGE_AREA_TRAB"), true);
    }

    /**
     * Called from onLoadFinished; onLoaderReset swaps in null directly so the adapter lets go of
     * the old cursor.
     */
    public void swapAdapterCursor(Cursor data) {
        adapter.swapCursor(data);
    }

    /**
     * Builds a confirm dialog whose submit button starts disabled and needs the check box ticked.
     * On submit, SellerDeleteCallback receives this activity, the seller and db.
     */
    public void showDeleteDialog(final DatabaseHelper db, final Seller seller) {
        final ConfirmCheckDialog dialog = new ConfirmCheckDialog(this);
        String title = VMApp.getResourceString(R.string.excluir_vendedor);
        dialog.dialog.setTitle(title);
        String message = VMApp.getResourceString(R.string.deseja_apagar_o_vendedor);
        dialog.messageView.setText(message);
        String checkBox = VMApp.getResourceString(R.string.confirmar);
        dialog.checkBox.setText(checkBox);
        dialog.setSubmitEnabled(false);
        String submit = VMApp.getResourceString(R.string.excluir);
        dialog.submitButton.setText(submit);
        dialog.setCheckVisible(true);
        dialog.setRequireCheck(true);
        dialog.submitCallback = new SellerDeleteCallback(this, seller, db);
        dialog.dialog.show();
    }

    /**
     * Wires the row actions, list taps and the loader. The loader starts last, after the adapter
     * is set on the list, so its first cursor has an adapter to go to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_vendedores_activity);
        final HomeLstVendedoresActivity self = this;

        adapter = new SellerCursorAdapter(this);
        // Each row button reports an action id with its Seller. A null item is ignored, and each
        // id is tested in its own if.
        adapter.callback = new ValueListener() {
            @Override
            public void onValueChanged(int actionId, Object item) {
                final Seller seller = (Seller) item;
                if (seller == null) return;

                if (actionId == R.id.btn_edit) {
                    showSellerDialog(seller.id);
                }

                // Share and copy work only in agent mode and only for a current profile that is
                // not a plain seller. Both hand out seller.city as the code the seller enters.
                if (actionId == R.id.btn_share) {
                    if (!Customer.getInstance().hasAgent()) {
                        AppUtils.showMessage(self, self.getString(R.string.opcao_somente_disponivel_para_verson_online_processo_cancelado));
                        return;
                    }
                    Seller perfilVendedor = Seller.loadCurrent();
                    if (perfilVendedor == null) {
                        AppUtils.showMessage(self, VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado));
                        return;
                    } else if (perfilVendedor.isSeller()) {
                        AppUtils.showMessage(self, self.getString(R.string.opcao_indisponivel_para_o_perfil_vendedor));
                        return;
                    }

                    HomeLstVendedoresActivity owner = HomeLstVendedoresActivity.this;

                    StringBuilder message = new StringBuilder();
                    // The name is uppercased, then the whole heading again. Lines end with
                    // FileConstants.LINE_SEPARATOR, and the Play Store URL follows step 1 after
                    // two spaces.
                    message
                            .append(String.format("Instruções para ativar o vendedor '%s':", seller.lastName.toUpperCase()).toUpperCase()).append(FileConstants.LINE_SEPARATOR)
                            .append("********************************************************").append(FileConstants.LINE_SEPARATOR)
                            .append("1- Faza instalação do app Vendas Mobile no aparelho do vendedor caso não estiver instalado:").append(AppHelpers.newBuilderOf("  ").append(VMApp.getPlayStoreUrl()).toString()).append(FileConstants.LINE_SEPARATOR)
                            .append(FileConstants.LINE_SEPARATOR)
                            .append("2- Abra o app e acesse o menu lateral VERSÃO ONLINE, ATIVAR VENDEDOR e informe o código do vendedor abaixo informado.").append(FileConstants.LINE_SEPARATOR)
                            .append(FileConstants.LINE_SEPARATOR)
                            .append("****************************").append(FileConstants.LINE_SEPARATOR)
                            .append(String.format("Código:  %s", seller.city)).append(FileConstants.LINE_SEPARATOR)
                            .append("****************************").append(FileConstants.LINE_SEPARATOR)
                            .append("");

                    Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Ativar vendedor");
                    intent.putExtra(Intent.EXTRA_TEXT, message.toString());
                    intent.putExtra(Intent.EXTRA_EMAIL,new String[]{""});
                    // A chooser lets the user pick the app that sends this plain-text subject and
                    // body.
                    owner.startActivity(Intent.createChooser(intent, owner.getString(R.string.compartilhar)));
                }

                if (actionId == R.id.action_copiar) {
                    if (!Customer.getInstance().hasAgent()) {
                        AppUtils.showMessage(self, self.getString(R.string.opcao_somente_disponivel_para_verson_online_processo_cancelado));
                        return;
                    }
                    Seller perfilVendedor = Seller.loadCurrent();
                    if (perfilVendedor == null) {
                        AppUtils.showMessage(self, VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado));
                        return;
                    } else if (perfilVendedor.isSeller()) {
                        AppUtils.showMessage(self, self.getString(R.string.opcao_indisponivel_para_o_perfil_vendedor));
                        return;
                    }

                    String code = seller.city;
                    ClipboardManager clipboard = (ClipboardManager) VMApp.instance.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(VMApp.getResourceString(R.string.compartilhar), code);
                    // The clipboard is written and the toast shown only when the service lookup
                    // returned a manager.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(VMApp.instance.getApplicationContext(), VMApp.getResourceString(R.string.copiado_para_a_area_de_transferencia), Toast.LENGTH_SHORT).show();
                    }
                }

                if (actionId == R.id.action_bloquear) {
                    confirmBlock(seller);
                }

                if (actionId == R.id.btn_delete) {
                    confirmDelete(seller);
                }
            }
        };


        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(adapter);
        // A tap reads the _id alias, which onCreateLoader maps from idvendedor, and opens the edit
        // form for that seller.
        AdapterView.OnItemClickListener act = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Cursor c = (Cursor) parent.getItemAtPosition(position);
                if (c == null) return;

                long sellerId = c.getLong(c.getColumnIndex("_id"));
                showSellerDialog(sellerId);
            }
        };
        listView.setOnItemClickListener(act);

        getLoaderManager().initLoader(loaderId, null, this);
    }

    /**
     * Selects every column plus idvendedor as _id for the current profile and one ativo value,
     * sorted by ordem then idvendedor. With showInactive false and profileRef 3, the arguments are
     * 3 and S.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ProviderUris.vendedoresUri;
        String[] cols = {"*", "idvendedor as _id"};

        String selection = "idperfil=? and ativo=? ";
        String activeFlag = showInactive ? "N" : "S";
        String[] selArgs = {String.valueOf(Customer.getInstance().profileRef), activeFlag};
        String sortOrder = "ordem,idvendedor";
        CursorLoader loader = new CursorLoader(this, uri, cols, selection, selArgs, sortOrder);
        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_vendedores, menu);

        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapAdapterCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    /**
     * Returns true for every item, whether handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_add) {
            showSellerDialog(0);
        } else if (itemId == R.id.action_exibir_inativos) {
            // The check mark is flipped by hand and copied into showInactive before the restart,
            // so the new query uses it.
            item.setChecked(!item.isChecked());
            showInactive = item.isChecked();
            getLoaderManager().restartLoader(loaderId, null, this);
        } else if (itemId == R.id.action_ordenar) {
            // Reloads each seller in the adapter's current cursor, in display order. Column 0 is
            // taken as the seller id, so the first column of the * projection must hold
            // idvendedor.
            final List<Seller> sellerList = new ArrayList<>();
            DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
            Cursor c = adapter.getCursor();
            if (c != null && c.moveToFirst()) {
                do {
                    long vendedorId = c.getLong(0);
                    Seller seller = db.loadSellerById(vendedorId);
                    if (seller != null) {
                        sellerList.add(seller);
                    }
                } while (c.moveToNext());
            }

            // onSort numbers sellerList from 1 in its current order, writes each number to that
            // seller's ordem and restarts the loader. Three sellers get 1, 2 and 3. Only sellers
            // in the shown set, active or inactive, are renumbered; the other set keeps its old
            // ordem values.
            SortDialog4 dialog = new SortDialog4(this, sellerList, new SortCallback() {
                @Override
                public void onSort() {
                    int i = 0;
                    DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
                    for (Seller seller : sellerList) {
                        seller.position = ++i;
                        long vendedorId = seller.id;
                        SQLiteDatabase database = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("ordem", i);
                        database.update("vendedores", values, "idvendedor=?", new String[]{String.valueOf(vendedorId)});
                    }
                    getLoaderManager().restartLoader(loaderId, null, HomeLstVendedoresActivity.this);
                }
            });

            dialog.dialogBuilder.show();
        }

        return true;
    }
}
