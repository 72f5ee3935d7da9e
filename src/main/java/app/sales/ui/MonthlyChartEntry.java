/*
 * Builds six-month bar chart data for the charting library. One method sums order totals per
 * month, and the other sums payment settlements per month for a given title type. Both first
 * create six zero bars for the current month and the five before it, keyed by month number in a
 * LinkedHashMap of MonthlyChartEntry slots. They then run a grouped SQL query and copy each
 * month's sum into its slot. Months the query does not return stay at zero, and the map's
 * insertion order supplies the x-axis labels.
 */
package app.sales.ui;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.sales.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MonthlyChartEntry {

    /**
     * Position of this month's bar in the entries list, from 0 for the oldest month to 5 for the
     * current one.
     */
    public int index = 0;
    public String label = "";
    /**
     * Calendar month from 1 to 12, matching the integer value of SQLite's strftime('%m') text, so
     * "03" parses to 3.
     */
    public int month = 0;

    public static com.github.mikephil.charting.data.BarData buildSalesChartData(DatabaseHelper db, long idempresa, long iduser) {

        Map<Integer, MonthlyChartEntry> entriesMap = new LinkedHashMap<>();

        // array with zero values
        List<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        {
            // 6 meses agrupados
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // Going back five months from the first of the month gives the oldest slot; if today
            // is in March, the slots run from October to March with indices 0 to 5.
            cal.add(Calendar.MONTH, -5);
            for(int i = 0; i < 6; i++) {
                String monthLabel = DateFormat.format("MMM", cal.getTime()).toString();
                int month = cal.get(Calendar.MONTH);
                MonthlyChartEntry vmEntry = new MonthlyChartEntry();
                vmEntry.index = i;
                vmEntry.label = monthLabel;
                vmEntry.month = month + 1;
                // The month numbers of six consecutive months are all different, so no slot
                // overwrites another.
                entriesMap.put(vmEntry.month, vmEntry);

                entries.add(new com.github.mikephil.charting.data.BarEntry((float)0, i));
                cal.add(Calendar.MONTH, 1);
            }
        }

        Calendar from0 = Calendar.getInstance();
        from0.set(Calendar.DAY_OF_MONTH, 1);
        // The query window starts six months back, one month before the oldest slot; in the March
        // example it spans September to March, and September's sum is dropped because month 9 has
        // no slot.
        from0.add(Calendar.MONTH, -6);
        Calendar to0 = Calendar.getInstance();
        to0.set(Calendar.DAY_OF_MONTH, 1);

        Date from = new Date(from0.getTime().getTime()), to = new Date(to0.getTime().getTime());

        String from1 = "", to1 = "";
        // If formatting throws, that bound stays an empty string.
        try { from1 = DateFormat.format("yyyy-MM-dd", from).toString(); } catch(Exception e) {}
        try { to1 = DateFormat.format("yyyy-MM-dd", to).toString(); } catch(Exception e) {}

        String sql2 = "";
        // Orders with a null tipo_ped count as type P.
        sql2 += " and ifnull(p.tipo_ped, 'P') = 'P'\n";
        // The company id is formatted into the text with Locale.US, while the user id is bound
        // through the ? placeholder.
        sql2 += String.format(Locale.US, " and p.idempresa = %d\n", idempresa);

        String sql = "";
        sql += "select\n";
        sql += "\tstrftime('%m', p.dt_pedido) as mes,\n";
        sql += "\tsum(p.vlr_total) valor_total\n";
        sql += "from\n";
        sql += "\tpedidos p\n";
        sql += "\tleft join empresas e on e.idempresa = p.idempresa\n";
        sql += "where\n";
        sql += "  p.idusuario = ?\n";
        // Both sides are compared as year-month text, so the window covers whole months whatever
        // the day in each bound.
        sql += "\tand strftime('%Y-%m', p.dt_pedido)  between  strftime('%Y-%m','" +from1+ "')  and strftime('%Y-%m', '" +to1+ "')\n";
        sql += sql2;
        // Grouping by month number alone is unambiguous here because the seven-month window never
        // holds the same month number twice.
        sql += " group by mes\n";
        sql += " order by mes";

        Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(iduser)});

        // Only rows whose month matches a slot overwrite that slot's zero; an empty result leaves
        // all six bars at zero.
        if(cursor.moveToFirst()) {
            do {
                String month = cursor.getString(cursor.getColumnIndex("mes"));
                float vlr = cursor.getFloat(cursor.getColumnIndex("valor_total"));
                int idx = Integer.parseInt(month);
                if(entriesMap.containsKey(idx)) {
                    MonthlyChartEntry entry = entriesMap.get(idx);
                    entries.get(entry.index).setVal(vlr);
                }
            } while(cursor.moveToNext());
            cursor.close();
        }

        // preenchimento das barras
        com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
        // Leaves 20 percent of each bar's width as spacing, cycles colours through the VORDIPLOM
        // palette and draws the highlight fully opaque.
        dataSet.setBarSpacePercent(20f);
        dataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
        dataSet.setHighLightAlpha(255);

        // conjunto de dados
        List<String> labels = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so the labels line up with bar indices 0 to 5.
        for(int month : entriesMap.keySet()) {
            labels.add(entriesMap.get(month).label);
        }

        com.github.mikephil.charting.data.BarData sets = new com.github.mikephil.charting.data.BarData(labels, dataSet);

        return sets;
    }

    /**
     * Uses the same six slots as the sales chart, but sums vlr_baixa from titulos_baixas joined to
     * titulos, grouped by the month of dt_baixa. An empty tipo becomes "R", and tipo must not be
     * null because equals is called on it.
     */
    public static com.github.mikephil.charting.data.BarData buildPaymentChartData(DatabaseHelper db, long idempresa, long iduser, String tipo) {

        Map<Integer, MonthlyChartEntry> entriesMap = new LinkedHashMap<>();
        // array with zero values
        List<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        {
            // 6 meses agrupados
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -5);
            for(int i = 0; i < 6; i++) {
                String monthLabel = DateFormat.format("MMM", cal.getTime()).toString();
                int month = cal.get(Calendar.MONTH);
                MonthlyChartEntry vmEntry = new MonthlyChartEntry();
                vmEntry.index = i;
                vmEntry.label = monthLabel;
                vmEntry.month = month + 1;
                entriesMap.put(vmEntry.month, vmEntry);

                entries.add(new com.github.mikephil.charting.data.BarEntry((float)0, i));
                cal.add(Calendar.MONTH, 1);
            }
        }

        Calendar from0 = Calendar.getInstance();
        from0.set(Calendar.DAY_OF_MONTH, 1);
        from0.add(Calendar.MONTH, -6);
        Calendar to0 = Calendar.getInstance();
        to0.set(Calendar.DAY_OF_MONTH, 1);

        Date from = new Date(from0.getTime().getTime()), to = new Date(to0.getTime().getTime());

        String from1 = "", to1 = "";
        try { from1 = DateFormat.format("yyyy-MM-dd", from).toString(); } catch(Exception e) {}
        try { to1 = DateFormat.format("yyyy-MM-dd", to).toString(); } catch(Exception e) {}

        if(tipo.equals("")) tipo = "R";

        List<String> wheres = new ArrayList<>();
        // The user and company ids are formatted into the text, and only the title type goes
        // through the placeholder.
        wheres.add(String.format("t.idusuario in (%s)", iduser));
        wheres.add(String.format("b.idempresa = %s", idempresa));
        wheres.add("(t.tipo = ?)");
        wheres.add("strftime('%Y-%m', b.dt_baixa)  between  strftime('%Y-%m','" +from1+ "')  and strftime('%Y-%m', '" +to1+ "')");
        // The four conditions are joined with and, so every one of them must hold.
        String where = TextUtils.join(" and ", wheres);

        String sql = "";
        sql += "select\n";
        sql += "\tstrftime('%m', b.dt_baixa) as mes,\n";
        sql += "\tsum(b.vlr_baixa) valor_total\n";
        sql += "from\n";
        sql += "\ttitulos_baixas b\n";
        sql += "\tjoin titulos t on b.idtitulo = t.idtitulo\n";
        sql += "where\n";
        sql += where;
        sql += " group by mes\n";
        sql += " order by mes";

        Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[] {tipo});

        if(cursor.moveToFirst()) {
            do {
                String month = cursor.getString(cursor.getColumnIndex("mes"));
                float vlr = cursor.getFloat(cursor.getColumnIndex("valor_total"));
                int idx = Integer.parseInt(month);
                if(entriesMap.containsKey(idx)) {
                    MonthlyChartEntry entry = entriesMap.get(idx);
                    entries.get(entry.index).setVal(vlr);
                }
            } while(cursor.moveToNext());
            cursor.close();
        }

        // preenchimento das barras
        com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
        dataSet.setBarSpacePercent(20f);
        dataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
        dataSet.setHighLightAlpha(255);

        // conjunto de dados
        List<String> labels = new ArrayList<>();
        for(int month : entriesMap.keySet()) {
            labels.add(entriesMap.get(month).label);
        }

        com.github.mikephil.charting.data.BarData sets = new com.github.mikephil.charting.data.BarData(labels, dataSet);

        return sets;
    }
}
