/*
 * Checks that the video tutorial screen, opened from the drawer, lists only the seeded videos of
 * one playlist, with their titles, ids and formatted durations. Two video records are seeded into
 * the server rule, and the app is started through AppStart. The drawer entry's intent is checked
 * for its target and then opened. The paused background tasks are run with tasks.finish() before
 * the adapter is inspected, so the fetch and its result are complete at that point.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.PausedTasksRule;
import com.lannotro.vendas.testing.StandInServerRule;
import com.lannotro.vendas.tutorial.YouTubeTutorial;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tutorial.ui.Highlight;

/** Help: the drawer's video tutorials list the playlist served by the (stand-in) video API, with durations. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Rule
    public final PausedTasksRule tasks = new PausedTasksRule();

    @Test
    public void tutorialsListThePlaylistVideosWithTheirDurations() throws Exception {
        // Only this record carries the playlist id that the screen lists. The second record
        // differs only in playlistId, so the size check of 1 below shows that the screen filters
        // by playlist rather than listing everything served.
        server.seed("youtube_videos", new JSONObject().put("playlistId", "YOUR_PLAYLIST_ID").put("videoId", "v1")
                .put("title", "Como lançar uma venda").put("thumbnail", server.baseUrl() + "t1.jpg").put("duration", "PT4M13S"));
        server.seed("youtube_videos", new JSONObject().put("playlistId", "outra").put("videoId", "v2")
                .put("title", "Outro canal").put("duration", "PT1M"));
        MainActivity main = AppStart.start();
        Intent intent = AppStart.tapDrawerEntry(main, YouTubeTutorial.class.getSimpleName());
        assertEquals(YouTubeTutorial.class.getName(), intent.getComponent().getClassName());
        YouTubeTutorial screen = AppStart.open(YouTubeTutorial.class, intent);
        // The screen loads its list on a background task that the rule holds paused. Finishing the
        // tasks here runs the fetch, so allItems is filled before the assertions read it.
        tasks.finish();

        assertEquals(1, screen.videoAdapter.allItems.size());
        Highlight video = screen.videoAdapter.allItems.get(0);
        assertEquals("Como lançar uma venda", video.title);
        assertEquals("v1", video.videoId);
        // The served duration "PT4M13S" (4 minutes 13 seconds) must come out as minutes:seconds
        // with an "s" suffix, giving "4:13s".
        assertEquals("4:13s", video.duration);
    }
}
