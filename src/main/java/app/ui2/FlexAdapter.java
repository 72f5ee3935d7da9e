/*
 * Lists Flex entries, each row showing description, validity dates, balance and a web icon, plus
 * an overflow icon that opens an options popup. The popup's edit item passes two permission checks
 * and then shows a dialog prefilled from the row's Flex; OK is handled by FlexSaveListener. The
 * delete item shows a confirmation whose OK is handled by FlexDeleteListener. Both listeners reach
 * the adapter's SaveCallback through FlexMenuListener.adapter, so the owning screen can reload
 * after a change. The Context passed in must be an Activity, because the popup and dialog code
 * cast it.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import app.listener.SaveCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Flex;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

/**
 * List adapter for Flex rows in the flex list. Each row has an overflow menu to edit or delete
 * its entry, and changes are reported through the SaveCallback.
 */
public class FlexAdapter extends ArrayAdapter<Flex>
{
	/**
	 * Created once in the constructor and used only to inflate new rows.
	 */
	public LayoutInflater inflater;
	public final Context context;
	/**
	 * May be null; both dialog listeners check for null before calling onSaved.
	 */
	public final SaveCallback listener;

	/**
	 * Keeps a row's child views in its tag, so a recycled row skips the findViewById lookups.
	 */
	public static class FlexViewHolder
	{
		public TextView description;
		public TextView value;
		public TextView fromDate;
		public TextView toDate;

		public ImageView webIcon;
		public ImageView menuIcon;
	}

	public FlexAdapter(Context context, SaveCallback saveCallback)
	{
		super(context, 0);

		this.context = context;
		this.listener = saveCallback;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Flex flex = getItem(position);

		// A null entry returns the passed-in view unchanged, which may be null.
		if (flex == null)
			return convertView;

		FlexViewHolder holder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.row_flex, parent, false);

			holder = new FlexViewHolder();
			holder.description = (TextView) convertView.findViewById(R.id.txt_row_ds_flex);
			holder.value = (TextView) convertView.findViewById(R.id.txt_row_vlr_flex);
			holder.fromDate = (TextView) convertView.findViewById(R.id.txt_row_flex_desde);
			holder.toDate = (TextView) convertView.findViewById(R.id.txt_row_flex_ate);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.img_menu_overflow);
			holder.webIcon = (ImageView) convertView.findViewById(R.id.img_integrado_web);
			convertView.setTag(holder);
		}
		else
		{
			// Recycled rows are always ones inflated above, so their tag is a FlexViewHolder.
			holder = (FlexViewHolder) convertView.getTag();
		}

		// A fresh listener is bound on every call. Otherwise a recycled row would open the menu
		// for the Flex it showed earlier.
		View.OnClickListener menuListener = new FlexMenuListener(flex);
		holder.menuIcon.setOnClickListener(menuListener);

		holder.description.setText(flex.description);
		holder.fromDate.setText(flex.startDate.toDisplayString());
		holder.toDate.setText(flex.endDate.toDisplayString());

		// The web icon shows only when sid is non-empty; equals is called on sid, so it must be
		// non-null.
		holder.webIcon.setVisibility(flex.sid.equals("") ? View.GONE : View.VISIBLE);
		holder.value.setText(AppUtils.formatNumber(flex.balance, 2));
		// The background is picked by FlexHelper from the same balance that is shown as text.
		holder.value.setBackgroundResource(FlexHelper.backgroundResForValue(flex.balance));

		return convertView;
	}

	/**
	 * Per-row click handler that opens the flex options popup and handles its items for the Flex
	 * bound in getView.
	 */
	public class FlexMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
	{
		/**
		 * The Flex this row showed when getView created the listener; both menu actions act on it.
		 */
		public Flex flex;

		// Owning adapter, used by the dialog listeners
		final FlexAdapter adapter = FlexAdapter.this;

		public FlexMenuListener(Flex flex)
		{
			this.flex = flex;
		}

		@Override
		public void onClick(View view)
		{
			PopupMenu popup = new PopupMenu(context, view);
			// This cast requires the adapter's Context to be an Activity.
			MenuInflater inflater = ((Activity) context).getMenuInflater();
			inflater.inflate(R.menu.menu_opcoes_flex, popup.getMenu());
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			// Fetched before the switch so it can be handed to whichever dialog listener is built.
			final DatabaseHelper db = DatabaseHelper.getInstance(context);

			switch (item.getItemId())
			{
				/**
				 * Alterar flex
				 */
				case R.id.action_flex_alterar:
				{
					final Flex flex = this.flex;

					// The two checks run in order, each showing its own blocked message, and
					// neither case opens the dialog. Permissions is consulted only when the
					// CommonUtils check passes.
					if (CommonUtils.isNotRecognized("PERM_CAD_FLEX"))
					{
						AppUtils.showAlert((Activity) context, context.getString(R.string.acesso_bloqueado_titulo), context.getString(R.string.acesso_bloqueado));
					}
					else if (Permissions.isNotAllowed("PERM_CAD_FLEX"))
					{
						AppUtils.showAlert((Activity) context, context.getString(R.string.acesso_bloqueado_titulo), context.getString(R.string.acesso_bloqueado_site));
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						LayoutInflater inflater = ((Activity) context).getLayoutInflater();
						View dialogView = inflater.inflate(R.layout.activity_dialog_flex, null);
						builder.setView(dialogView);
						builder.setTitle("Flex");

						final EditText edFlexDesc = (EditText)dialogView.findViewById(R.id.txt_flex_ds_flex);
						final DateDisplayPicker ddpFlexFrom = (DateDisplayPicker) dialogView.findViewById(R.id.txt_flex_desde);
						final DateDisplayPicker ddpFlexTo = (DateDisplayPicker) dialogView.findViewById(R.id.txt_flex_ate);
						final EditText edFlexValue = (EditText) dialogView.findViewById(R.id.txt_flex_vlr_credito);
						final EditText edFlexPercent = (EditText) dialogView.findViewById(R.id.txt_flex_perc_min);

						// Fields are prefilled from this Flex, and saving writes them back into
						// the same object.
						edFlexDesc.setText(flex.description);
						// Each picker is set from the Flex's stored date and given the Activity.
						ddpFlexFrom.showDate(flex.startDate.date, (Activity) context);
						ddpFlexTo.showDate(flex.endDate.date, (Activity) context);
						edFlexValue.setText(String.valueOf(flex.creditValue));
						edFlexPercent.setText(String.valueOf(flex.minPercent));

						// The OK handler receives this listener, to reach the adapter, the Flex
						// and all five fields; Cancel passes null, so the dialog just closes.
						builder.setPositiveButton(android.R.string.ok, new FlexSaveListener(this, flex, edFlexDesc, ddpFlexFrom, ddpFlexTo, edFlexValue, edFlexPercent, db));
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.show();
					}

					// Returns true even when access is blocked, so the popup treats the item as
					// handled.
					return true;
				}

				/**
				 * Excluir flex
				 */
				case R.id.action_flex_excluir:
				{
					final Flex flex = this.flex;

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(VMApp.getStringRes(R.string.excluir_flex));
					builder.setMessage(VMApp.getStringRes(R.string.deseja_excluir_o_flex));

					// Nothing is deleted until OK is pressed in this confirmation.
					builder.setPositiveButton(android.R.string.ok, new FlexDeleteListener(this, db, flex));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();

					return true;
				}

				default:
					// Returning false tells PopupMenu that this listener did not handle the item.
					return false;
			}
		}
	}
}
