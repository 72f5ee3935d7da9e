/*
 * Shows a playlist of tutorial videos, filters it from the search box and opens a chosen video.
 * onCreate attaches a TutorialAdapter and starts PlaylistLoadTask. The task fetches the playlist
 * and its durations off the main thread and feeds each Highlight into the adapter's allItems.
 * progressDialog is shared between the task and the onResume and onStop callbacks. Clicks index
 * the adapter's filteredItems and go through playVideo, which also increments a view counter in
 * RegistryStore. Menu actions copy or share the playlist URL and toggle the adapter's showViews
 * flag.
 */
package com.lannotro.vendas.tutorial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.RegistryStore;
import app.report.YoutubeClient;
import app.tutorial.ui.Highlight;
import app.tutorial.ui.TutorialAdapter;
import app.util.AppUtils;

import java.util.Map;

public class YouTubeTutorial extends AppCompatActivity implements android.widget.SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    public final static int defaultId = 0;

    public static void playVideo(Activity activity, String videoId) {

        try {

            // Tries the vnd.youtube scheme first; if starting it throws, for example when no app
            // handles the scheme, the same id is opened as a web watch URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            intent.putExtra("VIDEO_ID", videoId);
            activity.startActivity(intent);

        } catch (Exception ex) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
        // The counter is incremented after either path, so a stored 3 becomes 4.
        RegistryStore.RegistryKey key = RegistryStore.RegistryKey.QUEST_VIDEO_COUNT;
        int value = RegistryStore.readInt(key);
        RegistryStore.writeInt(key, value + 1);
    }

    public ProgressDialog progressDialog;
    public TutorialAdapter videoAdapter;
    public CountDownTimer searchTimer;

    public boolean showViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_playlist_activity);

        videoAdapter = new TutorialAdapter(this);
        ListView lv = (ListView) findViewById(R.id.movie_list_view);
        lv.setAdapter(videoAdapter);
        lv.setOnItemClickListener(this);
        new PlaylistLoadTask(this).execute();

    }

    /**
     *  Inflate the base menu layout with given menu resource.
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_youtube_tutoriais, menu);

        MenuItem searchMenu = menu.findItem(R.id.search);
        SearchView sv = (SearchView) searchMenu.getActionView();
        sv.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem showViewsItem = menu.findItem(R.id.action_show_views);
        // Runs each time the menu is prepared, so the views toggle stays hidden.
        showViewsItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_copy_playlist: {
                String url = Uri.parse("https://www.youtube.com/playlist?list=" + "YOUR_PLAYLIST_ID").toString();
                ClipboardManager clipboard = (ClipboardManager) VMApp.instance.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(VMApp.getResourceString(R.string.compartilhar), url);
                // With no clipboard service the handler stops here: the clip is already built, but
                // nothing is copied and no toast is shown.
                if (clipboard == null)
                    break;
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VMApp.instance.getApplicationContext(),
                        VMApp.getResourceString(R.string.copiado_para_a_area_de_transferencia),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.action_share_playlist: {
                String url = Uri.parse("https://www.youtube.com/playlist?list=" + "YOUR_PLAYLIST_ID").toString();
                Intent intent = new Intent();
                intent.setType("text/plain");
                intent.setAction(Intent.ACTION_SEND);
                // The subject and recipient extras are empty, so the chooser's target receives
                // only the URL as text.
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                startActivity(Intent.createChooser(intent, getString(R.string.compartilhar)));
                break;
            }
            case R.id.action_show_views: {
                // The toggled flag is copied into the adapter, and invalidation makes the list
                // redraw every row with it.
                showViews = !showViews;
                videoAdapter.showViews = showViews;
                videoAdapter.notifyDataSetInvalidated();
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the user returns, for example from the video app, a dialog still showing is hidden
        // rather than dismissed, so onPreExecute can reuse the same object.
        if (progressDialog != null &&  progressDialog.isShowing())
            progressDialog.hide();
    }

    @Override
    public void onStop() {
        super.onStop();

        // onStop dismisses the dialog so it is not left attached once the activity is no longer
        // visible.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        // The position refers to the filtered list currently displayed, not to allItems; a null
        // entry is ignored.
        Highlight point = videoAdapter.filteredItems.get(position);
        if (point == null)
            return;
        String videoId = point.videoId;
        playVideo(this, videoId);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        videoAdapter
                .getFilter()
                .filter(query);

        // Returning false leaves SearchView to do its default handling after the immediate filter.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Debounces typing: each change cancels the pending timer, so the filter runs only 600 ms
        // after the last keystroke. Typing "a" and then "b" 200 ms later cancels the first timer,
        // and filter("ab") runs at about 800 ms.
        if (searchTimer != null)
            searchTimer.cancel();

        searchTimer = new CountDownTimer(600, 500) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                videoAdapter
                        .getFilter()
                        .filter(query);

            }
        };
        searchTimer.start();

        return false;
    }

    /**
     * Loads the playlist into videoAdapter. The dialog is shown before the work starts, each entry
     * is published as it is ready, and the dialog is hidden at the end.
     */
    public class PlaylistLoadTask extends AsyncTask<String, Highlight, Boolean> {

        public Context context;

        public PlaylistLoadTask(Context context) {
            this.context = context;
        }

        public void onPreExecute() {
            // The list is emptied before loading, so a new load does not add entries on top of
            // earlier ones.
            videoAdapter.clear();

            // The dialog is created only once and then reused by later loads.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(YouTubeTutorial.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
            }
            progressDialog.show();

            super.onPreExecute();

        }

        @Override
        public void onProgressUpdate(Highlight... values) {

            super.onProgressUpdate(values);

            if (videoAdapter != null && context != null) {
                // Only values[0] is read, because doInBackground publishes one Highlight per call.
                videoAdapter.allItems.add(values[0]);
                videoAdapter.notifyDataSetChanged();
            }
        }

        public Boolean doInBackground(String... text) {

            // Without a network connection the task returns FALSE at once, which produces the
            // connection-problem toast.
            if (!AppUtils.isNetworkConnected())
                return Boolean.FALSE;

            try {

                YoutubeClient client = new YoutubeClient();
                String playlistId = "YOUR_PLAYLIST_ID";

                // A first client returns the entries in a map keyed by string; a second client
                // then writes durations into that same map before anything is published.
                Map<String, Highlight> items = client.fetchPlaylist(playlistId);

                client = new YoutubeClient();
                client.fillDurations(playlistId, items);

                // Entries are published in the map's iteration order.
                for (Highlight point : items.values()) {
                    publishProgress(point);
                }

                return Boolean.TRUE;

            } catch (Exception ex) {

            }

            // Any exception from fetching ends here as FALSE, so a network failure and a parse
            // failure show the same toast.
            return Boolean.FALSE;

        }

        public void onPostExecute(Boolean success) {

            // hide keeps the dialog object for reuse; onStop is where it gets dismissed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.hide();

            if (!success) {
                Toast.makeText(context, getString(R.string.problemas_na_conexao_de_internet),
                        Toast.LENGTH_LONG).show();
            }

        }

    }
}
