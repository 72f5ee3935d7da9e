// Stand-in for the video API read by the tutorials (app.report.YoutubeClient, YouTubeTutorial). Part of
// StandInServer: it answers under /youtube/v3/ from the records of the collection "youtube_videos",
// which a test seeds with server.seed("youtube_videos", {playlistId, videoId, title, description,
// thumbnail, duration}). No key is checked and no outside host is called.
package com.lannotro.stubs.server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes:
 * <ul>
 * <li>GET playlistItems?playlistId=P → {"items":[{"snippet":{"title","description","position",
 *     "thumbnails":{"medium":{"url"}},"resourceId":{"videoId"}}}]} (the playlist's videos, in order);</li>
 * <li>GET videos?id=a,b → {"items":[{"id","contentDetails":{"duration"}}]} (the known ids only).</li>
 * </ul>
 */
final class YoutubeEndpoint {

    static final String COLLECTION = "youtube_videos";

    private YoutubeEndpoint() {
    }

    static StandInServer.Res route(StandInServer server, StandInServer.Req r) throws JSONException {
        String what = r.seg(2);
        JSONArray items = new JSONArray();
        if (what.equals("playlistItems")) {
            // Every matching record comes back in one response, and part, maxResults and pageToken
            // are not read, unlike the YouTube Data API, which pages playlist items (five per page
            // by default) and adds a nextPageToken.
            String playlist = r.q("playlistId");
            int position = 0;
            for (JSONObject v : server.records(COLLECTION)) {
                if (!v.optString("playlistId").equals(playlist)) continue;
                JSONObject snippet = new JSONObject()
                        .put("title", v.optString("title"))
                        .put("description", v.optString("description"))
                        .put("position", position++)
                        .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", v.optString("thumbnail"))))
                        .put("resourceId", new JSONObject().put("videoId", v.optString("videoId")));
                items.put(new JSONObject().put("snippet", snippet));
            }
        } else if (what.equals("videos")) {
            String ids = r.q("id");
            List<String> wanted = Arrays.asList(ids == null ? new String[0] : ids.split(","));
            for (JSONObject v : server.records(COLLECTION)) {
                if (!wanted.contains(v.optString("videoId"))) continue;
                items.put(new JSONObject().put("id", v.optString("videoId"))
                        .put("contentDetails", new JSONObject().put("duration", v.optString("duration"))));
            }
        } else {
            return StandInServer.Res.json(new JSONObject().put("error", new JSONObject().put("code", 404)));
        }
        return StandInServer.Res.json(new JSONObject().put("items", items));
    }
}
