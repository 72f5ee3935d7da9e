/*
 * Shows a panel of tutorial videos. The constructor inflates its layout and starts a background
 * thread that runs DestaquesLoader with this view and its Activity. Tapping a view tagged with a
 * Highlight opens that video and adds one to a stored watch count.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lannotro.vendas.global.R;

import app.core.period.DestaquesLoader;
import app.sales.db.RegistryStore;
import app.tutorial.ui.Highlight;

import java.util.Observable;

public class FinanView70Destaques extends FinanViewBase {

    /**
     * Container looked up by id llDicasHolder in the inflated layout.
     */
    public LinearLayout tipsHolder;

    public FinanView70Destaques(Context context) {
        super(context);
    }

    @Override
    public void update(Observable observable, Object data) {

        if (!isVisible()) {
            return;
        }
    }


    public View showHideButton;

    public View.OnClickListener showHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            toggleVisibility();
        }
    };

    /**
     * Does nothing without a Highlight in the tapped view's tag. It first tries the vnd.youtube
     * scheme and, if starting that throws, opens the YouTube watch page instead. The count rises
     * only after one of the two starts succeeds; if the fallback also throws, it is not raised.
     */
    public View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (getContext() == null) {
                return;
            }

            Highlight highlight = (Highlight) v.getTag();

            if (highlight == null) {
                return;
            }

            // The cast requires the panel to be hosted in an Activity.
            Context context = (Activity) getContext();
            String videoId = highlight.videoId;

            try {
                // tenta abrir no app do YouTube
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                intent.putExtra("VIDEO_ID", videoId);
                context.startActivity(intent);
            } catch (Exception e) {
                // sem o app, abre no navegador
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }

            // conta os videos assistidos
            RegistryStore.RegistryKey key = RegistryStore.RegistryKey.QUEST_VIDEO_COUNT;
            // Reads QUEST_VIDEO_COUNT, adds one and writes it back as two separate calls.
            RegistryStore.writeInt(key, RegistryStore.readInt(key) + 1);
        }
    };


    public FinanView70Destaques(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.viewId = 70;
        this.title = context.getString(R.string.videos_tutoriais);
        this.iconRes = R.drawable.painel_video;
        this.order = 31;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_70_destaques, this, true);

        showHideButton = this.findViewById(R.id.btnShowHide);
        showHideButton.setOnClickListener(showHideListener);

        this.tipsHolder = (LinearLayout) findViewById(R.id.llDicasHolder);

        // The constructor needs an Activity context; the cast fails otherwise.
        Activity activity = (Activity) this.getContext();

        // A new loader thread starts each time the attribute-set constructor runs.
        Thread thread = new Thread(new DestaquesLoader(this, activity));
        thread.start();
    }

    /**
     * The empty body means a call to updateTitle does nothing for this panel.
     */
    @Override
    public void updateTitle() {

    }
}
