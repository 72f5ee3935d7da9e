/*
 * Runnable that fetches a playlist's videos through YoutubeClient, fills their durations, then
 * rebuilds the tips holder of FinanView70Destaques with one card per video. The fetch runs on
 * whatever thread calls run; only the view changes are posted to the UI thread.
 */
package app.core.period;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.finan.FinanView70Destaques;
import com.lannotro.vendas.global.R;

import app.report.YoutubeClient;
import app.tutorial.ui.Highlight;

import java.util.Map;

public class DestaquesLoader implements Runnable {
    public final Activity activity;
    public final FinanView70Destaques screen;

    public DestaquesLoader(FinanView70Destaques screen,Activity activity) {
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public void run() {
        final Map<String, Highlight> videos = new YoutubeClient().fetchPlaylist("PLUeDTaw5lBIoRmc8Y3jMO_suC0yhaistC");
        // fillDurations is given the same map fetched above, and the rows below read each
        // Highlight's duration from it.
        new YoutubeClient().fillDurations("PLUeDTaw5lBIoRmc8Y3jMO_suC0yhaistC",videos);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Clearing first makes the holder show only this fetch's videos, so a repeated run
                // does not stack duplicate cards.
                screen.tipsHolder.removeAllViews();
                for (Highlight video : videos.values()) {
                    View videoLayout = ((Activity) screen.getContext()).getLayoutInflater().inflate(R.layout.row_video_destaque, null);
                    videoLayout.findViewById(R.id.card_view).setOnClickListener(screen.videoClickListener);
                    // Every card shares one videoClickListener; the Highlight set as the tag is
                    // what tells the cards apart.
                    videoLayout.findViewById(R.id.card_view).setTag(video);
                    ((TextView) videoLayout.findViewById(R.id.movie_duration)).setText(video.duration);
                    ImageView imagePoster = (ImageView) videoLayout.findViewById(R.id.movie_poster);
                    // Posters are drawn at 85% opacity, and Picasso loads each thumbnail
                    // asynchronously with no callback.
                    imagePoster.setAlpha((float)0.85);
                    com.squareup.picasso.Picasso.get().load(video.thumbnailUrl).into(imagePoster,null);
                    screen.tipsHolder.addView(videoLayout);
                }
                screen. tipsHolder.invalidate();
            }
        });
    }
}
