/*
 * Shows a company's sales history: a list of products sold, summed per product and unit price,
 * plus summary panels for up to three orders. The company id comes from the fragment arguments.
 * onCreateView attaches the adapter and only then starts a background task, because the task fills
 * that adapter. The task reads orders and summed product rows off the main thread. Its
 * onPostExecute loads the adapter and sets the three order panels of the hosting activity. Because
 * the task reads idEmpresa, the argument must be read before the task starts.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;
import app.ui.AppHelpers;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistPedidosFragment extends Fragment{

    /**
     * Stays 0 when no idempresa argument is present, and the query then filters on company 0.
     */
    public long idEmpresa = 0;
    public ProdVendidosAdapter adapter;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout for this fragment

        View view = inflater.inflate(R.layout.hist_pedidos_fragment, container, false);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null){
            if (args.containsKey("idpedido")) {
                long idpedido = args.getLong("idpedido", 0);
            }

            if (args.containsKey("idempresa")) {
                idEmpresa = args.getLong("idempresa", 0);
            }
        }

        // create custom adapter
        adapter = new ProdVendidosAdapter(getActivity());

        // listview from xml
        listView = (ListView) view.findViewById(R.id.lvProdVendidos);

        // set listview adapter
        listView.setAdapter(adapter);

        // Carrega e exibe os pedidos
        new HistPedidosFragment.LoadPedidosTask(getActivity()).execute();

        return view;
    }

    /**
     * Inner class so it can read idEmpresa and reach the fragment's adapter and activity;
     * doInBackground fills pedidos and itens, and onPostExecute copies them into the views.
     */
    public class LoadPedidosTask extends AsyncTask<Void, Void, Void> {

        public Context contexto;
        public List<Order2> pedidos = new ArrayList<Order2>();
        public ArrayList<ProdutoVendido> itens = new ArrayList<ProdutoVendido>();
        public long idUsuario = 0;

        public LoadPedidosTask(Context context) {
            super();
            contexto = context;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The logged-in user id is the only bound parameter of the query below.
            idUsuario = AppUtils.getLoggedUserId(contexto);

            DatabaseHelper helper = DatabaseHelper.getInstance(contexto);

            CreditRepository repository = new CreditRepository(contexto);
            // The repository is called with this company and 4; onPostExecute reads at most the
            // first three entries of the result.
            pedidos = repository.findRecentOrders(idEmpresa, 4);

            // The long id is formatted with %d under Locale.US, so it is inserted as plain digits;
            // for example 42 gives " and ped.idempresa = 42".
            String sFiltro = String.format(Locale.US, " and ped.idempresa = %d", idEmpresa);

            // Sums quantity and net value per product and unit price, where net value is total
            // minus general discount, with a null discount counted as zero. Only this user's
            // orders whose type is 'P' or null are counted, largest net value first. The same
            // product sold at two prices gives two rows.
            String sql = AppHelpers.concatFive(AppHelpers.concatFive(AppHelpers.concatFive(AppHelpers.concatFive("", " select\n", "\tite.idmaterial,\n", "\tite.vlr_unit,\n", "\tsum(ite.qtde) qtde,\n"), "\tsum(ite.vlr_total - ifnull(ite.vlr_desc_geral,0)) as vlr_venda\n", " from\n", "\tpedidos_itens ite\n", "\tleft join produtos prod on prod.idmaterial = ite.idmaterial\n"), "\tleft join pedidos ped on ped.idpedido = ite.idpedido\n", "\tleft join empresas e on e.idempresa = ped.idempresa\n", " where\n", "   ped.idusuario = ?\n"), "  and ifnull(ped.tipo_ped, 'P') = 'P'\n", sFiltro, " group by ite.idmaterial, ite.vlr_unit\n", " order by vlr_venda desc");


            String[] args = {String.valueOf(idUsuario)};

            SQLiteDatabase db = helper.getReadableDatabase();

            ProdutoVendido item;
            // Rows are added in cursor order, so the list keeps the query's largest-first order.
            Cursor c = db.rawQuery(sql, args);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        item = new ProdutoVendido();

                        item.qtde = c.getDouble(c.getColumnIndex("qtde"));
                        item.vlrUnit = c.getDouble(c.getColumnIndex("vlr_unit"));
                        item.vlrVenda = c.getDouble(c.getColumnIndex("vlr_venda"));

                        // Reference and description come from the product record; when none is
                        // found the row keeps its empty defaults.
                        Product dbItem = AppHelpers.readAltRecord(c, "idmaterial", helper);
                        if (dbItem != null) {
                            item.referencia = dbItem.reference;
                            item.descMaterial = dbItem.description;
                        }

                        itens.add(item);
                    } while (c.moveToNext());
                }
                // The cursor is closed only when it is not null.
                c.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void _t) {
            super.onPostExecute(_t);

            // The whole update is skipped when the task was built with a null context, or when the
            // fragment has left its screen meanwhile.
            if (contexto != null && getActivity() != null) {
                // Clearing before addAll means each run replaces the rows instead of adding to
                // them.
                adapter.clear();
                adapter.addAll(itens);

                // The order list and the panels run in reverse: the first order fills the ped3
                // panel, the second ped2 and the third ped1. Panels are made INVISIBLE rather than
                // GONE, so they keep their space in the layout.
                View ll3 = getActivity().findViewById(R.id.llped3);

                // With two orders, for example, the ped3 and ped2 panels show and ped1 is hidden.
                ll3.setVisibility(pedidos.size() >= 1 ? View.VISIBLE : View.INVISIBLE);

                View ll2 = getActivity().findViewById(R.id.llped2);

                ll2.setVisibility(pedidos.size() >= 2 ? View.VISIBLE : View.INVISIBLE);

                View ll1 = getActivity().findViewById(R.id.llped1);

                ll1.setVisibility(pedidos.size() >= 3 ? View.VISIBLE : View.INVISIBLE);

                Order2 pedido;

                if (pedidos.size() >= 1) {
                    pedido = pedidos.get(0);

                    TextView txt_ped3 = getActivity().findViewById(R.id.txt_ped3);
                    TextView txt_ped3_dt_ped = getActivity().findViewById(R.id.txt_ped3_dt_ped);
                    TextView txt_ped3_vlr_pedido = getActivity().findViewById(R.id.txt_ped3_vlr_pedido);
                    TextView txt_ped3_cond_pagto = getActivity().findViewById(R.id.txt_ped3_cond_pagto);
                    TextView txt_ped3_forma_cob = getActivity().findViewById(R.id.txt_ped3_forma_cob);

                    // The payment term and charge labels are written only when the order has them;
                    // otherwise they keep whatever text they already had.
                    txt_ped3.setText(String.format(VMApp.getStringRes(R.string.venda_s), pedido.orderNumber));
                    txt_ped3_dt_ped.setText(pedido.orderDate.format());
                    txt_ped3_vlr_pedido.setText(AppUtils.formatCurrency(pedido.totalValue));

                    PaymentTerm payTerms = pedido.paymentTerms;
                    if (payTerms != null) {
                        txt_ped3_cond_pagto.setText(payTerms.description);
                    }

                    PaymentMethod charge = pedido.charge;
                    if (charge != null) {
                        txt_ped3_forma_cob.setText(charge.description);
                    }
                }

                // Same fill as above, with the second order going into the ped2 views.
                if (pedidos.size() >= 2) {
                    pedido = pedidos.get(1);

                    TextView txt_ped2 = getActivity().findViewById(R.id.txt_ped2);
                    TextView txt_ped2_dt_ped = getActivity().findViewById(R.id.txt_ped2_dt_ped);
                    TextView txt_ped2_vlr_pedido = getActivity().findViewById(R.id.txt_ped2_vlr_pedido);
                    TextView txt_ped2_cond_pagto = getActivity().findViewById(R.id.txt_ped2_cond_pagto);
                    TextView txt_ped2_forma_cob = getActivity().findViewById(R.id.txt_ped2_forma_cob);

                    txt_ped2.setText(String.format(VMApp.getStringRes(R.string.venda_s), pedido.orderNumber));
                    txt_ped2_dt_ped.setText(pedido.orderDate.format());
                    txt_ped2_vlr_pedido.setText(AppUtils.formatCurrency(pedido.totalValue));

                    PaymentTerm payTerms = pedido.paymentTerms;
                    if (payTerms != null) {
                        txt_ped2_cond_pagto.setText(payTerms.description);
                    }

                    PaymentMethod charge = pedido.charge;
                    if (charge != null) {
                        txt_ped2_forma_cob.setText(charge.description);
                    }
                }

                // Same fill again, with the third order going into the ped1 views.
                if (pedidos.size() >= 3) {
                    pedido = pedidos.get(2);

                    TextView txt_ped1 = getActivity().findViewById(R.id.txt_ped1);
                    TextView txt_ped1_dt_ped = getActivity().findViewById(R.id.txt_ped1_dt_ped);
                    TextView txt_ped1_vlr_pedido = getActivity().findViewById(R.id.txt_ped1_vlr_pedido);
                    TextView txt_ped1_cond_pagto = getActivity().findViewById(R.id.txt_ped1_cond_pagto);
                    TextView txt_ped1_forma_cob = getActivity().findViewById(R.id.txt_ped1_forma_cob);

                    txt_ped1.setText(String.format(VMApp.getStringRes(R.string.venda_s), pedido.orderNumber));
                    txt_ped1_dt_ped.setText(pedido.orderDate.format());
                    txt_ped1_vlr_pedido.setText(AppUtils.formatCurrency(pedido.totalValue));

                    PaymentTerm payTerms = pedido.paymentTerms;
                    if (payTerms != null) {
                        txt_ped1_cond_pagto.setText(payTerms.description);
                    }

                    PaymentMethod charge = pedido.charge;
                    if (charge != null) {
                        txt_ped1_forma_cob.setText(charge.description);
                    }
                }
            }
        }
    }

    /**
     * One summed row for one product and unit price; reference and description default to empty so
     * rows without a product record still show.
     */
    public class ProdutoVendido {

        public String referencia = "";
        public String descMaterial = "";
        public double qtde = 0.0;
        public double vlrUnit = 0.0;
        public double vlrVenda = 0.0;
    }

    /*
     * small helper class to reuse views on listview
     */
    public static class ViewHolder {

        public TextView referencia;
        public TextView descMaterial;
        public TextView qtdeText;
        public TextView vlrUnitText;
        public TextView vlrVendaText;
    }

    /**
     * Passes no row layout to the superclass because getView inflates row_hist_prod_ped itself.
     */
    public class ProdVendidosAdapter extends ArrayAdapter<ProdutoVendido> {

        public final Context contexto;

        public ProdVendidosAdapter(Context context) {
            super(context, 0);
            contexto = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ProdutoVendido item = this.getItem(position);

            // A null item returns the recycled view unchanged, which may itself be null.
            if (item == null) {
                return convertView;
            }

            final ViewHolder holder;

            // New rows inflate the layout and keep their TextViews in a ViewHolder tag; recycled
            // rows reuse that holder, so every row made here carries a ViewHolder tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_hist_prod_ped, parent, false);

                holder = new ViewHolder();
                holder.referencia = (TextView) convertView.findViewById(R.id.txt_hist_prod_ref);
                holder.descMaterial = (TextView) convertView.findViewById(R.id.txt_hist_prod_ds_mat);
                holder.qtdeText = (TextView) convertView.findViewById(R.id.txt_hist_prod_qtde);
                holder.vlrUnitText = (TextView) convertView.findViewById(R.id.txt_hist_prod_vlr_unit);
                holder.vlrVendaText = (TextView) convertView.findViewById(R.id.txt_hist_prod_vlr_venda);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.referencia.setText(item.referencia);
            holder.descMaterial.setText(item.descMaterial);
            // Quantity is formatted with the pattern 0.###, while unit price and sales value use
            // the decimal format helper.
            holder.qtdeText.setText(AppUtils.formatWithPattern(item.qtde, "0.###"));
            holder.vlrUnitText.setText(AppUtils.formatDecimal(item.vlrUnit));
            holder.vlrVendaText.setText(AppUtils.formatDecimal(item.vlrVenda));

            return convertView;
        }
    }
}
