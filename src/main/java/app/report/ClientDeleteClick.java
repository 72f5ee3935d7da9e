/*
 * Handles the confirm button for deleting a client. It first asks the database helper whether the
 * company may be deleted. If not, it shows a long toast and stops. Otherwise it deletes the
 * record, removes the client's cache and media files, and drops the client from the list adapter.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.ui.EmpresaAdapter2;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity2;
import com.lannotro.vendas.global.R;

public class ClientDeleteClick implements DialogInterface.OnClickListener {

    public final HomeLstEmpresasActivity2 activity;
    public final Company2 client;
    public final EmpresaAdapter2 clientAdapter;

    public ClientDeleteClick(HomeLstEmpresasActivity2 activity, Company2 cliente, EmpresaAdapter2 empresaAdapter) {
        this.activity = activity;
        client = cliente;
        clientAdapter = empresaAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removendo o cliente
        Context context = activity.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        // The check comes before any change, so a refused client keeps its row, its files and its
        // place in the list.
        if (!dbHelper.canDeleteCompany(client.companyId)) {
            Toast.makeText(context, VMApp.getResourceString(R.string.o_cliente_nao_pode_ser_apagado_por_que_ele_esta_contido_em_algum_pedido), Toast.LENGTH_LONG).show();
            return;
        }
        dbHelper.deleteCompany(client);
        // File.delete does not throw when a file is absent, and the results of both deletes are
        // ignored.
        client.cacheFile().delete();
        client.mediaFile().delete();
        clientAdapter.remove(client);
    }
}
