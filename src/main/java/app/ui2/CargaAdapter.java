/*
 * Lists ConfigEntry loads in row_carga rows and gives each row an overflow menu to delete, rename
 * or toggle quick access for that load. getView binds the entry to a cached ViewHolder and
 * attaches a fresh CargaMenuListener holding that entry, so the menu acts on the item the row
 * currently shows. The listener builds a popup from menu_opcoes_carga; its handler either opens a
 * confirm or edit dialog whose button listeners do the work, or writes the new acesso_rapido flag
 * straight to the cargas table. The context must be an Activity, since the menu and dialog code
 * casts it to one.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.common.CommonUtils;
import com.lannotro.vendas.global.R;

import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.listener.SaveCallback;
import app.util.AppUtils;

import java.util.Locale;

public class CargaAdapter extends ArrayAdapter<ConfigEntry> {

	public final Context context;
	public final SaveCallback menuHost;
    public LayoutInflater inflater;
    
	public CargaAdapter(Context context, SaveCallback menuHost) {
		// Resource 0 is passed because getView inflates row_carga itself.
		super(context, 0);
		this.context = context;
		this.menuHost = menuHost;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ConfigEntry item = getItem(position);
		if (item == null) {
			return view;
		}

		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in a ViewHolder stored as the
		// tag; recycled rows read them back from the tag.
		if (view == null) {
			view = this.inflater.inflate(R.layout.row_carga, parent, false);
			holder = new ViewHolder();
			holder.idText = (TextView) view.findViewById(R.id.txt_row_idcarga);
			holder.descText = (TextView) view.findViewById(R.id.txt_row_ds_carga);
			holder.includeHintText = (TextView) view.findViewById(R.id.txt_row_toque_incluir);
			holder.itemCountText = (TextView) view.findViewById(R.id.txt_qtde_itens);
			holder.quickAccessImage = (ImageView) view.findViewById(R.id.img_rota_acesso_rapido);
			holder.menuImage = (ImageView) view.findViewById(R.id.img_menu_overflow);
            holder.webImage = (ImageView) view.findViewById(R.id.img_integrado_web);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The listener is replaced on every bind; a recycled view would otherwise keep the
		// listener, and thus the entry, of the row it showed before.
		holder.menuImage.setOnClickListener(new CargaMenuListener(this, item));

		holder.idText.setText(String.valueOf(item.id));
		holder.descText.setText(item.code);
		// priority doubles as the item count: zero shows the tap-to-include hint and a blank
		// count, while e.g. priority 3 hides the hint and shows "3", formatted with Locale.US so
		// the digits stay ASCII.
		holder.includeHintText.setVisibility(item.priority == 0 ? View.VISIBLE : View.GONE);
		
		// item count, left blank when zero
		holder.itemCountText.setText(item.priority == 0 ? "" : String.format(Locale.US, "%d", item.priority));
		// Quick access is on only when visible equals "S"; INVISIBLE rather than GONE keeps the
		// icon's space so rows stay aligned.
		holder.quickAccessImage.setVisibility(item.visible.equals("S") ? View.VISIBLE : View.INVISIBLE);
		// The web icon appears whenever description is non-empty, and an empty description removes
		// it from the layout.
		holder.webImage.setVisibility(item.description.equals("") ? View.GONE : View.VISIBLE);
		
		return view;
	}

	/**
	 * Listener for when clicking on the load menu
	 */
	public class CargaMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
		/**
		 * The entry this menu acts on, captured when the row was bound, and the adapter to refresh
		 * after an in-place change.
		 */
		public ConfigEntry item;
		public CargaAdapter adapter;

		public CargaMenuListener(CargaAdapter adapter, ConfigEntry item) {
			this.item = item;
			this.adapter = adapter;
		}

		@Override
		public void onClick(View view) {
			// context here is the enclosing adapter's field, the same Activity that inflates the
			// menu.
			PopupMenu menu = new PopupMenu(context, view);
			MenuInflater inflater = ((Activity) context).getMenuInflater();
			inflater.inflate(R.menu.menu_opcoes_carga, menu.getMenu());

			// change the menu title for "visible on quick access"
			final MenuItem item = menu.getMenu().findItem(R.id.action_rota_acesso_rapido);
			if (item != null) {
				// The title is worded from the entry's current flag, so the action always offers
				// the opposite state.
				item.setTitle(this.item.visible.equals("S") ? "Tirar acesso r\u00e1pido" : "Acesso r\u00e1pido");
			}

			menu.setOnMenuItemClickListener(this);
			menu.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem action) {
			// One database helper is fetched per menu click and shared by the delete and quick
			// access branches.
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			
			switch (action.getItemId()) {
			case R.id.action_carga_excluir:
				// Nothing is deleted here: CargaDeleteListener does the work only when OK is
				// pressed, and cancel just closes the dialog.
				new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.excluir))
					.setMessage(context.getString(R.string.deseja_excluir_a_carga))
					.setPositiveButton(android.R.string.ok, new CargaDeleteListener(this, db, this.item))
					.setNegativeButton(android.R.string.cancel, null)
					.show();

				return true;

			case R.id.action_carga_alterar:
				ConfigEntry current = this.item;
				// Two permission checks run in order; the first one that blocks shows its own
				// alert and no edit dialog opens, and only when both pass is the dialog shown,
				// prefilled with the entry's code.
				if (CommonUtils.isNotRecognized("PERM_CAD_CARGA")) {
					AppUtils.showAlert((Activity) context, context.getString(R.string.acesso_bloqueado_titulo), context.getString(R.string.acesso_bloqueado));
				}
				else if (Permissions.isNotAllowed("PERM_CAD_CARGA")) {
					AppUtils.showAlert((Activity) context, context.getString(R.string.acesso_bloqueado_titulo), context.getString(R.string.acesso_bloqueado_site));
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_dialog_carga, null);
	
					builder.setView(layout);
					builder.setTitle("Carga");
	
					EditText descText = (EditText) layout.findViewById(R.id.txt_carga_ds_carga);
					descText.setText(current.code);
	
					// CargaSaveListener gets the EditText itself rather than its text, so it reads
					// whatever the user typed at the moment OK is pressed.
					builder.setPositiveButton(android.R.string.ok, new CargaSaveListener(this, current, descText, db));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
				return true;

			case R.id.action_carga_acesso_rapido:
				// reverse visibility of this load
				this.item.visible = this.item.visible.equals("S") ? "N" : "S";
				// The flag is flipped in memory and the list redrawn first, then the same value is
				// written to acesso_rapido of the cargas row whose idcarga equals the entry id;
				// e.g. entry 12 with "S" becomes "N" in both places.
				this.adapter.notifyDataSetChanged();
				
				long id = this.item.id;
				String visible = this.item.visible;
				
				SQLiteDatabase write = db.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("acesso_rapido", visible);
				write.update("cargas", values, "idcarga=?", new String[] {String.valueOf(id)});
				return true;
			}
			
			// Returning false for any other item id lets the menu handle it elsewhere.
			return false;
		}
	}

	// cache of the children views
	public static class ViewHolder {
		public TextView idText;
		public TextView descText;
		public TextView includeHintText;
		public TextView itemCountText;
		public ImageView quickAccessImage;
		public ImageView menuImage;
        public ImageView webImage;
	}
}
