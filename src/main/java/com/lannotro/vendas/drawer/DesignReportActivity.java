/*
 * Edits and persists the column layout of one report, identified by the report_code extra.
 * onCreate reads relatorios/<code>.json from assets as the default and stores it through
 * ReportConfigStore only when no saved config exists. loadReport then fills the list from the
 * store's sorted fields. The menu either writes the asset JSON back and reloads, or serialises the
 * current fields into the stored report JSON, saves it as a REPORT_CONFIG record for the logged
 * user and closes the screen.
 */
package com.lannotro.vendas.drawer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.ReportConfigStore;
import app.sales.db.ReportField;
import app.ui2.ReportColumnAdapter;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignReportActivity extends AppCompatActivity {

  // VARIAVEIS

  /* Adaptador de dados do relatório */
  public ReportColumnAdapter reportAdapter;

  /**
   * Stays empty when no report_code extra arrives, which makes the asset path relatorios/.json.
   */
  public String reportCode = "";

  /**
   * Default layout read from assets, kept in memory so the restore action can write it back
   * without reading the file again.
   */
  public String originalJson = "";

  /**
   * Created during field initialisation with this activity as its context, before onCreate has
   * run.
   */
  public ReportConfigStore reportStore = new ReportConfigStore(this);

  /* Componente de listagem */
  public ListView reportList;


  // MÉTODOS

  public void loadReport() {
    // Any failure while parsing or binding is only logged, and the list keeps whatever adapter it
    // had before, if any.
    try {

      // Reloads the store's fields from the saved config for reportCode; action_save_report calls
      // getSortedFields again when it builds the saved JSON.
      reportStore.loadFieldsFromJson(this.reportCode);

      this.reportAdapter = new ReportColumnAdapter(this, reportStore.getSortedFields());
      this.reportList = (ListView) findViewById(R.id.lvRepDsn);
      this.reportList.setAdapter(this.reportAdapter);

    }  catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.design_report_activity);

    Bundle extras = this.getIntent().getExtras();
    if ( extras != null ) {

      if ( extras.containsKey("report_code") )
        this.reportCode = extras.getString("report_code", "");
    }

    // Carrega o Json original e o grava como configuração
    // apenas se ainda não houver uma configuração salva

    this.originalJson = AppUtils.readAssetFile("relatorios/"+ this.reportCode +".json");
    // Seeds the saved config from the asset only the first time, so user changes survive later
    // visits.
    if ( ! reportStore.hasSavedConfig(this.reportCode) )
      reportStore.saveReportConfig(this.reportCode, this.originalJson);

    // Carrega o relatório
    loadReport();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_design_report, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch ( item.getItemId() ) {
      case R.id.action_restaurar_padrao:
        // Overwrites the saved config with the asset JSON and rebuilds the list, without closing
        // the screen.
        reportStore.saveReportConfig(this.reportCode, this.originalJson);
        loadReport();
        break;
      case R.id.action_save_report:
        try {
          // Starts from the stored report JSON, so every other key is kept and only fields is
          // replaced with the seven per-field properties below.
          JSONObject config = reportStore.loadReportJson(this.reportCode);
          JSONArray fields = new JSONArray();
          for ( ReportField field : (ArrayList<ReportField>) (ArrayList) reportStore.getSortedFields() ) {
            JSONObject fieldJson = new JSONObject();
            fieldJson.put("field_name", field.fieldName);
            fieldJson.put("label", field.label);
            fieldJson.put("visible", field.visible);
            fieldJson.put("order", field.order);
            fieldJson.put("left", field.left);
            fieldJson.put("width", field.width);
            fieldJson.put("align", field.align);
            fields.put(fieldJson);
          }
          config.put("fields", fields);
          DatabaseHelper databaseHelper = DatabaseHelper.getInstance(reportStore.context);
          long ownerId = AppUtils.getLoggedUserId(reportStore.context);
          databaseHelper.saveRecord(this.reportCode, config.toString(), ownerId, "REPORT_CONFIG", "");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // finish runs whether or not a JSONException was caught, so a failed save closes the
        // screen with only a logged trace.
        finish();
        break;
    }
    return true;
  }
}
