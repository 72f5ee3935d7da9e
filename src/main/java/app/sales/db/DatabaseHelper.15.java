package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
    public long lastId = 0L;

    // ─── Title lookup ─────────────────────────────────────────────────────────

    public BillTitle loadTitulo(long tituloId) {
        // Loads one row of titulos by idtitulo into a BillTitle. Returns null when the query
        // yields no cursor or no row matches.
        SQLiteDatabase db = getReadableDatabase();
        Map<Long, Charge> chargeCache = BillTitle.chargeCache;
        String[] projection = new String[]{
                "idtitulo", "idusuario", "idempresa", "idcobranca", "idcondpagto",
                "dt_cadastro", "dt_vencim", "numero", "idpedido", "iddocto",
                "vlr_titulo", "vlr_saldo", "vlr_multa", "perc_juros_mes", "status", "obs",
                "nro_parc", "tot_parc", "tipo", "dt_emissao", "idconta", "cod_barras",
                "sidtitulo", "_rev",
                "sidag", "sidat", "sidpedido", "sidempresa", "sidcobranca", "sidcondpagto",
                "bol_tipo", "bol_code", "bol_link", "bol_paynumber", "bol_arq",
                "bol_dh_gerado", "bol_dh_envio", "sms_dh_envio",
                "idfixo", "idcatfinan", "idsubcatfinan",
                "idtitulo_web", "_rev_web", "cod_sinc"
        };
        // The id is bound as a parameter. Only the first row of the result is read.
        Cursor c = db.query("titulos",
                projection, "idtitulo=?", new String[]{String.valueOf(tituloId)}, null, null, null, null);
        // A null cursor returns before any close is needed. An empty cursor leaves title null and
        // is still closed below.
        if (c == null) return null;
        BillTitle title = null;
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndex("idtitulo"));
            long userId = resolveUserId(c.getLong(c.getColumnIndex("idusuario")));
            long empresaId = c.getLong(c.getColumnIndex("idempresa"));
            long cobrancaId = c.getLong(c.getColumnIndex("idcobranca"));
            long condId = c.getLong(c.getColumnIndex("idcondpagto"));
            String dtCadStr = c.getString(c.getColumnIndex("dt_cadastro"));
            AppDate dtCad = new AppDate();
            // The time of day is zeroed before dt_cadastro is parsed into the date. dt_vencim
            // below is built straight from its string without this step.
            dtCad.setTimeOfDay(0, 0, 0);
            dtCad.setFromAnyFormat(dtCadStr);
            String dtVenc = c.getString(c.getColumnIndex("dt_vencim"));
            AppDate dtVencim = new AppDate(dtVenc);
            String numero = c.getString(c.getColumnIndex("numero"));
            long pedidoId = c.getLong(c.getColumnIndex("idpedido"));
            long doctoId = c.getLong(c.getColumnIndex("iddocto"));
            Double vlrTitle = AppHelpers.readDoubleColumn(c, "vlr_titulo");
            Double vlrSaldo = AppHelpers.readDoubleColumn(c, "vlr_saldo");
            Double vlrMulta = AppHelpers.readDoubleColumn(c, "vlr_multa");
            Double percJuros = AppHelpers.readDoubleColumn(c, "perc_juros_mes");
            Object statusObj = c.getString(c.getColumnIndex("status"));
            // The status column is held as an Object, and String.valueOf on a null Object yields
            // the text "null", so each nullable text column here is swapped for "" first; the same
            // pattern repeats below.
            if (statusObj == null) statusObj = "";
            Object obsObj = c.getString(c.getColumnIndex("obs"));
            if (obsObj == null) obsObj = "";
            int nroParc = c.getInt(c.getColumnIndex("nro_parc"));
            int totParc = c.getInt(c.getColumnIndex("tot_parc"));
            Object tipoObj = c.getString(c.getColumnIndex("tipo"));
            // A missing tipo becomes "R" instead of "".
            if (tipoObj == null) tipoObj = "R";
            String dtEmissaoStr = c.getString(c.getColumnIndex("dt_emissao"));
            // When no emission date is stored, an empty string still goes into AppDate, so
            // dtEmissao is never null.
            if (dtEmissaoStr == null) dtEmissaoStr = "";
            AppDate dtEmissao = new AppDate(String.valueOf(dtEmissaoStr));
            long idConta = c.getLong(c.getColumnIndex("idconta"));
            Object codBarrasObj = c.getString(c.getColumnIndex("cod_barras"));
            if (codBarrasObj == null) codBarrasObj = "";
            Object sidtituloObj = c.getString(c.getColumnIndex("sidtitulo"));
            if (sidtituloObj == null) sidtituloObj = "";
            Object revObj = c.getString(c.getColumnIndex("_rev"));
            if (revObj == null) revObj = "";
            Object sidAgObj = c.getString(c.getColumnIndex("sidag"));
            if (sidAgObj == null) sidAgObj = "";
            Object sidAtObj = c.getString(c.getColumnIndex("sidat"));
            if (sidAtObj == null) sidAtObj = "";
            Object sidPedidoObj = c.getString(c.getColumnIndex("sidpedido"));
            if (sidPedidoObj == null) sidPedidoObj = "";
            Object sidEmpresaObj = c.getString(c.getColumnIndex("sidempresa"));
            if (sidEmpresaObj == null) sidEmpresaObj = "";
            Object sidCobObj = c.getString(c.getColumnIndex("sidcobranca"));
            if (sidCobObj == null) sidCobObj = "";
            Object sidCondObj = c.getString(c.getColumnIndex("sidcondpagto"));
            if (sidCondObj == null) sidCondObj = "";
            c.getString(c.getColumnIndex("bol_tipo"));
            Object bolCodeObj = c.getString(c.getColumnIndex("bol_code"));
            if (bolCodeObj == null) bolCodeObj = "";
            Object bolLinkObj = c.getString(c.getColumnIndex("bol_link"));
            if (bolLinkObj == null) bolLinkObj = "";
            Object bolPayNumObj = c.getString(c.getColumnIndex("bol_paynumber"));
            if (bolPayNumObj == null) bolPayNumObj = "";
            Object bolArqObj = c.getString(c.getColumnIndex("bol_arq"));
            if (bolArqObj == null) bolArqObj = "";
            String dtGeradoStr = c.getString(c.getColumnIndex("bol_dh_gerado"));
            if (dtGeradoStr == null) dtGeradoStr = "";
            AppDate dtGerado = new AppDate(String.valueOf(dtGeradoStr));
            String dtEnvioStr = c.getString(c.getColumnIndex("bol_dh_envio"));
            if (dtEnvioStr == null) dtEnvioStr = "";
            AppDate dtEnvio = new AppDate(String.valueOf(dtEnvioStr));
            // sms_dh_envio is read as a number and passed through as is. The bol_dh_ columns are
            // read as text and parsed into AppDate.
            long smsDhEnvio = c.getLong(c.getColumnIndex("sms_dh_envio"));
            title = new BillTitle(id, userId, empresaId, cobrancaId, condId,
                    dtCad, dtVencim, numero, pedidoId, doctoId,
                    vlrTitle, vlrSaldo, vlrMulta, percJuros,
                    String.valueOf(statusObj), String.valueOf(obsObj),
                    nroParc, totParc, String.valueOf(tipoObj),
                    dtEmissao, idConta, String.valueOf(codBarrasObj),
                    String.valueOf(sidtituloObj), String.valueOf(revObj),
                    String.valueOf(sidAgObj), String.valueOf(sidAtObj),
                    String.valueOf(sidPedidoObj), String.valueOf(sidEmpresaObj),
                    String.valueOf(sidCobObj), String.valueOf(sidCondObj),
                    String.valueOf(bolCodeObj), String.valueOf(bolLinkObj),
                    String.valueOf(bolPayNumObj), String.valueOf(bolArqObj),
                    dtGerado, dtEnvio, smsDhEnvio);
            // These columns fill fields set after construction, and their column names differ from
            // the field names. Keep this mapping in step if either side is renamed.
            title.paymentCount = c.getInt(c.getColumnIndex("idfixo"));
            title.syncOrder = c.getInt(c.getColumnIndex("idcatfinan"));
            title.parentId = c.getInt(c.getColumnIndex("idsubcatfinan"));
            title.titleId = c.getInt(c.getColumnIndex("idtitulo_web"));
            Object _revWeb = c.getString(c.getColumnIndex("_rev_web"));
            if (_revWeb == null) _revWeb = "";
            title.webRevision = String.valueOf(_revWeb);
            Object sincCod = c.getString(c.getColumnIndex("cod_sinc"));
            if (sincCod == null) sincCod = "";
            title.syncCode = String.valueOf(sincCod);
        }
        c.close();
        return title;
    }

    // ─── Material sync ────────────────────────────────────────────────────────

    @Deprecated
    public void updateMaterial(Product m) {
        // Writes only these five columns of the produtos row whose idmaterial matches m.id. Other
        // columns keep their stored values.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("referencia", m.reference);
        values.put("sidmaterial", m.locationCode);
        values.put("sidag", m.agSyncId);
        values.put("sidat", m.atSyncId);
        values.put("_rev", m.revision);
        int highlightColor = AppUtils.highlightColor;
        // The affected-row count is not checked, so an id with no row changes nothing and raises
        // no error.
        db.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(m.id)});
    }

    // ─── Misc helpers ─────────────────────────────────────────────────────────
    public final String tempPrefix(boolean isTemp) {
        // The result can be prepended unconditionally. For example, true with "123" gives
        // "TEMP-123", and false leaves "123" unchanged.
        return isTemp ? "TEMP-" : "";
    }

}
