/*
 * Fills order-list rows from a cursor that supplies only the "idpedido" column. For each row,
 * bindView loads the full order with its company and seller through DatabaseHelper. It then runs
 * two sums over the order's rows in the titulos table, keeps the resulting financial flags in a
 * new PedidoExportState, and sets the row's texts, icons and visibilities. Each row button first
 * stores that state in selectedHolder and then hands off to the PedidoListFragment reached by
 * casting actionListener to PedidoListFragment.RowActionListener, so actionListener must be of
 * that type. The share button's icon follows the share action id passed to the constructor.
 */
package app.sales.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.OrderClickListener;
import app.listener.RecipientMarker;
import app.report.CreditRepository;
import app.report.PedidoExportState;
import app.report.PedidoListFragment;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.util.AppUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderCursorAdapter extends SimpleCursorAdapter
{
    /**
     * Bitmap drawable of the last shared image; only loadShareIcon sets it, and only for action
     * 209.
     */
    public Drawable shareIcon;

    /**
     * Drawable resource for the share button, looked up in iconMap; a key with no mapping leaves
     * it at 0.
     */
    public int shareIconRes = 0;

    /**
     * When false, the flex panel stays hidden and its value is neither styled nor written.
     */
    public boolean showFlex = true;

    public DatabaseHelper pedidoDao;

    /**
     * Export state of the row whose button was pressed last; each click handler sets it before
     * handing off, so the fragment can tell which order was acted on.
     */
    public PedidoExportState selectedHolder;

    public CreditRepository pedidoRepo;

    public RecipientMarker actionListener = null;

    public OrderClickListener rowListener = null;

    /**
     * Maps share action ids to their icons; these are the same ids given to the items of the share
     * popup.
     */
    public SparseIntArray iconMap;

    public int shareAction;

    public Context context;

    /**
     * The pattern "E" formats a date as its short weekday name in the default locale.
     */
    public DateFormat dateFormat;

    public OrderCursorAdapter(Context context, int key, RecipientMarker actionListener, OrderClickListener rowListener)
    {
        // The cursor starts as null and no target view ids are given, because bindView sets every
        // view itself.
        super(context, R.layout.row_pedido2, null, new String[]{"idpedido"}, null, 0);
        this.context = context;
        this.actionListener = actionListener;
        this.rowListener = rowListener;
        dateFormat = new SimpleDateFormat("E", Locale.getDefault());

        iconMap = new SparseIntArray();
        iconMap.put(203, R.drawable.img_exp_pdf);
        iconMap.put(205, R.drawable.img_exp_bluetooth);
        iconMap.put(206, R.drawable.img_exp_txt);
        iconMap.put(207, R.drawable.img_exp_outro);
        iconMap.put(210, R.drawable.img_exp_as_email_plus);
        iconMap.put(209, R.drawable.img_exp_as_app);

        // Action 208 gets an icon only from Lollipop on, matching the share popup, which offers
        // that item only there.
        if (AppUtils.isAtLeastLollipop())
            iconMap.put(208, R.drawable.img_exp_as_image);

        shareAction = key;
        // SparseIntArray.get returns 0 for an unmapped key, for example 208 below Lollipop.
        shareIconRes = iconMap.get(key);
        loadShareIcon(key);
        pedidoRepo = new CreditRepository(VMApp.instance.getApplicationContext());
        pedidoDao = DatabaseHelper.getInstance(VMApp.instance
                .getApplicationContext());
    }

    /**
     * Only action 209 has a bitmap icon; any other action leaves shareIcon as it was, and bindView
     * then uses shareIconRes.
     */
    public void loadShareIcon(int action)
    {

        // the "choose app" action shows the image of the last share
        switch (action)
        {
            case 209:
                Resources resources = context.getResources();
                File dir = AppUtils.getFilesSubdir("/misc");
                File file = new File(dir, "last-share.jpg");
                // decodeFile returns null when the file is missing or cannot be decoded, and the
                // drawable then has no bitmap.
                Bitmap resized = BitmapFactory.decodeFile(file.getAbsolutePath());
                shareIcon = new BitmapDrawable(resources, resized);
                break;
        }
    }

    @Override
    public void bindView(View view, Context paramContext,
                         Cursor cursor)
    {
        // A closed cursor cannot be read, so the row is left unbound.
        if (cursor.isClosed())
            return;

        int idpedido = cursor.getColumnIndex("idpedido");

        // Each bind reads the order here and, further down, its company, its seller and two title
        // sums, which adds up to several database reads per row.
        final Order2 pedido = pedidoDao.get_Pedido(cursor.getLong(idpedido));

        // When no order matches this id, the view keeps whatever it showed before.
        if (pedido == null)
            return;

        final PedidoExportState exportState = new PedidoExportState();
        exportState.pedido = pedido;
        exportState.pedido.company = pedidoDao.getEmpresa(exportState.pedido.companyId);
        exportState.pedido.seller = pedidoDao.loadSellerById(exportState.pedido.sellerId);

        // An order whose company is not found gets an empty Company2, so later reads of
        // pedido.company find an object.
        if (pedido.company == null)
            pedido.company = new Company2();

        // open balance of receivable titles that are already overdue
        Date today = new Date();
        String todayText = "";
        try
        {
            // The date is formatted as yyyy-MM-dd so SQLite's strftime can parse it in the overdue
            // query.
            todayText = android.text.format.DateFormat.format("yyyy-MM-dd", today).toString();
        } catch (Exception ignored)
        {
        }

        // Sums the open balance of the order's receivable titles that are past due. A null tipo
        // counts as 'R', only positive balances count, and the due date and today are compared as
        // epoch seconds through strftime('%s'). Example: a title due yesterday with balance 50 and
        // one due tomorrow with balance 30 give 50.
        String overdueSql = " select\n" + "\tsum(t.vlr_saldo) vlr_saldo\n" + " from\n" + "\ttitulos t\n"
                + " where\n" + "   t.idpedido = ?\n" + "   and ifnull(t.tipo, 'R') = 'R'\n" + "   and t.vlr_saldo > 0\n"
                + "   and strftime('%s', t.dt_vencim) < strftime('%s', '" + todayText + "')";

        SQLiteDatabase readableDatabase = pedidoRepo.db.getReadableDatabase();
        boolean nothingPaid = true;
        Cursor overdueCursor = readableDatabase.rawQuery(overdueSql, new String[]{String.valueOf(pedido.orderId)});
        double overdueBalance = 0.0;
        if (overdueCursor != null)
        {
            if (overdueCursor.moveToFirst())
                overdueBalance = overdueCursor.getDouble(overdueCursor.getColumnIndex("vlr_saldo"));
            overdueCursor.close();
        }
        // handled marks an overdue balance and drives the bill alert icon; the 50 above sets it,
        // while a sum of 0 does not.
        exportState.handled = overdueBalance > 0.0;

        // totals of all titles of the order
        String totalsSql = " select\n" + "\tsum(t.vlr_titulo) as vlr_titulo, sum(t.vlr_saldo) as vlr_saldo\n" + " from\n"
                + "\ttitulos t\n" + " where \n" + " t.idpedido = ?";

        // Sums the face value and the open balance over all titles of the order, whether paid or
        // not.
        Cursor totalsCursor = pedidoRepo.db.getReadableDatabase().rawQuery(totalsSql, new String[]{String.valueOf(pedido.orderId)});
        boolean fullyPaid;
        if (totalsCursor != null)
        {
            if (totalsCursor.moveToFirst())
            {
                double titleValue = totalsCursor.getDouble(totalsCursor.getColumnIndex("vlr_titulo"));
                double balance = totalsCursor.getDouble(totalsCursor.getColumnIndex("vlr_saldo"));
                // fullyPaid holds when no balance remains; nothingPaid stays true only while the
                // balance still equals the face value. Example: value 100 with balance 100 means
                // nothing paid, balance 40 sets neither flag, and balance 0 means fully paid.
                fullyPaid = balance == 0.0;
                if (titleValue != balance)
                    nothingPaid = false;
            } else
            {
                // With no result row, or no cursor at all, both flags are false.
                fullyPaid = false;
                nothingPaid = false;
            }
            totalsCursor.close();
        } else
        {
            fullyPaid = false;
            nothingPaid = false;
        }

        // confirmed chooses between the full and the partial coin icon; finished hides the coin
        // icon altogether.
        exportState.confirmed = fullyPaid;
        exportState.finished = nothingPaid;

        final Order2 pedidoRow = exportState.pedido;

        TextView orderClientName = (TextView) view.findViewById(R.id.pedido_razao);
        TextView orderNumber = (TextView) view.findViewById(R.id.pedido_nro);

        TextView orderWeekday = (TextView) view.findViewById(R.id.pedido_dia_semana);
        TextView orderDate = (TextView) view.findViewById(R.id.pedido_dt_pedido);

        TextView orderSeller = (TextView) view.findViewById(R.id.txtpedido_vendedor);
        TextView orderTotalValue = (TextView) view.findViewById(R.id.pedido_vlr_total);

        ImageView gps = (ImageView) view.findViewById(R.id.pedido_img_gps);
        ImageView bill = (ImageView) view.findViewById(R.id.pedido_img_alerta_finan);
        ImageView money = (ImageView) view.findViewById(R.id.pedido_img_moeda);

        ImageView orderType = (ImageView) view.findViewById(R.id.pedido_img_status_ped);
        ImageView dlvStatus = (ImageView) view.findViewById(R.id.pedido_img_status_entrega);

        ImageView tranmittedImage = (ImageView) view.findViewById(R.id.pedido_img_transmitido);
        ImageView integratedImage = (ImageView) view.findViewById(R.id.pedido_img_integrado_site);
        View progressBar = view.findViewById(R.id.progress_bar);

        ImageView webSyncedIcon = (ImageView) view.findViewById(R.id.pedido_img_rota);

        TextView loadId = (TextView) view.findViewById(R.id.pedido_txt_carga);

        ImageView archived = (ImageView) view.findViewById(R.id.pedido_img_arquivado);

        ImageView theImageView = (CircleImageView) view.findViewById(R.id.img_pedido_badge_cliente);

        final TextView txt_row_ped_obs = (TextView) view.findViewById(R.id.txt_row_ped_obs);

        final View flexLayout = view.findViewById(R.id.pedido_ll_flex);
        final View costLayout = view.findViewById(R.id.pedido_ll_custo);
        final View profitLayout = view.findViewById(R.id.pedido_ll_lucro);
        final View sentLayout = view.findViewById(R.id.pedido_ll_enviado);
        final View sentRepLayout = view.findViewById(R.id.pedido_ll_enviado_rep);

        final TextView costValue = (TextView) view.findViewById(R.id.pedido_vlr_custo);
        final TextView profitValue = (TextView) view.findViewById(R.id.pedido_vlr_lucro);
        final TextView flexValue = (TextView) view.findViewById(R.id.pedido_vlr_flex);

        final ImageView editar = (ImageView) view.findViewById(R.id.btn_row_pedido_editar);
        final ImageView compartilhar = (ImageView) view.findViewById(R.id.btn_row_pedido_compartilhar);
        final ImageView dinamicShare = (ImageView) view.findViewById(R.id.btn_row_pedido_dinamic_share);
        final ImageView history = (ImageView) view.findViewById(R.id.btn_row_pedido_historico);
        final ImageView opcoes = (ImageView) view.findViewById(R.id.btn_row_pedido_opcoes);

        final View llTipoPed = view.findViewById(R.id.ll_tipo_ped);
        final View integration = view.findViewById(R.id.pedido_ll_integracao);
        final View llOrderSiteNumber = view.findViewById(R.id.pedido_ll_nro_ped_site);
        final TextView orderSiteNumber = (TextView) view.findViewById(R.id.pedido_nro_pedido_site);

        // Order type "O" gets the purple card, and every other type the blue one.
        llTipoPed.setBackgroundResource(pedido.orderType.equals("O") ? R.drawable.card_roxo_prod : R.drawable.card_azul_prod);

        orderSeller.setText(pedido.getSeller().displayLabel());

        // Picasso loads the company's media file into the round badge, showing the empty avatar
        // until it loads.
        com.squareup.picasso.Picasso imageLoader = com.squareup.picasso.Picasso.get();
        java.io.File media_file = Company2.mediaFile(pedido.companyId);
        final com.squareup.picasso.RequestCreator imageRequest = imageLoader.load(media_file);
        imageRequest.placeholder(R.drawable.img_avatar_vazio);
        imageRequest.into(theImageView, null);

        // Tapping the badge reports the order to rowListener, if one is set.
        theImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (rowListener != null)
                    rowListener.onOrderClicked(pedido);
            }
        });

        orderClientName.setText(pedido.getCompany().name);
        orderNumber.setText(pedido.orderNumber);
        // The weekday name from dateFormat is shown beside the full display date.
        orderWeekday.setText(dateFormat.format(pedido.orderDate.date));
        orderDate.setText(pedido.orderDate.toDisplayString());

        orderTotalValue.setText(AppUtils.formatCurrency(pedido.totalValue));

        // The notes line takes no space when the order has no notes.
        txt_row_ped_obs.setVisibility(pedido.notes.length() > 0 ? View.VISIBLE : View.GONE);
        txt_row_ped_obs.setText(pedido.notes);

        bill.setVisibility(exportState.handled ? View.VISIBLE : View.GONE);
        money.setVisibility(exportState.finished ? View.GONE : View.VISIBLE);
        money.setImageResource(exportState.confirmed ? R.drawable.pedido_img_moeda : R.drawable.pedido_img_moeda_parcial);

        // The status icon is hidden when the order has no status code.
        orderType.setVisibility(exportState.pedido.statusCode.equals("") ? View.GONE : View.VISIBLE);
        orderType.setImageResource(exportState.pedido.statusIcon());

        // The integration panel shows while the order is in stage one or has a web transmit
        // status. Inside it the progress bar and the integrated icon swap, and INVISIBLE keeps
        // each one's space so the other appears in the same place.
        integration.setVisibility(exportState.pedido.hasWebTransmitStatus() || pedido.isStageOne() ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(pedido.isStageOne() ? View.VISIBLE : View.INVISIBLE);
        integratedImage.setVisibility(!pedido.isStageOne() ? View.VISIBLE : View.INVISIBLE);

        integratedImage.setImageResource(Order2.transmitStatusIcon(exportState.pedido.webTransmitStatus));

        // The site order number row is shown only for web-transmitted orders.
        llOrderSiteNumber.setVisibility(pedido.isWebTransmitted() ? View.VISIBLE : View.GONE);

        orderSiteNumber.setText(exportState.pedido.extra);

        // The legacy transmitted icon needs both the order's flag and the cached app flag.
        tranmittedImage.setVisibility(exportState.pedido.isLegacyTransmitted() && AppUtils.isCachedFlagSet() ? View.VISIBLE : View.GONE);

        webSyncedIcon.setVisibility(exportState.pedido.isWebSynced() ? View.VISIBLE : View.GONE);

        loadId.setText(String.valueOf(exportState.pedido.reserved));
        loadId.setVisibility(exportState.pedido.hasWebLink() ? View.VISIBLE : View.GONE);

        // Freight status "SF" hides the delivery icon; otherwise "PE" shows the pending icon and
        // any other code shows the delivered icon.
        if (!exportState.pedido.freightStatus.equals("SF"))
            dlvStatus.setImageResource(exportState.pedido.freightStatus.equals("PE") ? R.drawable.img_frete_pendente : R.drawable.img_frete_entregue);

        dlvStatus.setVisibility(exportState.pedido.freightStatus.equals("SF") ? View.GONE : View.VISIBLE);

        // Action 209 uses the bitmap of the last share; all other actions use a fixed resource.
        if (shareAction == 209)
            dinamicShare.setImageDrawable(shareIcon);
        else
            dinamicShare.setImageResource(shareIconRes);

        archived.setVisibility(exportState.pedido.archivedFlag.equals("S") ? View.VISIBLE : View.GONE);

        gps.setVisibility(pedido.getCompany().hasLocation() ? View.VISIBLE : View.GONE);

        final double cost_value = pedido.costValue;
        // The cost and profit panels are always hidden in this row.
        costLayout.setVisibility(View.GONE);

        final double profit_value = pedido.profitValue;
        profitLayout.setVisibility(View.GONE);

        // The flex panel shows only for a non-zero flex value with showFlex on; the styling below
        // still runs for a zero value, while the panel stays hidden.
        boolean visibility = pedido.flexValue != 0.0 && showFlex;
        flexLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);

        if (showFlex)
        {
            FlexHelper.setBackgroundByValue(flexLayout, pedido.flexValue);
            FlexHelper.setValueTextColor(flexValue, pedido.flexValue);
            flexValue.setText(AppUtils.formatDecimal(pedido.flexValue));
        }

        // Status "E" shows a sent badge, one for emailSentStatus and one for emailRepStatus.
        sentLayout.setVisibility(pedido.emailSentStatus.equals("E") ? View.VISIBLE : View.GONE);
        sentRepLayout.setVisibility(pedido.emailRepStatus.equals("E") ? View.VISIBLE : View.GONE);

        // Opens the order editor for this order; the fragment starts it with request code 1 and so
        // receives its result.
        editar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (actionListener != null)
                {
                    OrderCursorAdapter.this.selectedHolder = exportState;
                    PedidoListFragment.RowActionListener handler = (PedidoListFragment.RowActionListener) actionListener;
                    if (pedidoRow != null)
                    {
                        Intent intent = AppUtils.createOrderIntent(handler.context);
                        intent.putExtra("idpedido", pedidoRow.orderId);
                        handler.fragment.startActivityForResult(intent, 1);
                    }
                }
            }

        });

        // Builds the share popup with the fragment as item listener. Item ids are the same share
        // action ids used in iconMap, all in group 204, and selectedOrder tells the fragment which
        // order to share.
        compartilhar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (actionListener != null)
                {
                    OrderCursorAdapter.this.selectedHolder = exportState;
                    PedidoListFragment fragment = ((PedidoListFragment.RowActionListener) actionListener).fragment;
                    fragment.selectedOrder = pedidoRow;
                    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(fragment.getActivity(), v);
                    popup.setOnMenuItemClickListener(fragment);
                    popup.getMenu().add(204, 203, 0, fragment.getString(R.string.visualiar_pdf)).setIcon(R.drawable.img_exp_pdf);
                    popup.getMenu().add(204, 205, 0, fragment.getString(R.string.impressora_bluetooth)).setIcon(R.drawable.img_exp_bluetooth);
                    popup.getMenu().add(204, 206, 0, fragment.getString(R.string.texto_sms_outros)).setIcon(R.drawable.img_exp_txt);
                    popup.getMenu().add(204, 207, 0, fragment.getString(R.string.comparthilhar_outros)).setIcon(R.drawable.img_exp_outro);
                    popup.getMenu().add(204, 210, 0, fragment.getString(R.string.comparthilhar_plus)).setIcon(R.drawable.img_exp_as_email_plus);
                    if (AppUtils.isAtLeastLollipop())
                        popup.getMenu().add(204, 208, 0, VMApp.getResourceString(R.string.enviar_como_imagem)).setIcon(R.drawable.img_exp_as_image);
                    popup.getMenu().add(204, 209, 0, fragment.getString(R.string.enviar_como_choose_app)).setIcon(R.drawable.img_exp_as_app);
                    // popup helper that also shows the item icons
                    androidx.appcompat.view.menu.MenuPopupHelper menuHelper = new androidx.appcompat.view.menu.MenuPopupHelper(fragment.requireContext(), (androidx.appcompat.view.menu.MenuBuilder) popup.getMenu(), v, false, androidx.appcompat.R.attr.popupMenuStyle, 0);
                    menuHelper.setForceShowIcon(true);
                    // The PopupMenu itself is never shown; this helper shows its menu instead.
                    menuHelper.show();
                }
            }

        });

        // The fragment's orderObserver is registered on the order before the share dialog opens,
        // so it can observe the order while the dialog runs.
        dinamicShare.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (actionListener != null)
                {
                    OrderCursorAdapter.this.selectedHolder = exportState;
                    PedidoListFragment.RowActionListener handler = (PedidoListFragment.RowActionListener) actionListener;
                    pedidoRow.listeners.addObserver(handler.fragment.orderObserver);
                    PedidoListFragment.ShareDialog.show(handler.fragment.getActivity(), pedidoRow, false, null);
                }
            }

        });

        // Financial options are shown only where isOrderTypePending is true; other orders get a
        // short toast instead.
        history.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (actionListener != null)
                {
                    OrderCursorAdapter.this.selectedHolder = exportState;
                    PedidoListFragment fragment = ((PedidoListFragment.RowActionListener) actionListener).fragment;
                    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(fragment.getActivity(), v);
                    popup.setOnMenuItemClickListener(fragment);
                    if (pedidoRow.isOrderTypePending())
                    {
                        popup.inflate(R.menu.menu_pedido_opcoes_finan);
                        popup.show();
                    } else
                        Toast.makeText(fragment.getActivity(), VMApp.getResourceString(R.string.nao_disponivel_para_orcamento), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Chooses one of two option menus by isOrderTypePending, then adjusts items by id. Each
        // lookup is null-checked because an item may be missing from the inflated menu.
        opcoes.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (actionListener != null)
                {
                    OrderCursorAdapter.this.selectedHolder = exportState;
                    PedidoListFragment fragment = ((PedidoListFragment.RowActionListener) actionListener).fragment;
                    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(fragment.getActivity(), v);
                    popup.setOnMenuItemClickListener(fragment);
                    if (pedidoRow.isOrderTypePending())
                        popup.inflate(R.menu.menu_pedido_opcoes);
                    else
                        popup.inflate(R.menu.menu_orcamento_opcoes);

                    // The route item's title depends on isWebSynced, and the load item's title
                    // below depends on hasWebLink.
                    MenuItem routeItem = popup.getMenu().findItem(R.id.act_pedido_incluir_em_rota);
                    if (routeItem != null)
                        routeItem.setTitle(VMApp.getResourceString(pedidoRow.isWebSynced() ? R.string.exibir_rota : R.string.incluir_em_rota));

                    MenuItem loadItem = popup.getMenu().findItem(R.id.act_pedido_incluir_em_carga);
                    if (loadItem != null)
                        loadItem.setTitle(VMApp.getResourceString(pedidoRow.hasWebLink() ? R.string.exibir_carga : R.string.incluir_em_carga));

                    MenuItem deleteItem = popup.getMenu().findItem(R.id.act_pedido_apagar);
                    if (deleteItem != null)
                    {
                        // Delete uses the online title only when the order both has a web transmit
                        // status and is web transmitted.
                        deleteItem.setTitle(VMApp.getResourceString(pedidoRow.hasWebTransmitStatus() && pedidoRow.isWebTransmitted() ? R.string.excluir_online : R.string.excluir));
                        deleteItem.setVisible(true);
                    }

                    MenuItem cancelItem = popup.getMenu().findItem(R.id.act_pedido_cancelar_online_v2);
                    if (cancelItem != null)
                    {
                        cancelItem.setTitle(VMApp.getResourceString(pedidoRow.hasWebTransmitStatus() ? R.string.res_cancelar_online : R.string.res_cancelar));
                        // Cancel is visible only for web-transmitted orders.
                        cancelItem.setVisible(pedidoRow.isWebTransmitted());
                    }

                    MenuItem transmitItem = popup.getMenu().findItem(R.id.act_pedido_transmitir_online_v2);
                    // Transmit is offered only when the config has an agent and the order has no
                    // web transmit status yet.
                    if (transmitItem != null)
                        transmitItem.setVisible(AppUtils.getConfig(context).hasAgent() && !pedidoRow.hasWebTransmitStatus());

                    popup.show();
                }
            }

        });

    }

    @Override
    public View newView(Context context, Cursor cursor,
                        ViewGroup parent)
    {
        // Inflating with a null parent drops the layout parameters declared on the row layout's
        // root.
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.row_pedido2, null);
    }

}
