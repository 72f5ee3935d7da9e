package app.sales.ui;

import android.widget.Filter;

import app.permissions.AppUtils;
import app.sales.db.Company;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.List;

public class EmpresaFilter extends Filter {

    public final EmpresaAdapter2 adapter;

    public EmpresaFilter(EmpresaAdapter2 adapter) {

        super();
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        Company item = (Company) resultValue;
        return item.name;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();

        if (constraint == null)
            return results;

        adapter.filterText = constraint.toString();

        String filterRef = String.format("%%%s%%", AppUtils.escapeSql(constraint.toString()).toString().replace(" ", "%"));
        String filterNome = String.format("%%%s%%", AppUtils.escapeSql(AppUtils.removeAccents(adapter.filterText, false).toString()).toString());

        String whereCond = String.format(" and ((referencia like '%s') or (%s like '%s') or (nome_busca like '%s'))",
                filterRef, adapter.filterField, filterRef, filterNome);

        if (adapter.filterCallback != null) {
            String inativo = adapter.filterCallback.getActiveFlag();
            if (inativo.length() != 0) {
                whereCond = whereCond.concat(String.format(" and (ifnull(ativo, 'S') = '%s')", inativo));
            }
        }

        String orderBy = String.format(" order by %s limit 1000", "nome_busca");
        String query = AppHelpers.concatFive("", " select idempresa", " from empresas", " where",
                        " idperfil = ?")
                .concat(whereCond).concat(orderBy);

        DatabaseHelper dbh = DatabaseHelper.getInstance(adapter.context);
        ArrayList<Company> empresas = dbh.queryEmpresas(query);
        results.values = empresas;
        results.count = empresas.size();

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {

        adapter.clear();

        if (results.values != null)
            adapter.addAll((List<Company>) results.values);
    }
}
