package app.dialogs;

import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

import app.sales.db.OrderGrade;
import app.sales.db.ProductGrade;
import app.sales.db.ValueEntry;

/**
 * Loads the grade entries of the GradeDialog.
 */
public class GradeLoader implements java.lang.Runnable {

    public final GradeDialog host;

    public GradeLoader(GradeDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Index the selected grade items by name.
        for (OrderGrade grade : host.selectedItems)
            host.cache.put(grade.itemName, grade);
        final List<ValueEntry> result = new ArrayList<ValueEntry>();
        for (ProductGrade record : host.items) {
            // Each record starts at 0.0 and takes the quantity of the selected grade whose name
            // equals its description. Only the adapter update is posted to the UI thread.
            final ValueEntry entry = new ValueEntry(record.id, record.description, 0.0);
            if (host.cache.containsKey(record.description))
                entry.value = host.cache.get(record.description).quantity;
            result.add(entry);
        }
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    host.adapter.addAll(result);
                } catch (Exception e) {
                    Toast.makeText(host.activity, VMApp.getStringResource(R.string.algum_erro_ocorreu_na_leitura_da_grade_verifique_se_os_dados_da_grade_estao_corretos_no_cadastro_do_produto), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }
}
