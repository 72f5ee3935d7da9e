/*
 * Lists the active profile's companies from the empresas table and supports search.
 * runQueryOnBackgroundThread builds SQL that returns only ids. bindView then loads each full
 * record by id and fills its row. The edit, call, GPS and history buttons first store the row's
 * company in selectedEmpresa and then call the listener with 0 instead of a position, so the
 * listener must read selectedEmpresa. The query also sets lastQuery, which bindView uses to
 * highlight matches in names.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.dialogs.CompanyHistDialog;
import app.listener.CompanyItemListener;
import app.listener.InactiveFlagProvider;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.util.AppUtils;
import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cursor adapter for company records
 */
public class EmpresaCursorAdapter extends SimpleCursorAdapter implements Filterable {
    /**
     * The cursor carries only the id twice, once aliased as _id because cursor adapters need that
     * column.
     */
    public static String[] PROJECTION = new String[]{ "_id", "idempresa" };

    public final Context context;
    public final CompanyItemListener listener;
    public final InactiveFlagProvider filterSource;

    public Company2 selectedEmpresa;

    public String lastQuery;
    public String sortColumn = "";

    public DatabaseHelper database;

    public EmpresaCursorAdapter(Context context, CompanyItemListener listener, InactiveFlagProvider filterSource) {
        // The adapter starts with no cursor, and rows are filled by the overridden bindView rather
        // than by a column-to-view mapping.
        super(context, R.layout.row_empresa2, null, PROJECTION, null, 0);
        this.listener = listener;
        this.filterSource = filterSource;
        this.context = context;
        // sortColumn is the name column that the search text is matched against, while results are
        // ordered by nome_busca.
        sortColumn = "nome_fantasia";
        database = DatabaseHelper.getInstance(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView referenciaView = (TextView) view.findViewById(R.id.txt_row_empresa_referencia);
        TextView nomeView = (TextView) view.findViewById(R.id.txt_row_empresa_nome);
        TextView foneView = (TextView) view.findViewById(R.id.txt_row_empresa_fone);
        TextView municipioView = (TextView) view.findViewById(R.id.txt_row_empresa_ds_cidade);
        TextView ufView = (TextView) view.findViewById(R.id.txt_row_empresa_iduf);
        TextView inativoView = (TextView) view.findViewById(R.id.txt_row_empresa_inativo);

        ImageView badgeClienteView = (CircleImageView) view.findViewById(R.id.img_badge_cliente);
        ImageView logoWhatsappView = view.findViewById(R.id.img_empresa_logo_whatsapp);
        ImageView logoWebView = view.findViewById(R.id.img_integrado_web);
        ImageView logoSiteView = view.findViewById(R.id.img_integrado_site);

        ImageView editarView = view.findViewById(R.id.btn_row_empresa_editar);
        ImageView callView = view.findViewById(R.id.btn_row_empresa_call);
        ImageView gpsView = view.findViewById(R.id.btn_row_empresa_gps);
        ImageView historicoView = view.findViewById(R.id.btn_row_empresa_historico);

        // Every bind reads the full company from the database, one lookup per row shown. If the
        // record is missing, the view keeps whatever a recycled row already showed.
        final Company2 empresa = AppHelpers.readRecord(cursor, "idempresa", database);
        if (empresa == null) return;
        editarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company is stored before the callback runs, because the listener receives 0
                // and must find the clicked company through selectedEmpresa.
                selectedEmpresa = empresa;
                if (listener != null) listener.onEditClick(0);
            }
        });
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEmpresa = empresa;
                if (listener != null) listener.onCallClick(0);
            }
        });
        gpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEmpresa = empresa;
                if (listener != null) listener.onGpsClick(0);
            }
        });
        historicoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEmpresa = empresa;
                if (listener != null) listener.onHistoryClick(v, 0);
            }
        });
        referenciaView.setText(empresa.shortReference());
        // lastQuery stays null until a filter has run, and a later null filter keeps the previous
        // value.
        nomeView.setText(AppUtils.highlightText(empresa.displayNameSimple(), lastQuery));
        foneView.setText(empresa.phone);
        municipioView.setText(empresa.cityName);
        ufView.setText(empresa.stateCode);
        inativoView.setVisibility((empresa.isActive() ? View.GONE : View.VISIBLE));
        // The avatar is loaded from a local media file keyed by company id, and the empty-avatar
        // placeholder shows while it loads.
        final File avatarImg = Company2.mediaFile(empresa.companyId);
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(avatarImg);
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(badgeClienteView, null);
        badgeClienteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor's context is cast to Activity here, so the adapter must be built
                // with an Activity for avatar clicks to work.
                CompanyHistDialog dialog = new CompanyHistDialog(
                        (Activity) EmpresaCursorAdapter.this.context, empresa.companyId, null);
                dialog.dialog.show();
            }
        });
        // whatsappId must not be null here. An empty id hides the WhatsApp logo.
        logoWhatsappView.setVisibility(empresa.whatsappId.isEmpty() ? View.GONE : View.VISIBLE);
        // visibility() returns a View visibility constant, which is applied directly to the web
        // logo.
        int visib = empresa.visibility();
        logoWebView.setVisibility(visib);
        logoSiteView.setVisibility(empresa.isLinkedToWeb() ? View.VISIBLE : View.GONE);
        gpsView.setImageResource(empresa.hasLocation() ? R.drawable.gps_cheio : R.drawable.gps_vazio);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence filter) {
        List<String> clauses = new ArrayList<>();

        // Results are always limited to the active profile's local id, even when there is no
        // search text.
        clauses.add(AppHelpers.newBuilderOf("idperfil=").append(AppUtils.getActiveProfile().localId).toString());

        String orderby = "";
        // With a null filter the query has only the profile clause and no order or limit, so every
        // company of the profile comes back in database order.
        if (filter != null) {
            lastQuery = filter.toString();
            // Spaces become %, so "joao silva" also matches "joao da silva". accentlessPattern matches
            // nome_busca against the text with accents removed.
            String textPattern = String.format("%%%s%%",
                    app.common.CommonUtils.escapeSql(filter.toString()).toString().replace(" ", "%"));
            // Spaces are not turned into % in this pattern, so the accentless text must match
            // nome_busca with its spaces as typed.
            String accentlessPattern = String.format("%%%s%%", app.common.CommonUtils.escapeSql(
                    String.valueOf(app.common.CommonUtils.removeAccents(lastQuery, false))).toString());
            // The escaped patterns are written straight into the SQL text, because rawQuery is
            // later called with no bind arguments.
            clauses.add(String.format("((referencia like '%s') or (%s like '%s') or (nome_busca like '%s'))",
                    textPattern, sortColumn, textPattern, accentlessPattern));
            if (filterSource != null) {
                String flag = filterSource.getActiveFlag();
                // getActiveFlag must not return null. An empty flag adds no status clause, and a
                // null ativo column counts as 'S'.
                if (flag.length() != 0) clauses.add(String.format("(ifnull(ativo, 'S') = '%s')", flag));
            }
            orderby = String.format(" order by %s limit 1000", "nome_busca");
        }

        // For the search "ana" with flag "S", the where part joins three clauses with " and ":
        // idperfil=<id>, then ((referencia like '%ana%') or (nome_fantasia like '%ana%') or
        // (nome_busca like '%ana%')), then (ifnull(ativo, 'S') = 'S'). The order by nome_busca
        // limit 1000 suffix follows.
        String sql =
                AppHelpers.concatFive("",
                        " select idempresa as _id, idempresa", " from empresas",
                        " where ", TextUtils.join(" and ", clauses)
                ).concat(orderby);
        Cursor result = database.getReadableDatabase().rawQuery(sql, null);
        // The cursor is moved to its first row before it is returned. An empty result leaves it
        // with no current row.
        result.moveToFirst();
        return result;
    }

}
