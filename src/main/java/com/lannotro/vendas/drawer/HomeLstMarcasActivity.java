/*
 * Lists the brands of the current customer and lets the user add, edit, delete, reorder and switch
 * between active and inactive brands. Loading runs on a worker thread and posts the result to the
 * adapter on the UI thread. Adding and editing go through one dialog that checks permissions,
 * keeps the reference unique per profile, saves the brand and then stamps a new revision number on
 * rows sharing its server id. Deleting goes through the adapter's delete listener, with the same
 * permission checks, and a confirmation dialog.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.SortCallback;
import app.listener.ValueListener;
import app.dialogs.SortDialog2;
import app.common.CommonUtils;
import app.report.BrandDeleteListener;
import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.LabelValue;
import app.sales.db.Permissions;
import app.sales.db.Prefs;
import app.sales.db.Customer;
import app.sales.db.Profile;
import app.sales.ui.BrandAdapter;
import app.sales.ui.SimNaoAdapter;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeLstMarcasActivity extends AppCompatActivity {

    public ListView listView;
    public BrandAdapter adapter;
    /**
     * When true, only brands flagged "N" are loaded, so the list shows inactive brands instead of
     * active ones.
     */
    public boolean showInactive;
    /**
     * Set on item tap and kept on the activity; nothing here reads it back.
     */
    public View selectedView;

    /**
     * Runs the query on a new thread and swaps the adapter contents on the UI thread; on any
     * exception the stack trace is printed and the list keeps its old contents.
     */
    public void loadMarcas() {

        final Runnable p = new Runnable() {

            @Override
            public void run() {
                try {

                    // data layer
                    final DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                    final List<Brand> list = db.listBrands(
                            Customer.getInstance().customerId,
                            (showInactive ? "N" : "S"),     // inactive / active
                            false
                    );

                    // refresh ui
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(list);
                        }
                    });

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        Thread t = new Thread(p);
        t.start();
    }


    /**
     * A brand with id 0 counts as new and gets a generated reference; an existing brand is edited
     * in place, so on save the adapter row changes with it.
     */
    public void showMarcaDialog(final Brand brand) {

        final boolean isNew = (brand.id == 0);

        // Brands that carry a server id under an agency profile need the recognized permission;
        // every brand then also needs the general one.
        if(AppUtils.getActiveProfile().hasAgency() && !TextUtils.isEmpty(brand.sidMarca)) {
            if(CommonUtils.isNotRecognized("PERM_CAD_MARCA")) {
                AppUtils.showAlert(this,getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                return;
            }
        }

        if(Permissions.isNotAllowed("PERM_CAD_MARCA")) {
            AppUtils.showAlert(this,getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View tela = getLayoutInflater().inflate(R.layout.activity_dialog_marca, null);
        builder.setView(tela);

        final EditText refer = (EditText) AppHelpers.findDialogView(R.string.marcas, builder, tela, R.id.txt_marca_refer);
        final EditText description = tela.findViewById(R.id.txt_marca_ds_marca);
        final Spinner activeCombo = tela.findViewById(R.id.cmbAtivo);

        activeCombo.setAdapter(new SimNaoAdapter(this, 0));

        // The reference can change only for a new brand or one with no products; otherwise it
        // stays locked so products keep pointing at the same code.
        refer.setEnabled(isNew || DatabaseHelper.getInstance(this).countProductsByBrand(brand.id) <= 0);

        // show current field values
        if(isNew) {

            // data layer
            final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            // The suggested reference is the temporary prefix followed by the next sequence number
            // of the brand table.
            String prefixo = db.tempPrefix(Customer.getInstance().hasAgent());
            int prox = db.nextSequence("marcas",false);
            refer.setText(prefixo + String.valueOf(prox));
        }
        else {
            refer.setText(brand.reference);
        }
        description.setText(brand.name);
        // Spinner position 0 means active and 1 inactive.
        activeCombo.setSelection(brand.isActive() ? 0 : 1);

        builder.
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String novaReferencia = refer.getText().toString();
                        LabelValue item = (LabelValue) activeCombo.getSelectedItem();

                        final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

                        long idMarca = brand.id;
                        // quotes doubled so the reference stays a single SQL literal
                        String codigo = novaReferencia.replace("'", "''");

                        // consiste unicidade da referencia nesta profile
                        final SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
                        // Counts other brands in this profile with the same reference, ignoring
                        // case and excluding this brand's own id. Example: editing brand 5 as "ab"
                        // while brand 9 holds "AB" gives 1, so the save stops with a message.
                        Cursor cursor = AppHelpers.queryFirst("SELECT count(%s) FROM %s where %s = %s and %s = '%s'  COLLATE NOCASE  and %s <> %s",
                                new Object[]{"referencia", "marcas", "idperfil", db.profileId, "referencia", codigo, "idmarca", idMarca},
                                sqLiteDatabase, null);
                        int count = cursor.getInt(0);
                        cursor.close();

                        if(count > 0) {
                            AppUtils.showMessage(HomeLstMarcasActivity.this,String.format(VMApp.getResourceString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outra_marca),novaReferencia));
                            return;
                        }

                        brand.reference = novaReferencia;
                        brand.name = description.getText().toString();
                        brand.active = item.key; // N/S

                        // define profile pelo param
                        Customer user = Customer.getInstance();
                        // The brand is always assigned to the current user's profile reference,
                        // whatever profile it had before.
                        brand.profileId = user.profileRef;

                        // With a single profile, per-owner brands are switched on; with more, they
                        // are switched on only when no brand row loads.
                        if(Profile.findAll().size() == 1) {
                            Prefs.putBoolean("usa_marcas_por_representada",true);
                        }

                        else {
                            Cursor cursorMarcas = db.getReadableDatabase().query("marcas", new String[]{"idmarca"}, null, null, null, null, null);
                            List<Brand> brands = new ArrayList<>();
                            if (cursorMarcas != null) {
                                if (cursorMarcas.moveToFirst()) {
                                    do {
                                        Brand found = db.getMarca(cursorMarcas.getLong(cursorMarcas.getColumnIndex("idmarca")));
                                        if (found != null) {
                                            brands.add(found);
                                        }
                                    } while (cursorMarcas.moveToNext());
                                }
                                cursorMarcas.close();
                            }
                            if (brands.size() == 0) {

                                // usa marca por representada caso ainda nao haja nenhuma marca
                                Prefs.putBoolean("usa_marcas_por_representada", true);
                            }
                        }

                        // When the preference is on, the brand is tied to the current customer's
                        // id.
                        if(Prefs.getBoolean("usa_marcas_por_representada",false)) {
                            // amarra a marca ao cliente
                            brand.userId = user.customerId;
                        }

                        db.saveBrand(brand);

                        // Only a new brand is appended; an edited one is already in the adapter.
                        if (isNew) {
                            adapter.add(brand);
                        }

                        // server track control
                        String srvID = brand.sidMarca;

                        // Takes the next revision number and writes it into _rev for every row
                        // whose sidmarca equals this brand's server id.
                        int rev = db.nextSequence("PROX_REVISION",true);


                        SQLiteDatabase mDb = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("_rev",String.valueOf(rev));

                        mDb.update("marcas", values, "sidmarca=?", new String[]{srvID});

                        // Refreshes the rows so in-place edits show; the list is not reloaded.
                        adapter.notifyDataSetChanged();
                    }
                })

                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });

        builder.show();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_marcas_activity);

        adapter = new BrandAdapter(this, 0);
        // Only the delete action is handled; it checks the same permissions as the edit dialog
        // before asking for confirmation.
        adapter.deleteListener = new ValueListener(){

            @Override
            public void onValueChanged(int id, Object o) {
                if(id == R.id.action_excluir) {
                    final HomeLstMarcasActivity activity = HomeLstMarcasActivity.this;
                    final Brand selecionado = (Brand) o;
                    BrandAdapter adapter = activity.adapter;

                    if(AppUtils.getActiveProfile().hasAgency() && !TextUtils.isEmpty(selecionado.sidMarca)) {
                        if(CommonUtils.isNotRecognized("PERM_CAD_MARCA")) {
                            AppUtils.showAlert(activity,activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado));
                            return;
                        }
                    }

                    if(Permissions.isNotAllowed("PERM_CAD_MARCA")) {
                        AppUtils.showAlert(activity,activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado_site));
                        return;
                    }



                    new AlertDialog.Builder(activity)
                            .setTitle(VMApp.getResourceString(R.string.excluir_marca))
                            .setMessage(activity.getString(R.string.deseja_apagar_a_marca))
                            .setPositiveButton(activity.getString(android.R.string.ok), new BrandDeleteListener(activity, selecionado, adapter))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        };

        listView = (ListView) findViewById(R.id.lvMarcas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedView = view;
                view.setSelected(true);
                Brand reg = adapter.getItem(position);
                showMarcaDialog(reg);
            }
        });

        loadMarcas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // The payment-terms menu is reused, so its add item creates a brand here.
        inflater.inflate(R.menu.menu_lst_cond_pagtos, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_add_cond_pagto:
                showMarcaDialog(new Brand());
                break;
            case R.id.action_exibir_inativos:
                // The check state is toggled by hand before it is read, and the list reloads with
                // the new filter.
                item.setChecked(!item.isChecked());
                showInactive = item.isChecked();
                loadMarcas();
                break;
            case R.id.action_ordenar:

                // Copies the visible brands in order so the sort dialog works on its own list.
                final List<Brand> items = new ArrayList<>();

                for (int i = 0; i < adapter.getCount(); i++) {
                    items.add(adapter.getItem(i));
                }

                SortDialog2 dialog2 = new SortDialog2(this, items, new SortCallback() {
                    @Override
                    public void onSort() {
                        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                        int i = 0;
                        for(int n=0; n < adapter.getCount(); n++) {
                            Brand o = items.get(n);
                            o.order = i + 1;
                            db.saveBrand(o);
                            i++;
                        }
                        loadMarcas();
                    }
                });
                dialog2.builder.show();

                break;
        }
        return  true;

    }
}
