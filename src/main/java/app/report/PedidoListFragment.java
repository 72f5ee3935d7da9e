/*
 * Builds the orders screen in code: a list, an empty-list text and floating buttons for a new sale
 * or quote. It fills the list with a SQL query put together from the saved filter JSON and the
 * chosen sort. Every row popup item is routed to an order action: sharing, route or load
 * assignment, web transmission, cancel or delete, promissory notes, price refresh, booklet and
 * Bluetooth print. reloadList is the only place the adapter's cursor is replaced. It runs on
 * create, on resume, on activity results and after most actions. PedidoTask re-prices an order in
 * the background, and PedidoShareHelper builds PDFs, receipts and images and runs the after-save
 * questions.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.dialogs.ConfirmCheckDialog;
import app.dialogs.OrderFilterDialog;
import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.listener.OrderClickListener;
import app.listener.RecipientMarker;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.Prefs;
import app.sales.db.Rota;
import app.sales.ui.OrderCursorAdapter;
import app.util.AppUtils;
import app.util.FileConstants;

/**
 * Orders tab of MainActivity: the current profile's orders and quotes, newest first (or in the
 * order chosen under "Ordenação"), narrowed by the filter of OrderFilterDialog. Each row
 * (OrderCursorAdapter) opens its share, history and options popups with this fragment as the menu
 * listener; the row the user touched last is the adapter's selectedHolder.
 */
public class PedidoListFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /** Request code of the order editor opened for a new order or quote. */
    public static final int REQ_NOVO_PEDIDO = 456;

    /** Preference holding the id (203..210) of the last share action, shown on each row. */
    public static final String PREF_ACAO_COMPARTILHAR = "acao_compartilhar_pedido";

    /**
     * Shown both as the empty-list text and as the toast when a picker has nothing to list.
     */
    static final String NENHUM_REGISTRO = "Nenhum registro encontrado";

    /**
     * Ids of the options items added in onCreateOptionsMenu; the other three items use resource
     * ids, and onOptionsItemSelected matches both kinds in one switch.
     */
    public static final int MENU_FILTRAR = 1;
    public static final int MENU_ORDENAR = 2;
    public static final int MENU_LIMPAR_FILTRO = 3;
    public static final int MENU_EXCLUIR_FILTROS = 4;

    public ListView listView;
    public TextView emptyView;
    /**
     * Owns the list cursor: reloadList swaps it and onDestroyView releases it.
     */
    public OrderCursorAdapter adapter;
    public FloatingActionMenu fabMenu;

    /** 0 = date, newest first; 1 = number; 2 = customer name; 3 = total value. */
    public int ordenacao = 0;
    /** TAG_FILTRO of the filter in force ("" = none). */
    public String tagFiltro = "";
    /** JSON of the filter in force ("" = none). */
    public String filtroJson = "";
    /** Order of the row whose share popup was opened last. */
    public Order2 selectedOrder;

    /** An order changed by a share or e-mail action: redraw the rows. */
    public final Observer orderObserver = new Observer() {
        // The redraw is posted to the UI thread because views may only be touched there; a
        // detached fragment has no activity and skips it.
        @Override
        public void update(Observable o, Object arg) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.invalidateViews();
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);

        // A FrameLayout stacks the list, the empty text over it, and the button menu anchored at
        // the bottom end.
        FrameLayout root = new FrameLayout(context);

        listView = new ListView(context);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText(NENHUM_REGISTRO);
        emptyView.setGravity(Gravity.CENTER);
        // Hidden until reloadList finds no rows.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        fabMenu = new FloatingActionMenu(context);
        // Tapping outside the open button menu closes it.
        fabMenu.setClosedOnTouchOutside(true);
        FloatingActionButton fabPedido = new FloatingActionButton(context);
        fabPedido.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabPedido.setLabelText(VMApp.getResourceString(R.string.nova_venda));
        // The sale button and the quote button use different listener classes; each is given the
        // menu as well as this fragment.
        fabPedido.setOnClickListener(new NewOrderClickListener(this, fabMenu));
        fabMenu.addMenuButton(fabPedido);
        FloatingActionButton fabOrcamento = new FloatingActionButton(context);
        fabOrcamento.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabOrcamento.setLabelText(VMApp.getResourceString(R.string.novo_orcamento));
        fabOrcamento.setOnClickListener(new NewOrderClick(this, fabMenu));
        fabMenu.addMenuButton(fabOrcamento);
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        root.addView(fabMenu, fabParams);

        // The saved sort is read before the first reloadList, so the first query already uses it.
        ordenacao = Prefs.getInt("ordenacao_vendas");

        // 203 is the default share action when none is saved; compartilhar handles it by opening
        // the PDF.
        adapter = new OrderCursorAdapter(context, Prefs.getIntDefault(PREF_ACAO_COMPARTILHAR, 203),
                new RowActionListener(this, context), new OrderClickListener() {
                    @Override
                    public void onOrderClicked(Object order) {
                        Order2 pedido = (Order2) order;
                        Intent intent = AppUtils.createOrderIntent(getActivity());
                        intent.putExtra("idpedido", pedido.orderId);
                        // Request code 1 is not REQ_NOVO_PEDIDO, so coming back from editing an
                        // existing order only reloads the list and skips the after-save questions.
                        startActivityForResult(intent, 1);
                    }
                });
        listView.setAdapter(adapter);

        // The first query runs here; onResume runs it again each time the fragment is shown, so
        // changes made in other screens appear.
        reloadList();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Passing null makes the adapter close its old cursor, so the query result is not kept
            // open after the view is gone.
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /**
     * Queries the orders again with the filter and sort order in force. Values from the filter go
     * in as parameters.
     */
    public void reloadList() {
        // Does nothing before the view and adapter exist, or once the fragment is detached.
        if (adapter == null || getActivity() == null) {
            return;
        }
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Every query is limited to the logged-in user's orders; each filter clause below is
        // joined to this with "and".
        StringBuilder where = new StringBuilder("p.idusuario = ?");
        List<String> args = new ArrayList<>();
        // args grows in the same order as the ? marks appended to where, because rawQuery binds
        // them by position.
        args.add(String.valueOf(AppUtils.getLoggedUserId(getActivity())));

        if (filtroJson != null && !filtroJson.isEmpty()) {
            // A string that is not valid JSON throws in the constructor, before any clause is
            // added, so the list then shows all of the user's orders.
            try {
                JSONObject json = new JSONObject(filtroJson);
                addInFilter(json, "status_ped", "p.status_ped", where, args);
                addInFilter(json, "status_frete", "p.status_frete", where, args);
                // ifnull maps a missing flag to 'N', so a filter for 'N' also matches rows where
                // the flag was never set.
                addInFilter(json, "arquivado", "ifnull(p.arquivado, 'N')", where, args);
                addInFilter(json, "tipo_frete", "p.tipo_frete", where, args);
                addInFilter(json, "status_email_env", "ifnull(p.status_email_env, 'N')", where, args);
                addInFilter(json, "status_email_env_rep", "ifnull(p.status_email_env_rep, 'N')", where, args);
                // Here a missing value maps to the empty string, so the filter can select those
                // rows with ''.
                addInFilter(json, "transmitido_web", "ifnull(p.transmitido_web, '')", where, args);
                addInFilter(json, "transmitido", "ifnull(p.transmitido, 'N')", where, args);
                addLikeFilter(json, "nro_pedido", "p.nro_pedido", where, args);
                addLikeFilter(json, "nome", "e.nome", where, args);
                addLikeFilter(json, "nro_ordem_compra", "p.nro_ordem_compra", where, args);
                addLikeFilter(json, "transp.nome", "t.nome", where, args);
                addLikeFilter(json, "obs_pedido", "p.obs_pedido", where, args);
                // The _INI and _FIM keys bound a range that is inclusive at both ends and compared
                // by day.
                addDateFilter(json, "DT_PEDIDO_INI", "p.dt_pedido", ">=", where, args);
                addDateFilter(json, "DT_PEDIDO_FIM", "p.dt_pedido", "<=", where, args);
                addDateFilter(json, "DT_ENTREGA_INI", "p.dt_entrega", ">=", where, args);
                addDateFilter(json, "DT_ENTREGA_FIM", "p.dt_entrega", "<=", where, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The sort clause comes only from the fixed strings below, so only the filter values need
        // binding.
        String orderBy;
        switch (ordenacao) {
            case 1:
                orderBy = "p.nro_pedido desc";
                break;
            case 2:
                // collate nocase sorts names without regard to case; within one customer the
                // newest orders come first.
                orderBy = "e.nome collate nocase, p.dt_pedido desc";
                break;
            case 3:
                orderBy = "p.vlr_total desc";
                break;
            default:
                // strftime('%s') turns the stored date into seconds for the sort; the order id
                // breaks ties between orders with the same date.
                orderBy = "strftime('%s', p.dt_pedido) desc, p.idpedido desc";
                break;
        }

        // The id is aliased _id because CursorAdapter needs that column. It is selected again as
        // column 1, which the grouped e-mail and PDF actions read.
        String sql = "select p.idpedido as _id, p.idpedido from pedidos p"
                + " left join empresas e on e.idempresa = p.idempresa"
                + " left join empresas t on t.idempresa = p.idempresa_trans"
                + " where " + where + " order by " + orderBy;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = db.getReadableDatabase();
            // A failed query leaves cursor null; the adapter then has no rows and the empty text
            // appears.
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.changeCursor(cursor);
        emptyView.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns a JSON array into "column in (?, ?, ...)" with one bound value per element. Under
     * status_ped, ["A","F"] adds " and p.status_ped in (?, ?)" with args A and F. A missing or
     * empty array adds nothing.
     */
    static void addInFilter(JSONObject json, String key, String column, StringBuilder where, List<String> args) {
        JSONArray values = json.optJSONArray(key);
        if (values == null || values.length() == 0) {
            return;
        }
        where.append(" and ").append(column).append(" in (");
        for (int i = 0; i < values.length(); i++) {
            where.append(i == 0 ? "?" : ", ?");
            args.add(values.optString(i));
        }
        where.append(")");
    }

    /**
     * Substring match: "abc" is bound as "%abc%". A missing or empty value adds nothing.
     */
    static void addLikeFilter(JSONObject json, String key, String column, StringBuilder where, List<String> args) {
        String value = json.optString(key, "");
        if (value.isEmpty()) {
            return;
        }
        where.append(" and ").append(column).append(" like ?");
        args.add("%" + value + "%");
    }

    /**
     * Both sides go through SQLite date(), so an order stored with a time on the end day still
     * passes the <= bound.
     */
    static void addDateFilter(JSONObject json, String key, String column, String op, StringBuilder where, List<String> args) {
        String value = json.optString(key, "");
        if (value.isEmpty()) {
            return;
        }
        where.append(" and date(").append(column).append(") ").append(op).append(" date(?)");
        args.add(value);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fourth argument is the display position, so the items appear in the order added
        // here.
        menu.add(0, MENU_FILTRAR, 0, VMApp.getResourceString(R.string.filtrar));
        menu.add(0, MENU_ORDENAR, 1, VMApp.getResourceString(R.string.ordenacao));
        menu.add(0, MENU_LIMPAR_FILTRO, 2, "Limpar filtro");
        menu.add(0, MENU_EXCLUIR_FILTROS, 3, "Excluir filtros salvos");
        // The last three items reuse resource ids; onOptionsItemSelected matches them by those
        // ids.
        menu.add(0, R.id.action_enviar_email_pedido, 4, VMApp.getResourceString(R.string.res_enviar_emails));
        menu.add(0, R.id.action_agr_pdf_imprimir, 5, "PDF agrupado");
        menu.add(0, R.id.action_enviar_email_config, 6, VMApp.getResourceString(R.string.envio_de_e_mails));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case MENU_FILTRAR: {
                OrderFilterDialog dialog = new OrderFilterDialog(activity,
                        VMApp.getResourceString(R.string.venda), VMApp.getResourceString(R.string.entrega));
                // The chosen filter comes back through VersaoProCallback, which holds this
                // fragment.
                dialog.resultListener = new VersaoProCallback(this);
                dialog.dialogBuilder.setTitle(VMApp.getResourceString(R.string.filtrar));
                dialog.dialogBuilder.show();
                return true;
            }
            case MENU_ORDENAR: {
                String[] opcoes = {"Data", "Número", VMApp.getResourceString(R.string.cliente), "Valor total"};
                new AlertDialog.Builder(activity)
                        .setTitle(VMApp.getResourceString(R.string.ordenacao))
                        .setSingleChoiceItems(opcoes, ordenacao, new SortOrderClickListener(this))
                        .setNegativeButton(android.R.string.cancel, new DismissListener(this))
                        .show();
                return true;
            }
            case MENU_LIMPAR_FILTRO:
                // Clearing both strings makes reloadList skip the JSON parsing and query all of
                // the user's orders.
                tagFiltro = "";
                filtroJson = "";
                reloadList();
                return true;
            case MENU_EXCLUIR_FILTROS: {
                DatabaseHelper db = DatabaseHelper.getInstance(activity);
                List<String> nomes = new ArrayList<>();
                // Saved filters live in the generic registros table under the PREFIX_FILTRO_PEDIDO
                // tag, limited to the user and the current profile, and are listed by name.
                Cursor c = db.getReadableDatabase().query("registros", new String[]{"nome"},
                        "tag = ? and idusuario = ? and idperfil = ?",
                        new String[]{"PREFIX_FILTRO_PEDIDO", String.valueOf(AppUtils.getLoggedUserId(activity)), String.valueOf(db.profileId)},
                        null, null, "nome");
                if (c != null) {
                    while (c.moveToNext()) {
                        nomes.add(c.getString(0));
                    }
                    c.close();
                }
                if (nomes.isEmpty()) {
                    Toast.makeText(activity, NENHUM_REGISTRO, Toast.LENGTH_LONG).show();
                    return true;
                }
                String[] names = nomes.toArray(new String[0]);
                // The same checked array goes to CheckedItemsListener so the ticks are recorded in
                // it; the delete listener gets the names in the same positions.
                boolean[] checked = new boolean[names.length];
                new AlertDialog.Builder(activity)
                        .setTitle("Excluir filtros salvos")
                        .setMultiChoiceItems(names, checked, new CheckedItemsListener(this, checked))
                        .setPositiveButton(VMApp.getResourceString(R.string.excluir), new ClearSelectedRecordsListener(this, names))
                        .setNegativeButton(android.R.string.cancel, new DismissListener(this))
                        .show();
                return true;
            }
            case R.id.action_enviar_email_pedido:
            case R.id.action_agr_pdf_imprimir: {
                ArrayList<String> ids = new ArrayList<>();
                Cursor c = adapter.getCursor();
                // Walks every row of the current cursor, so the grouped actions get the orders the
                // filter shows, in screen order; column 1 is p.idpedido.
                for (int i = 0; c != null && c.moveToPosition(i); i++) {
                    ids.add(c.getString(1));
                }
                startActivity(new Intent(activity, item.getItemId() == R.id.action_enviar_email_pedido
                        ? com.lannotro.vendas.drawer.HomeLstEnvioEmailsFragment.class
                        : com.lannotro.vendas.drawer.HomeLstGrupoPDFActivity.class).putStringArrayListExtra("fetchList", ids));
                return true;
            }
            case R.id.action_enviar_email_config: {
                app.dialogs.EnvioEmailDialog dialog = new app.dialogs.EnvioEmailDialog(activity, null);
                dialog.dialog.show();
                // The button listeners are attached after show because AlertDialog creates its
                // buttons only then; listeners attached this way keep the dialog open until they
                // close it.
                dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(dialog.onConfirmListener);
                dialog.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(dialog.onCancelListener);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning editor refreshes the list. Only a new order returned with RESULT_OK and a
        // positive id (the default is 0) starts the after-save questions.
        reloadList();
        if (requestCode == REQ_NOVO_PEDIDO && resultCode == Activity.RESULT_OK && data != null) {
            long idpedido = data.getLongExtra("idpedido", 0);
            if (idpedido > 0) {
                PedidoShareHelper.iniciarFluxoPosPedido(getActivity(), idpedido);
            }
        }
    }

    /**
     * Items of the rows' popups: share actions 203..210 (on selectedOrder) and the options menus
     * menu_pedido_opcoes / menu_orcamento_opcoes and the finance menu menu_pedido_opcoes_finan (on
     * the adapter's selectedHolder).
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        FragmentActivity activity = getActivity();
        int id = item.getItemId();
        // Items 203 to 210 come from the share popup; the chosen item becomes the saved default
        // shown on every row's button.
        if (id >= 203 && id <= 210) {
            // If no share popup was opened yet, the item is left unhandled.
            if (selectedOrder == null) {
                return false;
            }
            Prefs.putInt(PREF_ACAO_COMPARTILHAR, id);
            adapter.shareAction = id;
            adapter.shareIconRes = adapter.iconMap.get(id);
            adapter.loadShareIcon(id);
            // Registers the observer so that share or e-mail work that later changes the order
            // redraws the rows.
            selectedOrder.listeners.addObserver(orderObserver);
            PedidoShareHelper.compartilhar(activity, selectedOrder, id, false);
            // Redraws at once so every row shows the new share icon.
            listView.invalidateViews();
            return true;
        }

        // Everything below acts on the row touched last, not on selectedOrder.
        PedidoExportState state = adapter.selectedHolder;
        if (state == null || state.pedido == null) {
            return false;
        }
        Order2 pedido = state.pedido;
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        if (id == R.id.act_pedido_incluir_em_rota) {
            List<Rota> rotas = db.listRotasByUsuario(AppUtils.getLoggedUserId(activity));
            if (rotas.isEmpty()) {
                Toast.makeText(activity, NENHUM_REGISTRO, Toast.LENGTH_LONG).show();
                return true;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.rotas))
                    .setSingleChoiceItems(toLabels(rotas), -1, new RouteSaleConfirmListener(this, rotas, state, db))
                    .setNegativeButton(android.R.string.cancel, new DismissListener(this))
                    .show();
            return true;
        }
        if (id == R.id.act_pedido_incluir_em_carga) {
            List<ConfigEntry> cargas = db.getLoads(AppUtils.getLoggedUserId(activity));
            if (cargas.isEmpty()) {
                Toast.makeText(activity, NENHUM_REGISTRO, Toast.LENGTH_LONG).show();
                return true;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.cargas))
                    .setSingleChoiceItems(toLabels(cargas), -1, new SaleAddToLoadListener(this, cargas, state, db))
                    .setNegativeButton(android.R.string.cancel, new DismissListener(this))
                    .show();
            return true;
        }
        if (id == R.id.act_pedido_transmitir_online_v2) {
            transmitir(db, pedido);
            return true;
        }
        if (id == R.id.act_pedido_cancelar_online_v2) {
            // Cancelling and deleting both ask first; confirmar reloads the list after a yes.
            confirmar(activity, VMApp.getResourceString(R.string.res_cancelar) + "?", new OrderDeleteCallback(this, db, pedido));
            return true;
        }
        if (id == R.id.act_pedido_apagar) {
            confirmar(activity, VMApp.getResourceString(R.string.deseja_exclir_a_venda), new PedidoDeleter(this, pedido, db));
            return true;
        }
        if (id == R.id.act_pedido_promissorias) {
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.notas_promissorias))
                    .setSingleChoiceItems(new String[]{VMApp.getResourceString(R.string.visualiar_pdf),
                            VMApp.getResourceString(R.string.impressora_bluetooth)}, 0, null)
                    .setPositiveButton(android.R.string.ok, new DialogOptionListener(this, pedido))
                    .setNegativeButton(android.R.string.cancel, new DismissListener(this))
                    .show();
            return true;
        }
        if (id == R.id.act_pedido_atualizar_precos) {
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.atualizar_precos))
                    .setItems(new String[]{VMApp.getResourceString(R.string.tabela_de_preco),
                            VMApp.getResourceString(R.string.nova_tabela_de_precos)}, new PriceTableChoiceListener(this, state))
                    .show();
            return true;
        }
        if (id == R.id.act_pedido_carne) {
            // The booklet is filled with the order's titles before the dialog, so sharing and
            // printing use the same list.
            app.boleto.CarnePageRenderer carne = new app.boleto.CarnePageRenderer();
            carne.items.addAll(db.listTitulosByPedido(pedido.orderId));
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.carne_para_pagamento))
                    .setItems(new String[]{VMApp.getResourceString(R.string.compartilhar),
                            VMApp.getResourceString(R.string.imprimir)}, new app.boleto.PrintClickListener(carne, activity))
                    .show();
            return true;
        }
        if (id == R.id.act_pedido_imprimir_bluetooth) {
            // The order's receipt, the logo and the booklet of its titles in one print; the
            // booklet box follows the "Imprimir carnê" setting.
            app.boleto.PrintJob job = new app.boleto.PrintJob();
            job.context = activity;
            job._text = PedidoShareHelper.textoRecibo(activity, pedido);
            job._textFile = app.sales.db.Customer.getUserThumbFile().getAbsolutePath();
            job._items = db.listTitulosByPedido(pedido.orderId);
            android.widget.CheckBox texto = new android.widget.CheckBox(activity);
            texto.setText(PedidoShareHelper.tituloPedido(pedido));
            texto.setChecked(true);
            android.widget.CheckBox logo = new android.widget.CheckBox(activity);
            logo.setText(R.string.imprimir_logo);
            // The boxes start from the saved preferences: the logo is on by default and the
            // booklet off.
            logo.setChecked(Prefs.getBoolean("imprimir_logo_bluetooth_representada", true));
            android.widget.CheckBox carne = new android.widget.CheckBox(activity);
            carne.setText(R.string.imprimir_carne);
            carne.setChecked(Prefs.getBoolean("imprimir_carne_bluetooth", false));
            android.widget.LinearLayout boxes = new android.widget.LinearLayout(activity);
            boxes.setOrientation(android.widget.LinearLayout.VERTICAL);
            boxes.addView(texto);
            boxes.addView(logo);
            boxes.addView(carne);
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.impressora_bluetooth))
                    .setView(boxes)
                    .setPositiveButton(VMApp.getResourceString(R.string.imprimir), new app.boleto.PrintConfirmListener(job, texto, logo, carne))
                    .setNegativeButton(android.R.string.cancel, new app.boleto.DismissClickListener(job))
                    .show();
            return true;
        }
        return false;
    }

    /** Queues the order for the web panel and sends the jobs once they are committed. */
    void transmitir(final DatabaseHelper db, final Order2 pedido) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Long> jobs;
                SQLiteDatabase sql = db.getWritableDatabase();
                // Enqueueing runs in one transaction, so all jobs of the order are stored or none
                // are; transmission starts only after endTransaction has committed them.
                sql.beginTransaction();
                try {
                    jobs = JobQueue.createInstance().enqueuePedido(sql, pedido);
                    sql.setTransactionSuccessful();
                } finally {
                    sql.endTransaction();
                }
                // A null or empty job list means there is nothing to send.
                if (jobs != null && !jobs.isEmpty()) {
                    JobRepository.transmitJobs(jobs);
                }
                // getActivity is null when the fragment left while the thread ran; the reload is
                // then skipped.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadList();
                        }
                    });
                }
            }
        }).start();
    }

    /** Yes/no question; the callback runs on yes, then the list reloads. */
    void confirmar(Activity activity, String message, final app.listener.BooleanCallback onYes) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(VMApp.getResourceString(R.string.sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives TRUE; the list reload is posted 500 ms later
                        // instead of running right away.
                        onYes.onResult(Boolean.TRUE);
                        dialog.dismiss();
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloadList();
                            }
                        }, 500);
                    }
                })
                .setNegativeButton(VMApp.getResourceString(R.string.nao), new DismissListener(this))
                .show();
    }

    /**
     * Each item's toString becomes a dialog row, so a chosen index maps back to the same list
     * element.
     */
    static String[] toLabels(List<?> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        return labels;
    }

    /**
     * Re-reads the prices of an order's items from a price table (the order's own table when
     * table is null), recomputes the item and order totals and saves them, then reloads the list.
     */
    public class PedidoTask extends AsyncTask<Void, Void, Boolean> {
        public final long orderId;
        /**
         * Null means the order's own table, so the refresh keeps the table and re-reads its
         * prices.
         */
        public final PriceTable table;

        public PedidoTask(long orderId, PriceTable table) {
            this.orderId = orderId;
            this.table = table;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                Order2 pedido = db.readPedido(null, orderId);
                // A missing order ends with false, so the error toast is shown.
                if (pedido == null) {
                    return false;
                }
                long tableId = table != null ? table.id : pedido.priceTableId;
                double total = 0;
                SQLiteDatabase sql = db.getWritableDatabase();
                sql.beginTransaction();
                try {
                    for (OrderItem3 item : db.loadOrderItems(orderId)) {
                        // Items that have no price in the table keep their stored unit price and
                        // total, but still count toward the order total.
                        PriceTableItem price = db.findTabPrecoItem(tableId, item.materialId);
                        if (price != null) {
                            item.unitPrice = price.unitPrice;
                            // Example: quantity 3, unit price 10.00 and discount 2.00 give 28.00.
                            item.totalValue = item.quantity * item.unitPrice - item.discountValue;
                            android.content.ContentValues values = new android.content.ContentValues();
                            values.put("vlr_unit", item.unitPrice);
                            values.put("vlr_total", item.totalValue);
                            sql.update("pedidos_itens", values, "idpeditem = ?", new String[]{String.valueOf(item.itemId)});
                        }
                        total += item.totalValue;
                    }
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put("idtabpreco", tableId);
                    values.put("vlr_bruto", total);
                    // Order total is the item sum less the order discount plus freight: items 100,
                    // discount 5 and freight 12 give 107, while vlr_bruto stays 100.
                    values.put("vlr_total", total - pedido.discountValue + pedido.freightValue);
                    sql.update("pedidos", values, "idpedido = ?", new String[]{String.valueOf(orderId)});
                    // The item updates and the order update commit together; an exception leaves
                    // none applied and the task returns false.
                    sql.setTransactionSuccessful();
                } finally {
                    sql.endTransaction();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean ok) {
            // onPostExecute runs on the main thread; if the fragment left meanwhile, there is no
            // toast and no reload.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Toast.makeText(activity, VMApp.getResourceString(ok ? R.string.processo_finalizado : R.string.erro_ao_gerar_o_relatorio),
                    Toast.LENGTH_LONG).show();
            reloadList();
        }
    }

    /**
     * Row action marker handed to OrderCursorAdapter: the row buttons reach the fragment through
     * it.
     */
    public static class RowActionListener implements RecipientMarker {
        public final PedidoListFragment fragment;
        public final Context context;

        public RowActionListener(PedidoListFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }
    }

    /** The row's quick-share button: repeats the last share action on the order. */
    public static class ShareDialog {
        public static void show(FragmentActivity activity, Order2 order, boolean hideValues, Runnable onDone) {
            // Falls back to 203 when no action was saved, the same default the adapter uses.
            int action = Prefs.getIntDefault(PREF_ACAO_COMPARTILHAR, 203);
            PedidoShareHelper.compartilhar(activity, order, action, hideValues);
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    /**
     * Sharing and the steps after an order is saved: ask to schedule a visit, then for an
     * electronic signature, then to print (each question can be switched off in the sales
     * settings).
     */
    public static class PedidoShareHelper {

        /** "Venda 123" or "Orçamento 123", plus the customer's name when known. */
        public static String tituloPedido(Order2 order) {
            // Any type other than "O" counts as a sale; only "O" is a quote.
            String titulo = !"O".equals(order.orderType)
                    ? String.format(VMApp.getResourceString(R.string.venda_s), order.orderNumber)
                    : String.format(VMApp.getResourceString(R.string.orcamento_s), order.orderNumber);
            Company2 company = order.getCompany();
            // The customer's name is added only when it is non-empty, so a missing company leaves
            // just the type and number.
            if (company != null && company.displayName() != null && !company.displayName().isEmpty()) {
                titulo += " - " + company.displayName();
            }
            return titulo;
        }

        /** Body text of a shared order, as set in the sales settings. */
        public static String textoCompartilhamento() {
            // The text configured in the settings, or the stock thank-you message when none is
            // set.
            return Prefs.getString("texto_comparth_corpo",
                    VMApp.getResourceString(R.string.prop_config_grato_pela_aquisicao_dos_produtos));
        }

        /** New (empty) PDF file in the shared folder, named after the order. */
        public static File criarArquivoPedido(Order2 order) throws java.io.IOException {
            // createTempFile inserts a unique part after the underscore and adds the .pdf suffix,
            // so repeated shares do not overwrite each other.
            String nome = AppUtils.sanitizeFileName(tituloPedido(order)) + "_";
            return File.createTempFile(nome, FileConstants.DOT_PDF, AppUtils.getSharedDir());
        }

        /** Writes the order's PDF (report model from the settings) and returns the file. */
        public static File gerarPdf(Activity activity, Order2 order, boolean hideValues) throws java.io.IOException {
            File file = criarArquivoPedido(order);
            BaseReportPrinter.ReportRequest request = new BaseReportPrinter.ReportRequest();
            // The report layout follows the model chosen in the settings.
            request.type = AppUtils.getReportModel();
            request.pedido = order;
            request.fullReport = hideValues;
            request.context = activity;
            ByteArrayOutputStream pdf = request.build();
            FileOutputStream out = new FileOutputStream(file);
            // The whole report is built in memory first, then written in one call; the stream is
            // closed even if the write fails.
            try {
                out.write(pdf.toByteArray());
            } finally {
                out.close();
            }
            return file;
        }

        /** Receipt text of the order for the Bluetooth printer (30 or 40 columns). */
        public static StringBuilder textoRecibo(Activity activity, Order2 order) {
            // Bluetooth model "9" means 40 columns; any other value, "8" by default, gives 30.
            int colunas = "9".equals(Prefs.getString("modelo_relatorio_bluetooth", "8")) ? 40 : 30;
            OrderReceiptPrinter printer = new OrderReceiptPrinter(activity, order,
                    DatabaseHelper.getInstance(activity), VMApp.instance, colunas);
            // Number of copies from the settings, 1 when unset.
            printer.copies = Prefs.getIntDefault("nro_copias_pedido_bluetooth", 1);
            printer.addContent();
            return printer.buildReceipt();
        }

        /** Runs share action 203..210 (the ids of the row's share popup) on the order. */
        public static void compartilhar(final Activity activity, final Order2 order, int action, boolean hideValues) {
            try {
                // 203 opens the PDF in a viewer, 205 previews the Bluetooth receipt, 206 shares a
                // 40-column text receipt, 208 shares the first page as an image, and 210 asks whom
                // to e-mail. 207, 209 and any other id share the PDF file.
                switch (action) {
                    case 203:
                        AppUtils.openPdfFile(activity, gerarPdf(activity, order, hideValues));
                        break;
                    case 205: {
                        BluetoothPrinter printer = new BluetoothPrinter(activity);
                        printer.setText(textoRecibo(activity, order));
                        printer.feedLines = AppUtils.getBluetoothFeedLines();
                        printer.showPreviewDialog();
                        break;
                    }
                    case 206: {
                        SaleReceipt receipt = new SaleReceipt(activity, order, DatabaseHelper.getInstance(activity),
                                VMApp.instance, 40, true);
                        receipt.addContent();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, tituloPedido(order));
                        intent.putExtra(Intent.EXTRA_TEXT, receipt.buildReceipt().toString());
                        // The chooser lets the user pick the app to send the text receipt with.
                        activity.startActivity(Intent.createChooser(intent, tituloPedido(order)));
                        break;
                    }
                    case 208:
                        compartilharImagem(activity, order, hideValues);
                        break;
                    case 210: {
                        String[] opcoes = {VMApp.getResourceString(R.string.cliente), VMApp.getResourceString(R.string.representada)};
                        // The dialog offers customer and represented company; "customer" is
                        // checked first, and SendEmailListener acts on OK.
                        new AlertDialog.Builder(activity)
                                .setTitle(tituloPedido(order))
                                .setSingleChoiceItems(opcoes, 0, null)
                                .setPositiveButton(android.R.string.ok, new SendEmailListener(order, activity))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        break;
                    }
                    case 207:
                    case 209:
                    default: {
                        File file = gerarPdf(activity, order, hideValues);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_SUBJECT, tituloPedido(order));
                        intent.putExtra(Intent.EXTRA_TEXT, textoCompartilhamento());
                        // The file is sent as a content URI, and the receiving app is granted read
                        // permission on it.
                        intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent, tituloPedido(order)));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, PDF generation included, ends in a printed stack trace and a toast
                // instead of a crash.
                Toast.makeText(activity, VMApp.getResourceString(R.string.erro_ao_gerar_o_relatorio), Toast.LENGTH_LONG).show();
            }
        }

        /** Renders the first PDF page to a JPEG and shares it. */
        static void compartilharImagem(Activity activity, Order2 order, boolean hideValues) throws java.io.IOException {
            File pdf = gerarPdf(activity, order, hideValues);
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            // The image is written next to the PDF, with the same name and a .jpg extension.
            File image = new File(pdf.getParentFile(), pdf.getName().replace(FileConstants.DOT_PDF, ".jpg"));
            try {
                PdfRenderer.Page page = renderer.openPage(0);
                // The page is rendered at twice its point size, 1190 x 1684 for A4, for a sharper
                // image. The white fill comes first because the renderer paints only the page
                // content and JPEG stores no transparency.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // The page must be closed before the renderer; the renderer and the descriptor are
                // closed even when rendering fails.
                page.close();
                FileOutputStream out = new FileOutputStream(image);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } finally {
                renderer.close();
                fd.close();
            }
            Uri uri = AppUtils.getFileUri(image);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, tituloPedido(order)));
        }

        /** After an order is saved: first question of the chain (visit, signature, print). */
        public static void iniciarFluxoPosPedido(Activity activity, long idpedido) {
            if (activity == null) {
                return;
            }
            // An order that cannot be read ends the chain silently.
            Order2 order = DatabaseHelper.getInstance(activity).readPedido(null, idpedido);
            if (order == null) {
                return;
            }
            if (Prefs.getBoolean("pergunta_agendar_visita_apos_inserir_pedido_2", true)) {
                perguntar(activity, "Deseja agendar uma visita para este cliente?",
                        new VisitConfirmListener(activity, order), new AgendarVisitaCallback(activity, order));
            } else {
                // With the visit question switched off, the chain goes straight to the signature
                // question.
                perguntarAssinatura(activity, order);
            }
        }

        /** Asks for the customer's electronic signature; either way the print question follows. */
        public static void perguntarAssinatura(final Activity activity, final Order2 order) {
            if (Prefs.getBoolean("pergunta_assinatura_eletr_apos_inserir_pedido_2", true)) {
                perguntar(activity, "Deseja coletar a assinatura eletrônica do cliente?",
                        new SignatureFlowCallback(activity, order), new app.listener.BooleanCallback() {
                            @Override
                            public void onResult(Boolean naoPerguntar) {
                                // Ticking "do not ask again" switches off only this question; the
                                // print question still follows.
                                if (naoPerguntar) {
                                    Prefs.putBoolean("pergunta_assinatura_eletr_apos_inserir_pedido_2", false);
                                }
                                perguntarImpressao(activity, order);
                            }
                        });
            } else {
                // With the signature question switched off, the chain goes straight to the print
                // question.
                perguntarImpressao(activity, order);
            }
        }

        /** Asks whether to print the order on the Bluetooth printer. */
        public static void perguntarImpressao(final Activity activity, final Order2 order) {
            // Last step of the chain: with the question off, nothing more happens.
            if (!Prefs.getBoolean("pergunta_imprimir_apos_inserir_pedido_2", true)) {
                return;
            }
            perguntar(activity, "Deseja imprimir a venda?", new app.listener.BooleanCallback() {
                @Override
                public void onResult(Boolean naoPerguntar) {
                    if (naoPerguntar) {
                        Prefs.putBoolean("pergunta_imprimir_apos_inserir_pedido_2", false);
                    }
                    // A yes prints through the same path as share action 205, the Bluetooth
                    // receipt preview.
                    compartilhar(activity, order, 205, false);
                }
            }, new app.listener.BooleanCallback() {
                @Override
                public void onResult(Boolean naoPerguntar) {
                    if (naoPerguntar) {
                        Prefs.putBoolean("pergunta_imprimir_apos_inserir_pedido_2", false);
                    }
                }
            });
        }

        /** Prints the promissory notes of the order's titles on the Bluetooth printer. */
        public static void imprimirPromissoria(Activity activity, Order2 order) {
            if (activity == null || order == null) {
                return;
            }
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            // An order without titles only shows the toast.
            List<BillTitle> titulos = db.listTitulosByPedido(order.orderId);
            if (titulos.isEmpty()) {
                Toast.makeText(activity, NENHUM_REGISTRO, Toast.LENGTH_LONG).show();
                return;
            }
            PromissoryNoteBuilder notes = new PromissoryNoteBuilder(activity, db, titulos, VMApp.instance);
            // A fresh builder, so only this order's notes are printed.
            notes.builder = new StringBuilder();
            notes.company = AppUtils.getCurrentConfig();
            for (BillTitle titulo : titulos) {
                // Titles without a loaded company get it from the database, or an empty Company2
                // when none is found, so appendNote always has one.
                if (titulo.company == null) {
                    Company2 company = db.getEmpresa(titulo.companyId);
                    titulo.company = company != null ? company : new Company2();
                }
                notes.appendNote(titulo);
                // A line separator follows each note.
                notes.builder.append(FileConstants.LINE_SEPARATOR);
            }
            BluetoothPrinter printer = new BluetoothPrinter(activity);
            printer.setText(notes.builder);
            printer.feedLines = AppUtils.getBluetoothFeedLines();
            printer.showPreviewDialog();
        }

        /** Yes/no question with a "do not ask again" box; both callbacks get the box state. */
        static void perguntar(Activity activity, String pergunta, app.listener.BooleanCallback sim,
                              app.listener.BooleanCallback nao) {
            ConfirmCheckDialog dialog = new ConfirmCheckDialog(activity);
            dialog.messageView.setText(pergunta);
            dialog.checkBox.setText(VMApp.getResourceString(R.string.nao_exibir_novamente));
            dialog.setCheckVisible(true);
            dialog.submitButton.setText(VMApp.getResourceString(R.string.sim));
            dialog.cancelButton.setText(VMApp.getResourceString(R.string.nao));
            // The dialog runs one of the two callbacks with the box state; this is how each step
            // can switch itself off.
            dialog.submitCallback = sim;
            dialog.cancelCallback = nao;
            dialog.dialog.show();
        }
    }
}
