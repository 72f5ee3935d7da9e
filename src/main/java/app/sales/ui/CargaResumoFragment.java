/*
 * Shows a per-product summary of one load. For the logged-in user's orders attached to the load,
 * excluding orders with status 'CA', it sums item quantities per material and lists them with
 * product code, description and unit. A LoadItemsTask runs the query off the main thread when the
 * view is created. It runs again on each local update broadcast received while the fragment is
 * started, then swaps a fresh ResumoAdapter into the list and fills the item-count and volume
 * totals. The print menu action copies the adapter's rows into a RelatorioCargaSource and opens a
 * share dialog for it.
 */
package app.sales.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannotro.vendas.global.R;

import app.dialogs.ShareOptionsDialog;
import app.sales.db.DatabaseHelper;
import app.sales.db.LineItem;
import app.sales.db.Product;
import app.ui.AppHelpers;
import app.util.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CargaResumoFragment extends Fragment
{
    /**
     * Replaced by a new instance each time a load finishes; it stays null until the first one
     * does, which the print action checks for.
     */
    public ResumoAdapter resumoAdapter;
    /**
     * Load whose items are summarised; it stays 0 when the arguments lack "idcarga", and
     * RelatorioCargaSource reads it when building reports.
     */
    public long cargaId = 0l;
    public ListView resumoList;

    public CargaResumoFragment()
    {
    }
    
    /**
     * Reruns the summary with the current cargaId; it only receives broadcasts between onStart and
     * onStop.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            new LoadItemsTask(getActivity(), cargaId).execute();
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered here and removed in onStop, so broadcasts sent while the fragment is stopped
        // do not reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_CARGAS"));
    }

    @Override
    public void onStop()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        getActivity().getMenuInflater().inflate(R.menu.menu_lst_carga_itens_resumo, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cargas_resumo, container, false);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        
        if(bundle != null)
        {
            if(bundle.containsKey("idcarga"))
            {
                cargaId = bundle.getLong("idcarga", 0);
            }
        }

        resumoList = (ListView) view.findViewById(R.id.lvResumo);
        // Started only after resumoList is assigned, since onPostExecute sets the adapter on it.
        new LoadItemsTask(getActivity(), cargaId).execute();
        return view;
    }
    
    /**
     * Collects rows and their running total in its own fields on the background thread, and
     * onPostExecute reads them on the main thread. An AsyncTask can execute only once, so each
     * refresh creates a new task.
     */
    public class LoadItemsTask extends AsyncTask<String, Integer, Boolean>
    {
        public Context context;
        public long cargaId;
        public final List<LineItem> items = new ArrayList<LineItem>();
        public BigDecimal total = BigDecimal.ZERO;
        
        public LoadItemsTask(Context context, long cargaId)
        {
            this.context = context;
            this.cargaId = cargaId;
        }

        @Override
        public Boolean doInBackground(String... params)
        {
            DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
            SQLiteDatabase sqlDb = db.getReadableDatabase();
            // The conditions are joined with " and "; the two placeholders are bound in order,
            // logged user id first and cargaId second.
            List<String> conditions = new ArrayList<String>();
            conditions.add("ped.idusuario = ?");
            // ifnull turns a null status into an empty string, so orders without a status are kept
            // and only 'CA' is excluded.
            conditions.add("ifnull(ped.status_ped, '') <> 'CA'");
            conditions.add("car.idcarga = ?");
            String filters = TextUtils.join(" and ", conditions);
            
            String query = "";
            // Starts from the load's rows and left-joins orders, their items and products; the
            // result has one row per material with its quantity summed, ordered by product
            // description.
            query = AppHelpers.concatFive(query, " select\n", "\tite.idmaterial,  sum(ite.qtde) qtde\n", " from\n", "\tcargas_itens car\n");
            query = AppHelpers.concatFive(query, "\tleft join pedidos ped on ped.idpedido = car.idpedido\n", "\tleft join pedidos_itens ite on ped.idpedido = ite.idpedido\n", "\tleft join produtos prod on prod.idmaterial = ite.idmaterial\n", " where\n");
            query = AppHelpers.concatFour(query, filters, " group by ite.idmaterial", " order by prod.ds_mat asc");
            
            Cursor cursor = sqlDb.rawQuery(query, new String[]{String.valueOf(AppUtils.getLoggedUserId(context)), String.valueOf(cargaId)});
            
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    do
                    {
                        LineItem item = new LineItem();
                        // The product is looked up from the row's idmaterial; when none is found,
                        // code, description and unit keep LineItem's defaults.
                        Product product = AppHelpers.readAltRecord(cursor, "idmaterial", db);
                        if(product != null)
                        {
                            item.code = product.reference;
                            item.description = product.description;
                            item.unit = product.unitId;
                        }
                        // The summed quantity goes into price, which the row adapter shows in its
                        // total-quantity column.
                        item.price = cursor.getDouble(cursor.getColumnIndex("qtde"));
                        // BigDecimal accumulates the quantities, e.g. rows of 2.5 and 3 give a
                        // total of 5.5, shown as volumes.
                        total = total.add(BigDecimal.valueOf(item.price));
                        items.add(item);
                    }
                    while(cursor.moveToNext());
                }
                
                cursor.close();
            }
		    return true;
        }
        
        @Override
        public void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // The fragment may be detached by the time the query finishes, and without an activity
            // there are no views to update.
            if(getActivity() == null)
            {
                return;
            }
            resumoAdapter = new ResumoAdapter(getActivity());
            resumoAdapter.addAll(items);
            // The item count is the number of distinct material rows, not the summed quantity.
            TextView tot_itens = (TextView) getActivity().findViewById(R.id.txt_resumo_itens);
            tot_itens.setText(String.valueOf(items.size()));
            TextView tot_volumes = (TextView) getActivity().findViewById(R.id.txt_resumo_volumes);
            AppHelpers.setFormattedDecimalWithUnit(total, "#,###,###.###", tot_volumes);
            resumoList.setAdapter(resumoAdapter);
        }
        
    }
    
    /**
     * Builds rows with the view-holder pattern: views are looked up once per inflated row and
     * reused through the tag.
     */
    public class ResumoAdapter extends ArrayAdapter<LineItem>
    {
        public LayoutInflater inflater;
        
        public ResumoAdapter(Context context)
        {
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            LineItem item = getItem(position);
            
            // A null item returns convertView unchanged, which may itself be null.
            if(item == null)
            {
                return view;
            }
            
            ResumoHolder holder = null;
            
            if(view == null)
            {
                view = inflater.inflate(R.layout.row_carga_item_resumo, parent, false);
                holder = new ResumoHolder();
                holder.codigoView = (TextView) view.findViewById(R.id.txt_carga_resumo_codigo);
                holder.descricaoView = (TextView) view.findViewById(R.id.txt_carga_resumo_ds_mat);
                holder.unidadeView = (TextView) view.findViewById(R.id.txt_carga_resumo_idum);
                holder.totalView = (TextView) view.findViewById(R.id.txt_carga_resumo_tot_qtde);
                view.setTag(holder);
            }
            else
            {
                holder  = (ResumoHolder) view.getTag();
            }
            
            holder.codigoView.setText(item.code);
            holder.descricaoView.setText(item.description);
            holder.unidadeView.setText(item.unit);
            // Uses the same pattern as the volume total, so row quantities and the total are
            // formatted alike.
            holder.totalView.setText(AppUtils.formatWithPattern(item.price, "#,###,###.###"));
            
            return view;
        }
    }
    
    public static class ResumoHolder
    {
        public TextView codigoView;
        public TextView descricaoView;
        public TextView unidadeView;
        public TextView totalView;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();

        if(itemId == R.id.action_carga_resumo_imprimir)
        {
            // Only non-null adapter items are copied; if no load has finished, resumoAdapter is
            // null and the report gets an empty list.
            ArrayList<LineItem> reportItems = new ArrayList<LineItem>();
            
            for(int i = 0; resumoAdapter != null && i < resumoAdapter.getCount(); i++)
            {
                LineItem next = resumoAdapter.getItem(i);
                
                if(next != null)
                {
                    reportItems.add(next);
                }
            }
            FragmentActivity activity = getActivity();
            ShareOptionsDialog dialog = new ShareOptionsDialog(getActivity(), new RelatorioCargaSource(CargaResumoFragment.this, activity,  reportItems));
            dialog.options = 31;
            dialog.showOptions();
        }
        
        // Returns true for every menu item, so no other handler sees the selection.
        return true;
    }
}
