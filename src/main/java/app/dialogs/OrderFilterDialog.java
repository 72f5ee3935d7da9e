/*
 * Builds an alert dialog of checkboxes, text fields and date-range pickers for filtering orders,
 * and turns the choices into a JSON object when OK is pressed. The constructor inflates the
 * layout, keeps every control in a field, and wires the two calendar buttons to DateFilterDialog
 * instances whose listeners receive this dialog. applyFilterListener reads all controls only at OK
 * time. It writes each checkbox group as an array of codes and adds only non-empty texts and set
 * dates. It then stamps a fixed tag, saves the filter if a name was typed, and hands the object to
 * resultListener. The caller sets resultListener and shows dialogBuilder.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listener.JsonListener;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.ui2.DateFilterDialog;
import app.util.AppDate;
import app.util.AppUtils;

public class OrderFilterDialog {
	
	/**
	 * Used to build the date pickers, read strings and reach the database when a filter is saved.
	 */
	public final Activity activity;
	public AlertDialog.Builder dialogBuilder;
	
	// status venda
	public CheckBox pedidoOpenCheck;
	public CheckBox pedidoInvoicedCheck;
	public CheckBox pedidoCanceledCheck;

	// localização pedido
	public CheckBox archivedCheck;
	public CheckBox notArchivedCheck;

	// pedido enviado email representante
	public CheckBox emailSentCheck;
	public CheckBox emailNotSentCheck;
	public CheckBox emailSentRepCheck;
	public CheckBox emailNotSentRepCheck;
	public CheckBox transmittedCheck;
	public CheckBox notTransmittedCheck;
	
	// status frete
	public CheckBox noFreightCheck;
	public CheckBox freightPendingCheck;
	public CheckBox deliveredCheck;
	public CheckBox cifEmitenteCheck;
	public CheckBox fobDestinCheck;
	// textos
	public EditText orderNumberField;
	public EditText customerNameField;
	public EditText purchaseOrderField;
	public EditText carrierNameField;
	public EditText notesField;
	
	// datas
	public TextView saleDateText;
	public TextView deliveryDateText;
	
	/**
	 * Null means no bound. Each non-null date becomes one DT_ key in the filter, formatted with
	 * toDateString.
	 */
	public AppDate pedidoStartDate = null;
	public AppDate pedidoEndDate = null;
	public AppDate entregaStartDate = null;
	public AppDate entregaEndDate = null;

	// nome do filtro
	public EditText filterNameField;

	/**
	 * Receives the finished filter; while it is null, OK builds and saves nothing.
	 */
	public JsonListener resultListener;
		
	@SuppressWarnings("deprecation")
	public OrderFilterDialog(Activity activity, String labelData1, String labelData2) {
		
		this.activity = activity;
		this.dialogBuilder = new AlertDialog.Builder(activity);
		
		LayoutInflater inflater = activity.getLayoutInflater();

		// A null root is used because the view is handed to the builder rather than attached to a
		// parent here.
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.activity_dialog_filtro_ex_pedidos, null);

		this.dialogBuilder.setView(view);

		this.pedidoOpenCheck = (CheckBox) view.findViewById(R.id.chk_status_ped_aberto);
		this.pedidoInvoicedCheck = (CheckBox) view.findViewById(R.id.chk_status_ped_faturado);
		this.pedidoCanceledCheck = (CheckBox) view.findViewById(R.id.chk_status_ped_cancelado);
		this.archivedCheck = (CheckBox) view.findViewById(R.id.chk_filtro_arquivado);
		this.notArchivedCheck = (CheckBox) view.findViewById(R.id.chk_filtro_nao_arquivado);
		this.emailSentCheck = (CheckBox) view.findViewById(R.id.chk_filtro_email_enviado);
		this.emailNotSentCheck = (CheckBox) view.findViewById(R.id.chk_filtro_email_nao_enviado);
		this.emailSentRepCheck = (CheckBox) view.findViewById(R.id.chk_filtro_email_enviado_rep); 
		this.emailNotSentRepCheck = (CheckBox) view.findViewById(R.id.chk_filtro_email_nao_enviado_rep);
		this.transmittedCheck = (CheckBox) view.findViewById(R.id.chk_filtro_transmitido);
		this.notTransmittedCheck = (CheckBox) view.findViewById(R.id.chk_filtro_nao_transmitido);
		
		// These tags carry the same codes that applyFilterListener writes to status_ped.
		this.pedidoOpenCheck.setTag("AB");
		this.pedidoInvoicedCheck.setTag("FA");
		this.pedidoCanceledCheck.setTag("CA");
		
		// This runs right after inflation, so a box is disabled only if the layout starts it
		// checked.
		this.pedidoOpenCheck.setEnabled(!pedidoOpenCheck.isChecked());
		this.pedidoInvoicedCheck.setEnabled(!pedidoInvoicedCheck.isChecked());
		this.pedidoCanceledCheck.setEnabled(!pedidoCanceledCheck.isChecked());
		
		this.noFreightCheck = (CheckBox) view.findViewById(R.id.chk_status_ped_sem_frete);
		this.freightPendingCheck = (CheckBox) view.findViewById(R.id.chk_status_ped_entrega_pend);
		this.deliveredCheck = (CheckBox) view.findViewById(R.id.chk_status_ped_entregue);
		this.cifEmitenteCheck = (CheckBox) view.findViewById(R.id.chk_filtro_cif_emitente);
		this.fobDestinCheck = (CheckBox) view.findViewById(R.id.chk_filtro_fob_destin);
		// Freight tags match the codes written to status_frete. The CIF and FOB boxes get no tag;
		// their codes come only from applyFilterListener.
		this.noFreightCheck.setTag("SF");
		this.freightPendingCheck.setTag("PE");
		this.deliveredCheck.setTag("EN");
		
		this.orderNumberField = (EditText) view.findViewById(R.id.txt_filtro_nro_venda);
		this.customerNameField = (EditText) view.findViewById(R.id.txt_filtro_nome_cli);
		this.purchaseOrderField = (EditText) view.findViewById(R.id.txt_filtro_nro_ordem_compra);
		this.carrierNameField = (EditText) view.findViewById(R.id.txt_filtro_nome_transp);
		this.notesField = (EditText) view.findViewById(R.id.txt_filtro_obs);

		ImageView dataVendaButton = (ImageView) view.findViewById(R.id.btn_filtro_data_venda);
		dataVendaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateFilterDialog dialog = new DateFilterDialog(OrderFilterDialog.this.activity);
				String title = OrderFilterDialog.this.activity.getString(R.string.filtro);
				dialog.dialog.setTitle(title);
				// The picker opens with today as both start and end, not with a range chosen
				// earlier.
				dialog.setDateRange(new Date(), new Date());
				// The sale-date range goes to DateRangeListener3, which is given this dialog so it
				// can reach its fields.
				dialog.dateRangeListener = new DateRangeListener3(OrderFilterDialog.this);
				dialog.dialog.show();
			}
		});
		

		ImageView dataEntregaButton = (ImageView) view.findViewById(R.id.btn_filtro_data_entrega);
		dataEntregaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateFilterDialog dialog = new DateFilterDialog(OrderFilterDialog.this.activity);
				String title = OrderFilterDialog.this.activity.getString(R.string.filtro);
				dialog.dialog.setTitle(title);
				dialog.setDateRange(new Date(), new Date());
				// The delivery-date range goes to a different listener class but is otherwise
				// opened the same way as the sale-date picker.
				dialog.dateRangeListener = new DeliveryDateRangeListener(OrderFilterDialog.this);
				dialog.dialog.show();
			}
		});
		

		this.filterNameField = (EditText) view.findViewById(R.id.txt_filtro_nome_filtro);

		this.saleDateText = (TextView) view.findViewById(R.id.txt_filtro_data_venda);
		this.deliveryDateText = (TextView) view.findViewById(R.id.txt_filtro_data_entrega);

		// applyFilterListener is a field initializer, so it is already assigned when the
		// constructor body reaches this call.
		this.dialogBuilder.setPositiveButton(android.R.string.ok, applyFilterListener);
		this.dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Each checkbox group becomes an array holding one code per checked box, so an empty array
	 * means no box in that group was checked.
	 */
	public DialogInterface.OnClickListener applyFilterListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (resultListener != null) {
				
				JSONObject params = new JSONObject();
				
				try {
					
					JSONArray statusPed = new JSONArray();
					// Example: with open and canceled checked, status_ped becomes ["AB","CA"].
					if (pedidoOpenCheck.isChecked())
						statusPed.put("AB");
					if (pedidoInvoicedCheck.isChecked())
						statusPed.put("FA");
					if (pedidoCanceledCheck.isChecked())
						statusPed.put("CA");
					
					params.put("status_ped", statusPed);
					
					JSONArray statusFrete = new JSONArray();
					if (noFreightCheck.isChecked())
						statusFrete.put("SF");
					if (freightPendingCheck.isChecked())
						statusFrete.put("PE");
					if (deliveredCheck.isChecked())
						statusFrete.put("EN");
					
					params.put("status_frete", statusFrete);
					
					JSONArray arquivado = new JSONArray();
					// Checking both archive boxes gives ["S","N"]; checking neither gives [].
					if (archivedCheck.isChecked())
						arquivado.put("S");
					if (notArchivedCheck.isChecked())
						arquivado.put("N");
					
					params.put("arquivado", arquivado);

					JSONArray tipoFrete = new JSONArray();
					if (cifEmitenteCheck.isChecked())
						tipoFrete.put("C");
					if (fobDestinCheck.isChecked())
						tipoFrete.put("F");
					
					params.put("tipo_frete", tipoFrete);
					
					JSONArray emailEnvRep = new JSONArray();
					// The plain email pair writes E and N under status_email_env, and the rep pair
					// writes the same codes under status_email_env_rep.
					if (emailSentCheck.isChecked())
						emailEnvRep.put("E");
					if (emailNotSentCheck.isChecked())
						emailEnvRep.put("N");
					
					params.put("status_email_env", emailEnvRep);
					
					JSONArray emailEnvRepWeb = new JSONArray();
					if (emailSentRepCheck.isChecked())
						emailEnvRepWeb.put("E");
					if (emailNotSentRepCheck.isChecked())
						emailEnvRepWeb.put("N");
					
					params.put("status_email_env_rep", emailEnvRepWeb);
					
					JSONArray pedidosTransmitidos = new JSONArray();
					// The key and codes depend on hasAgent(). When it is true, transmitido_web
					// uses TC and an empty string. Otherwise transmitido uses S and N. Only one of
					// the two keys is ever present.
					if (Customer.getInstance().hasAgent()) {
						if (transmittedCheck.isChecked())
							pedidosTransmitidos.put("TC");
						if (notTransmittedCheck.isChecked())
							pedidosTransmitidos.put("");
						
						params.put("transmitido_web", pedidosTransmitidos);
					}
					else {
						if (transmittedCheck.isChecked())
							pedidosTransmitidos.put("S");
						if (notTransmittedCheck.isChecked())
							pedidosTransmitidos.put("N");
						
						params.put("transmitido", pedidosTransmitidos);
					}
					
					
					// Texts are added only when non-empty, as typed and without trimming, so a
					// field holding spaces still filters.
					if (!orderNumberField.getText().toString().isEmpty())
						params.put("nro_pedido", orderNumberField.getText().toString());
					
					if (!customerNameField.getText().toString().isEmpty())
						params.put("nome", customerNameField.getText().toString());
					
					if (!purchaseOrderField.getText().toString().isEmpty())
						params.put("nro_ordem_compra", purchaseOrderField.getText().toString());
					
					if (!carrierNameField.getText().toString().isEmpty())
						params.put("transp.nome", carrierNameField.getText().toString());
					
					if (!notesField.getText().toString().isEmpty())
						params.put("obs_pedido", notesField.getText().toString());
					
					// Either end of a range may be set alone, giving a one-sided bound.
					if (pedidoStartDate != null)
						params.put("DT_PEDIDO_INI", pedidoStartDate.toDateString());
					
					if (pedidoEndDate != null)
						params.put("DT_PEDIDO_FIM", pedidoEndDate.toDateString());
					
					if (entregaStartDate != null)
						params.put("DT_ENTREGA_INI", entregaStartDate.toDateString());
					
					if (entregaEndDate != null)
						params.put("DT_ENTREGA_FIM", entregaEndDate.toDateString());
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The tag is set on every result, whether or not it is saved.
					params.put("TAG_FILTRO", "FILTRO_VERSAO_PRO");
					
					String name = filterNameField.getText().toString();
					// Only a named filter is saved. The stored text includes TAG_FILTRO and
					// NOME_FILTRO because it is serialized after both are put.
					if (!name.isEmpty()) {
						params.put("NOME_FILTRO", name);
						
						DatabaseHelper database = DatabaseHelper.getInstance(activity);
						// The saved filter is tied to the profile id from AppUtils.getLoggedUserId.
						long perfil = AppUtils.getLoggedUserId(activity);
						database.saveRecord(name, params.toString(), perfil, "PREFIX_FILTRO_PEDIDO", "");
					}
					
					// The listener gets the object even when no name was given and nothing was
					// saved.
					resultListener.onJsonReceived(params);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
}
