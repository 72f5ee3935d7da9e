/*
 * Shows the rows of the notif_importa table whose importado flag is 'N' in a list, newest id
 * first, using a NotificationImportAdapter. The add button inserts a placeholder row and then
 * notifies appSettings.notifier. When the observer call reaches update(), it calls refresh(),
 * which reads the table on a worker thread and passes the finished Charge list back to the UI
 * thread. The two-argument constructor must run before refresh(), because it inflates the layout
 * and creates the adapter and the list that refresh() fills.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Charge;
import app.listener.SaveCallback;
import app.sales.ui.NotificationImportAdapter;
import app.util.AppDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Tela que lista as notificacoes pendentes de importacao.
 */
public class FinanView10NotifImportar extends FinanViewBase {
    /**
     * Id value meaning "no existing row"; addListener compares against it to choose insert over
     * update.
     */
    public static final int NEW_ID = 0;

    public NotificationImportAdapter adapter;
    public View btnAdd;
    public ListView listView;
    public View btnShowHide;
    
    /**
     * Only calls super: viewId, title, the layout, the adapter and the listeners are set by the
     * two-argument constructor alone, so on this path those fields stay null.
     */
    public FinanView10NotifImportar(Context context) {
        super(context);
    }

    public FinanView10NotifImportar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Identity and display fields consumed by FinanViewBase.
        viewId       = 10;
        title        = context.getString(R.string.notificacoes_pendentes);
        iconRes      = 0;
        order        = 100;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot true, so the layout becomes part of this view and the
        // findViewById calls below can find btnAdd, btnShowHide and lvContas.
        inflater.inflate(R.layout.finan_view_10_notif_importar, this, true);

        // The callback passed in does nothing, so the adapter's contents change only when
        // refresh() clears and refills them.
        adapter     = new NotificationImportAdapter(context,new SaveCallback(){
			@Override
			public void onSaved() {
			}
        });
        btnAdd      = findViewById(R.id.btnAdd);
        btnShowHide = findViewById(R.id.btnShowHide);
        btnShowHide.setOnClickListener(showHideListener);
        btnAdd.setOnClickListener(addListener);

        listView = (ListView) findViewById(R.id.lvContas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the clicked Charge; apart from the null check, the handler takes no
                // action.
                Charge contaBase = (Charge) adapter.getItem(position);
                if (contaBase == null) {
                    return;
                }
            }
        });
    }

    public View.OnClickListener showHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    // Insere uma notificacao de teste pendente de importacao
    public View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatabaseHelper dbPrint = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

    		// The current time, stored as an ISO date-time in dh_notif.
    		AppDate total = new AppDate();
        	long id_conta = NEW_ID;
        	
        	SQLiteDatabase db = dbPrint.getWritableDatabase();
            ContentValues row = new ContentValues();
            row.put("idconta", 0L);
            row.put("dh_notif", total.toIsoDateTime());
            row.put("pacote", "");
            row.put("titulo", "teste");
            row.put("descricao", "");
            row.put("vlr", 0d);       
            // 'N' marks the row as pending, which matches the importado = 'N' filter in refresh(),
            // so the new row appears on the next reload.
            row.put("importado","N");

            // id_conta is always NEW_ID here, so each click inserts a new row.
            if (id_conta == NEW_ID) {
            	db.insert("notif_importa", null, row);
        	}
            else {
                db.update("notif_importa", row, "idnotif=?", new String[]{"idnotif"});
            }
            
            // Tells the observers that the table changed; this view's update() then reloads if the
            // view is visible and the data argument is null.
            appSettings.notifier.notifyObservers();
        }
    };
    
    @Override
    public void refresh() {
        super.refresh();

        // Captured before the thread starts and assumes the view's context is an Activity; any
        // other context makes this cast throw ClassCastException.
        final Activity activity = (Activity) getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
            	final DatabaseHelper dbPrint = DatabaseHelper.getInstance(VMApp.instance
                        .getApplicationContext());
            	try{
            		// Makes sure the table exists before querying it; any exception is only
            		// printed, and the read goes ahead.
            		dbPrint.createImportedNotifTable(dbPrint.getReadableDatabase());
            	}
            	catch(Exception e){
            		e.printStackTrace();
            	}

                // The first pass fetches only the ids of pending rows, newest first; for example,
                // pending ids 5, 7 and 9 come back as 9, 7 and 5, and the list keeps that order.
                Cursor dataSource = dbPrint.getReadableDatabase().query("notif_importa",new String[]{"idnotif"},"importado= 'N'", null, null, null, "idnotif desc", null);

                final List<Charge> contas = new ArrayList<Charge>();
                if (dataSource != null) {
                    if (dataSource.moveToFirst()) {
                        do {
                        	long id_notif = dataSource.getLong(dataSource.getColumnIndex("idnotif"));
                            // The second query loads the full row for each id. conta ends up
                            // holding the last matching row, or stays null when nothing matched,
                            // in which case the id is skipped.
                            Cursor dataSourceTemp = dbPrint.getReadableDatabase().query("notif_importa", new String[]{
                            		"idnotif",
            						"idconta",
            						"dh_notif",
            						"pacote",
            						"titulo",
            						"descricao",
            						"importado",
            						"vlr"}, "idnotif=?", new String[]{String.valueOf(id_notif)}, null, null, null, null);
                            
                            Charge conta = null;
                            if (dataSourceTemp != null) {
                                if (dataSourceTemp.moveToFirst()) {
                                    do {
                                        conta = new Charge();
                                        conta.id = dataSourceTemp.getLong(dataSourceTemp.getColumnIndex("idnotif"));
                                        // Columns map to Charge fields as follows: idconta to
                                        // amount, dh_notif to total, pacote to title, titulo to
                                        // subtitle, descricao to code, importado to status and vlr
                                        // to rate. Text columns that are null become empty
                                        // strings.
                                        conta.amount = dataSourceTemp.getLong(dataSourceTemp.getColumnIndex("idconta"));
                                        conta.total.setFromAnyFormat(dataSourceTemp.getString(dataSourceTemp.getColumnIndex("dh_notif")) != null ? dataSourceTemp.getString(dataSourceTemp.getColumnIndex("dh_notif")) : "");
                                        conta.title = dataSourceTemp.getString(dataSourceTemp.getColumnIndex("pacote")) != null ? dataSourceTemp.getString(dataSourceTemp.getColumnIndex("pacote")) : "";
                                        conta.subtitle = dataSourceTemp.getString(dataSourceTemp.getColumnIndex("titulo")) != null ? dataSourceTemp.getString(dataSourceTemp.getColumnIndex("titulo")) : "";
                                        conta.code = dataSourceTemp.getString(dataSourceTemp.getColumnIndex("descricao")) != null ? dataSourceTemp.getString(dataSourceTemp.getColumnIndex("descricao")) : "";
                                        conta.status = dataSourceTemp.getString(dataSourceTemp.getColumnIndex("importado")) != null ? dataSourceTemp.getString(dataSourceTemp.getColumnIndex("importado")) : "";
                                        conta.rate = dataSourceTemp.getDouble(dataSourceTemp.getColumnIndex("vlr"));
                                    } while (dataSourceTemp.moveToNext());
                                }

                                // Closed once per id, so the inner cursors do not pile up while
                                // the outer loop runs.
                                dataSourceTemp.close();
                            }
                            
                            if (conta != null) {
                                contas.add(conta);
                            }
                        } while (dataSource.moveToNext());
                    }
                    dataSource.close();
                }

                // Adapter changes must happen on the UI thread, so the finished list is posted
                // there and replaces the old contents in a single step.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        adapter.addAll(contas);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void update(Observable observable, Object data) {
        // A hidden view skips the reload, and a non-null data argument is ignored too, so only
        // notifications with a null argument trigger refresh().
        if (!isVisible()) {
            return;
        }

        if (data != null) {
            return;
        }

        refresh();
    }
    
}
