/*
 * Fetches recent entry descriptions for one category and shows them as tappable tags in the owning
 * ContaLancamentoDialog. run does the database read on whichever thread executes it, then posts
 * the view rebuild to the UI thread, since tagsHolder may only be changed there. Each tag view
 * carries its own text as its tag and shares the owner's tagClickListener.
 */
package app.dialogs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagLoader implements Runnable
{
	public final ContaLancamentoDialog owner;
	public final long categoryId;
	public final boolean readOnly;
	
	public TagLoader(ContaLancamentoDialog contaLancamentoDialog, long categId, boolean readOnly)
	{
		owner = contaLancamentoDialog;
		categoryId = categId;
		this.readOnly = readOnly;
	}
	
	@Override
	public void run()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(owner.activity).getReadableDatabase();
		Map<Long, ?> categoriesById = Transaction.categoriesById;
		// Returns up to 30 distinct descriptions with origin AV for this category, ordered by
		// newest entry id first.
		Cursor cursor = db.rawQuery("select distinct ds_lanc" +
				" from contas_lanc" +
				" where idcatfinan =?" +
				" and origem =?" +
				" order by idlanc desc" +
				" limit 30", new String[]{ String.valueOf(categoryId), "AV" });
		final List<String> tags = new ArrayList<>();
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					String tag = cursor.getString(0);
					// Null descriptions are skipped, and continue inside a do-while still reaches
					// the moveToNext condition.
					if(tag == null) continue;
					tags.add(tag);
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		owner.activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// The holder is hidden and cleared before refilling so old tags never mix with new
				// ones, then it is faded back in.
				owner.tagsHolder.setVisibility(View.GONE);
				owner.tagsHolder.removeAllViews();
				LayoutInflater inflater = owner.activity.getLayoutInflater();
				for(String tag : tags)
				{
					View row = inflater.inflate(R.layout.row_entity_tag, null);
					row.findViewById(R.id.txt_tag).setOnClickListener(owner.tagClickListener);
					row.findViewById(R.id.txt_tag).setTag(tag);
					((TextView) row.findViewById(R.id.txt_tag)).setText(tag);
					owner.tagsHolder.addView(row);
				}
				owner.tagsHolder.invalidate();
				AnimationHelper.fadeIn(owner.activity, owner.tagsHolder);
				owner.tagsHolder.setVisibility(View.VISIBLE);
			}
		});
	}
}
