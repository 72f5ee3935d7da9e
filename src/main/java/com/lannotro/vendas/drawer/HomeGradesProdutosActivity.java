/*
 * Edits the grade configuration of one product and returns it to the caller. onCreate reads the
 * product id, fallback texts and an optional saved configuration from the intent. A non-empty
 * configuration is parsed back into grade chips and grid rows and rendered as is; otherwise only
 * the add button is shown. The state lives in selectedGrades, the chips inside gradeHolder (kept
 * before a trailing add button) and gridRows, whose cells get their views from renderGrid. Saving
 * serializes selectedGrades and gridRows into the same keys/values JSON that onCreate parses, plus
 * the labels of the active combinations.
 */
package com.lannotro.vendas.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.CurrencyChoiceDialog;
import app.dialogs.GradeItemDialog;
import app.listener.SaveCallback;
import app.report.GradeProductClickListener;
import app.report.GradeSelectClick;
import app.report.GradeSelectListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.GradeItem;
import app.sales.db.ItemHolder;
import app.sales.db.Product;
import app.sales.db.RowHolder;
import app.sales.ui.GradeSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grade configuration screen for a specific product. Lets the user choose up to two
 * grades, shows the combination grid, and on save returns both the labels (LISTA)
 * and the structured configuration (GRADE_CONFIG) to the caller.
 */
public class HomeGradesProdutosActivity extends AppCompatActivity {
	public TextView productCode;
	public TextView productDescription;
	public LinearLayout gradeHolder;
	public HorizontalScrollView gradeScroll;
	public TableLayout gridTable;
	/** The single product whose grade configuration is being edited. */
	public long materialId = 0;
	/**
	 * Fallback code and description from the intent, shown by loadProduct when the product is not
	 * found in the database.
	 */
	public String reference = "";
	public String materialDescription = "";
	/**
	 * One list per item of the first grade: cell 0 is that item, and the following cells are the
	 * items of every other selected grade, in grade order. Filled by buildGrid or parsed from a
	 * saved configuration.
	 */
	public List<List<RowHolder>> gridRows = new ArrayList<>();
	/**
	 * Raw JSON passed in by the caller; "" and "{}" both mean there is no saved configuration.
	 */
	public String gradeConfig = "";
	/**
	 * Set by loadProduct and handed to the grade selection dialog, so loadProduct must have run
	 * before the add button is used.
	 */
	public List<Grade> gradeList;
	/**
	 * Kept in chip order; the first entry provides the rows when buildGrid lays out the grid.
	 */
	public List<ItemHolder> selectedGrades = new ArrayList<>();

	/**
	 * Reads the product and the full grade list on the calling thread, then posts only the label
	 * updates to the UI thread.
	 */
	public void loadProduct() {
		try {
			final DatabaseHelper ruleConnection = DatabaseHelper.getInstance(getApplicationContext());
			final Product product = ruleConnection.getProduct(materialId);
			gradeList = ruleConnection.listGrades();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					productCode.setText(product == null ? reference : product.reference);
					productDescription.setText(product == null ? materialDescription : product.description);
				}
			});
		} catch (Exception e) {
			// Failures are only logged, so the labels keep their old text and gradeList may stay
			// null.
			e.printStackTrace();
		}
	}

	/**
	 * Works as a toggle: a holder already in selectedGrades loses its chip and list entry; any
	 * other holder gets a new chip whose delete view carries the holder as its tag.
	 */
	public void toggleGrade(ItemHolder holder) {
		if (selectedGrades.indexOf(holder) > -1) {
			gradeHolder.removeView(holder.itemView);
			selectedGrades.remove(holder);
		}
		else {
			View view = getLayoutInflater().inflate(R.layout.row_entity_grade, null);
			TextView txtGradeName = (TextView) view.findViewById(R.id.txt_entity_grade_ds_grade);
			View viewDeleteGrade = (View) view.findViewById(R.id.txt_entity_grade_delete);
			txtGradeName.setText(holder.item.gradeName);
			viewDeleteGrade.setTag(holder);
			viewDeleteGrade.setOnClickListener(new GradeProductClickListener(this));
			view.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			holder.itemView = view;
			// Index childCount-1 places the chip before the last child, the add button appended by
			// setupAddGrade, so chips stay to its left. On an empty holder the index is -1, which
			// appends.
			gradeHolder.addView(view, gradeHolder.getChildCount() - 1);
			selectedGrades.add(holder);

			//scroll horizontal layout when new child is added.
			gradeScroll.post(new Runnable() {
				@Override
				public void run() {
					gradeScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}
		gradeHolder.invalidate();
	}

	/**
	 * Appends the add button as the last child of gradeHolder, the position toggleGrade inserts
	 * chips in front of.
	 */
	public void setupAddGrade() {
		final HomeGradesProdutosActivity activity = this;
		View view = getLayoutInflater().inflate(R.layout.row_entity_grade_add, null);
		Button btnGradeAdd = (Button) view.findViewById(R.id.txt_entity_grade_add);
		btnGradeAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//currently up to 2 dimentions
				if (selectedGrades.size() == 2) {
					// With two grades already selected, a message is shown and no dialog opens.
					Toast.makeText(activity, VMApp.getResString(R.string.ate_momento_so_e_possivel_duas_grades_variacoes_entre_em_contato_caso_tenha_necessidade_de_utilizar_acima_de_duas_variacoes), Toast.LENGTH_LONG).show();
				}
				else {
					CurrencyChoiceDialog dialog = new CurrencyChoiceDialog(activity, gradeList, new GradeSelectListener(activity));
					String title = VMApp.getResString(R.string.grades);
					dialog.builder.setTitle(title);
					dialog.builder.show();
				}
			}
		});
		gradeHolder.addView(view);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the product and grade list after any result, whatever the request or result
		// code, such as a return from the grades screen started by the menu.
		loadProduct();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_grades_produto_activity);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each extra is optional; a missing one leaves the field's default (0 or "").
			if (extras.containsKey("idmaterial")) {
				materialId = extras.getLong("idmaterial", 0);
			}
			if (extras.containsKey("referencia")) {
				reference = extras.getString("referencia", "");
			}
			if (extras.containsKey("ds_mat")) {
				materialDescription = extras.getString("ds_mat", "");
			}
			if (extras.containsKey("grade_config")) {
				gradeConfig = extras.getString("grade_config", "");
			}
		}

		new GradeSelectionAdapter(this);

		gridTable = (TableLayout) findViewById(R.id.gridtable);

		productCode = (TextView) findViewById(R.id.txt_produto_cod_produto);
		productDescription = (TextView) findViewById(R.id.txt_produto_ds_produto);
		gradeScroll = (HorizontalScrollView) findViewById(R.id.entity_horizscroll);
		gradeHolder = (LinearLayout) findViewById(R.id.entity_layout_holder);
		// Runs before the grade UI is built, so gradeList is ready by the time the add button can
		// be pressed.
		loadProduct();

		if (gradeConfig.equals("") || gradeConfig.equals("{}") ||
				gradeConfig.equals("")) {
			// No saved configuration: the screen starts with just the add button and an empty
			// grid.
			setupAddGrade();
		}
		else {
		// fill and populate selectedGrades and itemViews
			selectedGrades.clear();

			try {
				JSONObject jsonObj = new JSONObject(gradeConfig);
				JSONArray grades = jsonObj.getJSONArray("keys");
				JSONArray keyValues = jsonObj.getJSONArray("values");

				selectedGrades.clear();
				gridRows.clear();
				// Emptied first and the add button re-added, so each chip restored below is
				// inserted in front of it.
				gradeHolder.removeAllViews();

				setupAddGrade();

				for (int i = 0; i < grades.length(); i++) {
					Grade g = new Grade();
					JSONObject jObj = grades.getJSONObject(i);
					// Mirrors toGradesJson: grade fields come from the object itself, its items
					// from the nested "itens" array.
					g.fromJson(jObj);
					ItemHolder holder = new ItemHolder();
					holder.item = g;
					holder.subItems = new ArrayList<>();
					JSONArray itens = jObj.getJSONArray("itens");
					for (int j = 0; j < itens.length(); j++) {
						jObj = itens.getJSONObject(j);
						GradeItem gI = new GradeItem();
						try {
							gI.id = jObj.getLong("idgradeitem");
							gI.gradeId = (int) jObj.getLong("idgrade");
							gI.description = jObj.getString("ds_item");
						} catch (JSONException e) {
							// A field that fails to parse keeps its default value, but the item is
							// still added to the holder.
							e.printStackTrace();
						}
						holder.subItems.add(gI);
					}
					// The holder is new and not yet in selectedGrades, so toggleGrade takes its
					// add branch and creates the chip.
					toggleGrade(holder);
				}

				// Mirrors toValuesJson. The rows are rendered directly instead of rebuilt through
				// buildGrid, so saved "ativo" flags and positions survive.
				for (int i = 0; i < keyValues.length(); i++) {
					ArrayList<RowHolder> row = new ArrayList<>();
					JSONArray itens = keyValues.getJSONArray(i);
					for (int j = 0; j < itens.length(); j++) {

						RowHolder ri = new RowHolder();
						JSONObject jObj = itens.getJSONObject(j);
						try {
							ri.tag = jObj.getString("ds_item");
							ri.visible = jObj.getBoolean("ativo");
							ri.position = jObj.getInt("row_index");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						row.add(ri);
					}
					gridRows.add(row);
				}
				renderGrid(gridRows);
			} catch (Exception e) {
				// A structural parse failure is only logged; whatever chips and rows were restored
				// before it remain.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes one object per selected grade with its fields and an "itens" array of its items, the
	 * shape onCreate reads back under "keys".
	 */
	public static JSONArray toGradesJson(List<ItemHolder> grades) throws JSONException {
		JSONArray array = new JSONArray();
		for (ItemHolder item : grades) {
			Grade grade = item.item;
			JSONObject gradeJson = new JSONObject();
			try {
				gradeJson.put("idgrade", grade.gradeId);
				gradeJson.put("idperfil", grade.profileId);
				gradeJson.put("ds_grade", grade.gradeName);
				gradeJson.put("obs", grade.note);
				gradeJson.put("info_itens", grade.itemsInfo);
				gradeJson.put("ordem", grade.order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray subitems = new JSONArray();
			for (GradeItem subitem : item.subItems) {
				JSONObject subitemJson = new JSONObject();
				try {
					subitemJson.put("idgradeitem", subitem.id);
					subitemJson.put("idgrade", subitem.gradeId);
					subitemJson.put("ds_item", subitem.description);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				subitems.put(subitemJson);
			}
			// Outside any try block, so a JSONException here propagates to the caller.
			gradeJson.put("itens", subitems);
			array.put(gradeJson);
		}
		return array;
	}

	/**
	 * Writes one array per grid row, with each cell as {ds_item, ativo, row_index}, the shape
	 * onCreate reads back under "values".
	 */
	public static JSONArray toValuesJson(List<List<RowHolder>> values) {
		JSONArray array = new JSONArray();
		for (List<RowHolder> ps : values) {
			JSONArray row = new JSONArray();
			for (int pi = 0; pi < ps.size(); pi++) {
				RowHolder p = ps.get(pi);
				JSONObject o = new JSONObject();
				try {
					o.put("ds_item", p.tag);
					o.put("ativo", p.visible);
					o.put("row_index", p.position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				row.put(o);
			}
			array.put(row);
		}
		return array;
	}

	/**
	 * Builds the labels of active combinations. A one-cell row gives its own tag when visible. In
	 * a longer row the first cell is only a prefix: each later visible cell adds "first later".
	 * Example: row [P, Azul (visible), Verde (hidden)] gives just "P Azul".
	 */
	public static ArrayList<String> collectLabels(List<List<RowHolder>> values) {
		ArrayList<String> list = new ArrayList<>();
		for (List<RowHolder> ps : values) {
			RowHolder masterRow = null;
			for (int pi = 0; pi < ps.size(); pi++) {
				RowHolder p = ps.get(pi);
				if (pi == 0) {
					masterRow = p;
					if (!p.visible) {
						// This skips only cell 0. In a longer row the later cells are still
						// checked, so their visible combinations are still listed.
						continue;
					}
				}
				if (ps.size() == 1) {
					list.add(masterRow.tag);
				}
				else if (masterRow != p && p.visible) {
					list.add(masterRow.tag + " " + p.tag);
				}
			}
		}
		return list;
	}

	/**
	 * Rebuilds the whole table from values: one TableRow per row and one inflated cell per
	 * RowHolder, whose options icon carries the RowHolder as its tag.
	 */
	public void renderGrid(List<List<RowHolder>> values) {
		gridTable.removeAllViews();
		for (int i = 0; i < values.size(); i++) {
			TableRow row = new TableRow(this);
			row.setPadding(5, 5, 5, 5);
			for(final RowHolder ri : values.get(i)) {
				View view = getLayoutInflater().inflate(R.layout.row_entity_grade_item, null);
				TextView textView = (TextView) view.findViewById(R.id.txt_entity_grade_item);
				ImageView viewGradeOptions = (ImageView) view.findViewById(R.id.txt_entity_grade_opcoes);
				textView.setText(ri.tag);
				viewGradeOptions.setTag(ri);
				viewGradeOptions.setOnClickListener(new GradeSelectClick(this));
				view.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

				// Stored before setCellActive, which sets the alpha on ri.view.
				ri.view = view;
				setCellActive(ri, ri.visible);
				row.addView(view);
			}
			gridTable.addView(row);
		}
	}

    /**
     * Rebuilds gridRows as a cross layout. Example: grade one with P and M plus grade two with
     * Azul and Verde gives rows [P, Azul, Verde] and [M, Azul, Verde]. The grid is then
     * re-rendered.
     */
    public void buildGrid(List<ItemHolder> grades) {
		gridRows.clear();
		if (grades.size() == 0) {
			gridTable.removeAllViews();
			return;
		}
		DatabaseHelper ruleConnection = DatabaseHelper.getInstance(this);

		for(ItemHolder gH : grades) {
			// Reloads every grade's items from the database, replacing any items parsed from a
			// saved configuration.
			gH.subItems = ruleConnection.listGradeItens(gH.item.gradeId);
		}

		ItemHolder firstGrade = grades.get(0);
		List<GradeItem> itens = firstGrade.subItems;
		for (int i = 0; i < itens.size(); i++) {
			gridRows.add(new ArrayList<RowHolder>());
			RowHolder ri = new RowHolder();
			ri.tag = firstGrade.subItems.get(i).description;
			GradeItem ia = firstGrade.subItems.get(i);
			// Cells of the first grade take the index of their own item.
			ri.position = i;
			gridRows.get(i).add(ri);
		}

		for (int j = 0; j < gridRows.size(); j++) {
			for(int gIndex = 1; gIndex < grades.size(); gIndex++) {
				List<RowHolder> row = gridRows.get(j);
				ItemHolder gH = grades.get(gIndex);
				List<GradeItem> subitems = gH.subItems;
				for (int sI = 0; sI < subitems.size(); sI++) {
					RowHolder ri = new RowHolder();
					ri.tag = subitems.get(sI).description;
					GradeItem ia = subitems.get(sI);
					// Cells of the other grades take the index of the row they sit in.
					ri.position = j;
					row.add(ri);
				}
			}
		}
		renderGrid(gridRows);
    }

	/**
	 * Keeps the visible flag and the cell's look in step: full opacity when active, 0.25 alpha
	 * when not. ri.view must already be set.
	 */
	public void setCellActive(RowHolder ri, boolean activate) {
		ri.visible = activate;
		if (activate) {
			ri.view.setAlpha(1f);
		}
		else {
			ri.view.setAlpha(0.25f);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_grade_produtos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.action_cadastros_grades: {
				Grade grade = new Grade();
				new GradeItemDialog(this, grade, new SaveCallback() {
					@Override
					public void onSaved() {
						// After a new grade is saved, reloading refreshes gradeList for the
						// selection dialog.
						loadProduct();
					}
				}).dialogGradeItem.show();
			}
				break;
			case R.id.action_cadastro_grades: {
				Intent i = new Intent(HomeGradesProdutosActivity.this, HomeGradesActivity.class);
				// Request code 0; onActivityResult reloads the product and grades when this screen
				// returns.
				startActivityForResult(i, 0);
			}
				break;
			case R.id.action_salvar_grade_produto:
				final Intent intent = new Intent();
				Bundle b = new Bundle();

				//nota que não queremos passar lista de todas variações,
				//apenas as que foram devidamente configuradas.
				ArrayList<String> list = collectLabels(gridRows);
				// Labels come only from active cells, as computed by collectLabels.
				intent.putStringArrayListExtra("LISTA", list);

				String gradeConfig = null;
				try {
					List<ItemHolder> grades = selectedGrades;
					List<List<RowHolder>> values = gridRows;
					JSONObject config = new JSONObject();
					// "versao" is written here, but onCreate does not read it.
					config.put("versao", "1");
					config.put("keys", toGradesJson(grades));
					config.put("values", toValuesJson(values));
					// Serialized with an indent of one space per level.
					gradeConfig = config.toString(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stays null when serialization threw, so the caller then gets a null
				// GRADE_CONFIG.
				intent.putExtra("GRADE_CONFIG", gradeConfig);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
		// Reports every menu item as handled, including ids not matched above.
		return true;
	}
}
