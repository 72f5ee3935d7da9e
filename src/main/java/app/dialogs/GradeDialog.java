/*
 * Shows a non-cancelable dialog in which the user sets a quantity for each grade entry of an order
 * item. The constructor builds the dialog and an empty GradeAdapter, then starts GradeLoader on a
 * new thread with this dialog as its argument. Each row edits its ValueEntry in place: tapping the
 * label or the quantity opens a NumpadDialog, and the plus and minus buttons step the value by
 * one. confirmClickListener then passes every entry with a value above zero to the
 * GradeSelectionListener and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;
import app.sales.db.OrderGrade;
import app.sales.db.OrderItem3;
import app.sales.db.ProductGrade;
import app.sales.db.ValueEntry;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class GradeDialog
{
	public final Activity activity;
	public List<ProductGrade> items;
	public List<OrderGrade> selectedItems;
	public ListView gradeList;
	public GradeAdapter adapter;
	public GradeSelectionListener gradeListener;
	public final AlertDialog dialog;
	public Map<String, OrderGrade> cache = new Hashtable<>();
	
	public GradeDialog(Activity activity, OrderItem3 item, List<ProductGrade> gradeItems, List<OrderGrade> selectedItems, GradeSelectionListener listener)
	{
		this.gradeListener = listener;
		items = gradeItems;
		this.selectedItems = selectedItems;
		this.activity = activity;
		// OK and Cancel get null listeners, so they only close the dialog, and
		// setCancelable(false) keeps the back key from dismissing it.
		dialog = new AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).setCancelable(false).setTitle(activity.getString(R.string.activity_dialog_grade_txt_label_lancamento_text)).create();
		View content = activity.getLayoutInflater().inflate(R.layout.activity_dialog_grade, null);
		dialog.setView(content);
		gradeList = (ListView) content.findViewById(R.id.lvGrade);
		// The adapter starts empty, so rows appear only once entries are added to it.
		adapter = new GradeAdapter(activity);
		gradeList.setAdapter(adapter);
		new Thread(new GradeLoader(this)).start();
	}
	
	public View.OnClickListener confirmClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Entries are collected only when a listener is set, but the dialog is dismissed
			// either way.
			if(gradeListener != null)
			{
				List<ValueEntry> selectedItems = new ArrayList<>();
				for(int i = 0; i < adapter.getCount(); i++)
				{
					ValueEntry itemGrade = adapter.getItem(i);
					if(itemGrade != null)
					{
						// Zero quantities are dropped, so the listener receives only positive
						// values; for example, entries valued 0, 2 and 0.5 yield the last two.
						if(itemGrade.value > 0)
						{
							selectedItems.add(itemGrade);
						}
					}
				}
				gradeListener.onGradeSelected(selectedItems);
			}
			dialog.dismiss();
		}
	};
	
	public static class GradeViewHolder
	{
		public TextView descText;
		public TextView quantityText;
		public View addButton;
		public View removeButton;
	}
	
	public class GradeAdapter extends ArrayAdapter<ValueEntry>
	{
		public LayoutInflater inflater;
		
		public GradeAdapter(Context context)
		{
			super(context, 0);
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A null entry returns the incoming convertView unchanged, and that view may itself be
			// null.
			final ValueEntry item = getItem(position);
			if(item == null)
			{
				return convertView;
			}
			GradeViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a GradeViewHolder
			// tag only when no convertView is offered.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.row_grade_item_selecao, parent, false);
				holder = new GradeViewHolder();
				holder.descText = (TextView) convertView.findViewById(R.id.txt_desc_grade1);
				holder.quantityText = (TextView) convertView.findViewById(R.id.txt_qtde);
				holder.addButton = convertView.findViewById(R.id.btn_add_qtde);
				holder.removeButton = convertView.findViewById(R.id.btn_remove_qtde);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GradeViewHolder) convertView.getTag();
			}
			holder.descText.setText(item.label);
			// A zero quantity shows as blank text instead of 0.
			holder.quantityText.setText(item.value == 0 ? "" : AppUtils.formatWithPattern(item.value, "#,###.####"));
			// Listeners are rebound on every call because a recycled row may now show a different
			// entry, and each closure captures this call's item.
			holder.descText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final NumpadDialog dialog = new NumpadDialog(activity, new ValueCallback()
					{
						@Override
						public void onValue(double i)
						{
							item.value = i;
							// invalidateViews redraws the visible rows so the value typed on the
							// numpad appears.
							gradeList.invalidateViews();
						}
					});
					dialog.setValue(item.value);
					dialog.dialog.show();
				}
			});
			// The item travels as the view's tag, so the single shared quantityClickListener can
			// find which entry this row holds.
			holder.quantityText.setOnClickListener(null);
			holder.quantityText.setTag(item);
			holder.quantityText.setOnClickListener(quantityClickListener);
			holder.addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// There is no upper bound. Each tap adds one, and notifyDataSetChanged redraws
					// the list.
					item.value += 1;
					notifyDataSetChanged();
				}
			});
			holder.removeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A value of exactly 0 is left alone, and any other value drops by one, so 3
					// becomes 2.
					if(item.value == 0)
					{
						return;
					}
					item.value -= 1;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		/**
		 * Reads its entry from the clicked view's tag, set in getView, so one instance serves
		 * every row.
		 */
		public View.OnClickListener quantityClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final ValueEntry item = (ValueEntry) view.getTag();
				final NumpadDialog dialog = new NumpadDialog(activity, new ValueCallback()
				{
					@Override
					public void onValue(double i)
					{
						item.value = i;
						gradeList.invalidateViews();
					}
				});
				dialog.setValue(item.value);
				dialog.dialog.show();
			}
		};
	}
}
