/*
 * Lists tutorial videos, each row showing title, description, thumbnail, duration and an optional
 * view count, with one button that plays the video and one that copies its watch link. Rows come
 * from filteredItems, which starts as the same list as allItems. TutorialFilter swaps in a matched
 * sublist, or allItems again, and notifies the adapter, so getCount, getItem and getView read the
 * current selection.
 */
package app.tutorial.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.tutorial.YouTubeTutorial;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TutorialAdapter extends ArrayAdapter implements Filterable {
	public final List<Highlight> allItems = new ArrayList();
	/**
	 * Aliases allItems until a filter runs, so items added to allItems show up before any
	 * filtering.
	 */
	public List<Highlight> filteredItems = allItems;
	
	public final Context context;

	public static class ViewHolder {
		public TextView title;
		public TextView description;
		public ImageView poster;
		public TextView duration;
		public TextView views;
		public ImageView shareButton, copyButton;
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new filter bound to this adapter.
		return new TutorialFilter(this);
	}

	public TutorialAdapter(Context context) {
		super(context, R.layout.row_atualizacao);
		this.context = context;
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Highlight item = filteredItems.get(position);
		// A null entry returns the recycled view unchanged, which is null when nothing was
		// recycled.
		if (item == null) {
			return convertView;
		}
		TutorialAdapter.ViewHolder holder;

		// The first time, child views are looked up and cached in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new TutorialAdapter.ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.movie_listview_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.movie_title);
			holder.description = (TextView) convertView.findViewById(R.id.movie_description);
			holder.poster = (ImageView) convertView.findViewById(R.id.movie_poster);

			holder.duration = (TextView) convertView.findViewById(R.id.movie_duration);
			holder.views = (TextView) convertView.findViewById(R.id.movie_views);

			holder.shareButton = (ImageView) convertView.findViewById(R.id.btn_share);
			holder.copyButton = (ImageView) convertView.findViewById(R.id.btn_copy);

			convertView.setTag(holder);
		} else {
			holder = (TutorialAdapter.ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed, and the row is returned as far as it got bound.
		try {
			holder.title.setText(item.title.trim());
			holder.description.setText(item.description.trim());
			ImageView poster = holder.poster;
			holder.duration.setText(item.duration);
			// showViews decides whether the view count appears, for every row alike.
			holder.views.setVisibility(showViews ? View.VISIBLE : View.GONE);
			holder.views.setText(item.views);

			Picasso myImageLoader = Picasso.get();
			myImageLoader.load(item.thumbnailUrl).into(poster, null);

			// Listeners are replaced on each bind so a recycled row acts on its current item; the
			// cast requires the adapter's context to be an Activity.
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YouTubeTutorial.playVideo((Activity) getContext(), item.videoId);
				}
			});

			holder.copyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String shareBody = Uri.parse("https://www.youtube.com/watch?v=" + item.videoId).toString();

					ClipboardManager clipboard = (ClipboardManager) VMApp.instance.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(VMApp.getResString(R.string.compartilhar), shareBody);
					// The link is copied and the toast shown only when the clipboard service is
					// available.
					if (clipboard != null) {
						clipboard.setPrimaryClip(clip);
						Toast.makeText(VMApp.instance.getApplicationContext(), VMApp.getResString(R.string.copiado_para_a_area_de_transferencia), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public boolean showViews;
}
