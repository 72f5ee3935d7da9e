/*
 * Full-screen dialog for picking several companies from a searchable list, handing the chosen ones
 * to a SelectionCallback. selectedEntities and rowViews are kept in step by toggleEntity: each
 * selected company has one chip view in the horizontal strip. selectedEntities is also given to
 * the list adapter. Typing filters the list through the adapter's CompanyFilter under the search
 * type held in AppUtils.customerSearchType, which the radio buttons change. Callers construct the
 * dialog and then call show, which loads the full list, restores the saved search type and wires
 * the radios. The confirm button passes the selection map to the callback and dismisses.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.listener.SelectionCallback;
import app.sales.db.Company2;
import app.sales.ui.CompanySelectAdapter;
import app.util.AppUtils;

/**
 * Dialog para selecao de empresas
 */
public class CompanySelectionDialog {
	public final Activity activity;
	public final Dialog dialog;
	public Map<Long, Company2> selectedEntities = new HashMap<>();
	/** The chip view shown for each selected company, by company id. */
	public Map<Long, View> rowViews = new HashMap<>();
	public CompanySelectAdapter entityAdapter;
	public ImageView clearButton;

	public RadioButton nameRadio;
	public RadioButton fantasiaRadio;
	public RadioButton enderecoRadio;
	public RadioButton cidadeRadio;
	public RadioButton referenciaRadio;
	public RadioButton foneRadio;
	public ListView listView;
	public HorizontalScrollView scrollView;
	public LinearLayout entityLayout;
	public EditText searchEdit;

	/**
	 * Reacts only to the newly checked button, ignoring the unchecked one. Any button other than
	 * the first five, meaning referenciaRadio, selects REFERENCIA.
	 */
	public CompoundButton.OnCheckedChangeListener radioCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (buttonView == nameRadio) {
					AppUtils.customerSearchType = AppUtils.CustomerSearchType.NOME;
				}
				else if (buttonView == fantasiaRadio) {
					AppUtils.customerSearchType = AppUtils.CustomerSearchType.FANTASIA;
				}
				else if (buttonView == enderecoRadio) {
					AppUtils.customerSearchType = AppUtils.CustomerSearchType.ENDERECO;
				}
				else if (buttonView == cidadeRadio) {
					AppUtils.customerSearchType = AppUtils.CustomerSearchType.CIDADE;
				}
				else if (buttonView == foneRadio) {
					AppUtils.customerSearchType = AppUtils.CustomerSearchType.FONE;
				}
				else {
					AppUtils.customerSearchType = AppUtils.CustomerSearchType.REFERENCIA;
				}
				// Setting the text to its own value fires afterTextChanged, which re-runs the
				// filter under the new search type. The cursor is then moved back to the end.
				searchEdit.setText(searchEdit.getText());
				searchEdit.setSelection(searchEdit.getText().length());
				searchEdit.requestFocus();
			}
		}
	};

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			view.setSelected(true);
			Company2 entity = (Company2) parent.getItemAtPosition(position);
			if (entity == null) {
				return;
			}
			ImageView img = (ImageView) view.findViewById(R.id.img_select_ok);
			// The fade-in is applied only when the tapped company is not yet selected, that is,
			// when this tap adds it.
			if (!selectedEntities.containsKey(entity.companyId)) {
				Animation loadAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
				img.setAnimation(loadAnimation);
			}
			toggleEntity(entity);
		}
	};

	/**
	 * @param context
	 * @param callback - a ser executada se der OK
	 */
	public CompanySelectionDialog(final Activity context, final SelectionCallback callback) {
		this.activity = context;
		// The dialog cannot be closed by tapping outside, and the soft keyboard starts hidden even
		// though the search field takes focus.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.selecionar_empresas_dialog);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		nameRadio = (RadioButton) dialog.findViewById(R.id.rbDesc);
		fantasiaRadio = (RadioButton) dialog.findViewById(R.id.rbFanEmpr);
		enderecoRadio = (RadioButton) dialog.findViewById(R.id.rbEnderecoEmpr);
		cidadeRadio = (RadioButton) dialog.findViewById(R.id.rbCidadeEmpr);
		referenciaRadio = (RadioButton) dialog.findViewById(R.id.rbReferEmpr);
		foneRadio = (RadioButton) dialog.findViewById(R.id.rbFoneEmpr);
		listView = (ListView) dialog.findViewById(R.id.lvSelecionaEmpresas);
		scrollView = (HorizontalScrollView) dialog.findViewById(R.id.entity_horizscroll);
		entityLayout = (LinearLayout) dialog.findViewById(R.id.entity_layout_holder);
		searchEdit = (EditText) dialog.findViewById(R.id.txt_busca_empresa);
		clearButton = (ImageView) dialog.findViewById(R.id.btnClear);

		// The adapter receives the same selection map that toggleEntity mutates, so
		// listView.invalidateViews in toggleEntity is what makes rows redraw after a toggle.
		entityAdapter = new CompanySelectAdapter(context, 0, selectedEntities);
		listView.setAdapter(entityAdapter);
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				entityAdapter.new CompanyFilter().filter(s.toString());
			}
		});

		listView.setOnItemClickListener(itemClickListener);
		FloatingActionButton cofirmarFab = (FloatingActionButton) dialog.findViewById(R.id.fabCofirmar);
		cofirmarFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					// The live selection map is handed over, not a copy. A null callback just
					// closes the dialog.
					callback.onConfirm(selectedEntities);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Toggles one company by id. Removal takes the chip out of both rowViews and the strip. Adding
	 * inflates a chip with the name cut to 15 characters, a delete button tagged with the id, and
	 * the company image or a placeholder. The chip is then registered in both maps.
	 */
	public void toggleEntity(Company2 e) {
		if (selectedEntities.containsKey(e.companyId)) {
			View rowView = rowViews.remove(e.companyId);
			entityLayout.removeView(rowView);
			selectedEntities.remove(e.companyId);
		}
		else {
			View row = activity.getLayoutInflater().inflate(R.layout.row_entity_empresa, null);
			ImageView img = (ImageView) row.findViewById(R.id.img_entity_empresa_badge);
			TextView textView = (TextView) row.findViewById(R.id.txt_entity_empresa_nome);
			View viewById = row.findViewById(R.id.txt_entity_empresa_delete);
			textView.setText(AppUtils.truncateWithEllipsis(e.name, 15));
			// The tag carries the id so TagItemClickListener can tell which entry to remove.
			viewById.setTag(e.companyId);
			viewById.setOnClickListener(new TagItemClickListener(this));
			File mediaFile = Company2.mediaFile(e.companyId);

            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.get().load(mediaFile);
            imageRequest.placeholder(R.drawable.img_avatar_vazio);
            imageRequest.into(img, null);

			Animation loadAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
			row.startAnimation(loadAnimation);
			rowViews.put(e.companyId, row);
			entityLayout.addView(row);
			selectedEntities.put(e.companyId, e);
			//noinspection Convert2Lambda
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.fullScroll(View.FOCUS_RIGHT);
				}
			});
		}
		entityLayout.invalidate();
		listView.invalidateViews();
	}

	public void show() {
		// An empty query loads the unfiltered list each time the dialog is shown.
		entityAdapter.new CompanyFilter().filter("");
		searchEdit.requestFocus();

		clearButton = (ImageView) dialog.findViewById(R.id.btnClear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		// The radios are set before the listener is attached, so restoring the saved type does not
		// trigger a refilter or move focus.
		AppUtils.customerSearchType = AppUtils.getCustomerSearchType();

		nameRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.NOME);
		fantasiaRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.FANTASIA);
		enderecoRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.ENDERECO);
		cidadeRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.CIDADE);
		referenciaRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.REFERENCIA);
		foneRadio.setChecked(AppUtils.customerSearchType == AppUtils.CustomerSearchType.FONE);

		nameRadio.setOnCheckedChangeListener(radioCheckListener);
		fantasiaRadio.setOnCheckedChangeListener(radioCheckListener);
		enderecoRadio.setOnCheckedChangeListener(radioCheckListener);
		cidadeRadio.setOnCheckedChangeListener(radioCheckListener);
		referenciaRadio.setOnCheckedChangeListener(radioCheckListener);
		foneRadio.setOnCheckedChangeListener(radioCheckListener);

		dialog.show();
	}
}
