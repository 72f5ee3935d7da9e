/*
 * Shows the items of one document and filters them by product text. The document id comes from the
 * "iddocto" extra and is given to DoctoItemAdapter2 once, at creation. Both typing and submitting
 * in the search view send the text to a new DoctoItemFilter on that adapter.
 */
package com.lannotro.vendas.drawer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.DoctoItemAdapter2;

public class HomeLstDoctosItensActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener {
    public DoctoItemAdapter2 adapter;
    /**
     * Stays 0 when the intent carries no "iddocto" extra.
     */
    public long doctoId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_docto_itens_activity);

        Bundle extras = getIntent().getExtras();
        if ((extras != null) && (extras.containsKey("iddocto"))) {
            doctoId = extras.getLong("iddocto", 0L);
        }

        this.adapter = new DoctoItemAdapter2(this, doctoId);

        ListView listView = (ListView) findViewById(R.id.lvDoctoItens);
        listView.setAdapter(adapter);

        // Filtering with empty text fills the list the first time, before the search view exists.
        onQueryTextSubmit("");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_docto_itens, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(VMApp.getStringRes(R.string.produto_ou_codigo));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke creates a new filter object on the adapter and filters at once, without
        // waiting for submit.
        adapter.new DoctoItemFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.new DoctoItemFilter().filter(query);
        return false;
    }
}
