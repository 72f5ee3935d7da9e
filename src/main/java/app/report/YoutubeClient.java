/*
 * Reads video playlist data from a web API and fills Highlight entries with titles, thumbnails and
 * durations. fetchPlaylist builds an ordered map keyed by video id, and fillDurations then
 * requests contentDetails for all of those ids at once and updates the same Highlight objects.
 * Both go through fetchJson, which answers from an app preference cache when it holds parseable
 * JSON, and otherwise calls the API and caches the reply.
 */
package app.report;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sms.ApiClient;
import app.tutorial.ui.Highlight;
import app.util.AppUtils;

public class YoutubeClient {
    public String nextPageToken = "";

    /** System property holding the address of the video API (a server on this machine by default). */
    public static final String VIDEO_API_PROPERTY = "vendas.youtube.base";

    /** The video API address: the setting, else "youtube/v3" under the web API base address. */
    public static String videoApiBase() {
        String base = app.net.ConnectionConfig.property(VIDEO_API_PROPERTY, null);
        return base != null ? base : ApiClient.baseAddress() + "youtube/v3";
    }

    public boolean fillDurations(String playlistId, Map<String, Highlight> map) {
        ArrayList<String> ids = new ArrayList<>();
        for (Highlight h : map.values()) {
            ids.add(h.videoId);
        }

        Uri.Builder builder = Uri.parse(videoApiBase()).buildUpon();
        builder.appendPath("videos")
                .appendQueryParameter("part", "contentDetails")
                .appendQueryParameter("key", "YOUR_YOUTUBE_API_KEY")
                .appendQueryParameter("id", TextUtils.join(",", ids));

        try {
            // Cached under "contentDetails" plus the playlist id.
            JSONObject json = fetchJson("contentDetails", playlistId, builder.build().toString());
            if (json == null) return false;
            // A missing reply, or one with an "error" member, returns false without changing any
            // duration.
            if (json.has("error")) return false;
            JSONArray jArray = json.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject video = jArray.getJSONObject(i);
                String duration = video.getJSONObject("contentDetails").optString("duration", "");
                String id = video.optString("id", "");
                // Items whose id is not in the map are skipped.
                if (map.containsKey(id)) {
                    Highlight h = map.get(id);
                    // For example, "PT4M13S" becomes "pt4m13s", then "4m13s", then "4:13s".
                    duration = duration.toLowerCase()
                            .replace("pt", "")
                            .replace("m", ":");
                    h.duration = duration;
                }
            }
            return true;
        } catch (Exception ex) {
            // Any parse failure, such as a missing "items" or "contentDetails", returns false;
            // durations set before the failure stay set.
            return false;
        }
    }

    // Lê a resposta do cache; se não houver, busca na API e guarda no cache
    public JSONObject fetchJson(String type, String playlistId, String url) {
        // If the cached text is not valid JSON, the constructor throws and the API is called
        // instead.
        JSONObject json = null;
        try {
            json = new JSONObject(AppUtils.getAppPref(type + playlistId));
        } catch (Exception ex) {
            try {
                ApiClient client = new ApiClient();
                // If the request throws, json stays null; if only caching throws, the fetched
                // reply is still returned uncached. Callers must handle a null result.
                json = client.getJson(url);
                AppUtils.putStringPref(type + playlistId, json.toString());
            } catch (Exception ex2) {
            }
        }
        return json;
    }

    public Map<String, Highlight> fetchPlaylist(String playlistId) {
        // Insertion order keeps the playlist's item order; a repeated video id keeps its first
        // slot but takes the later item's data.
        Map<String, Highlight> map = new LinkedHashMap<>();

        try {
            Uri.Builder builder = Uri.parse(videoApiBase()).buildUpon();
            builder.appendPath("playlistItems")
                    .appendQueryParameter("part", "snippet")
                    .appendQueryParameter("maxResults", "50")
                    .appendQueryParameter("playlistId", playlistId)
                    .appendQueryParameter("key", "YOUR_YOUTUBE_API_KEY");

            JSONObject json = fetchJson("playlistItems", playlistId, builder.build().toString());

            if (json == null) {
                return map;
            }

            // A missing field in any item ends the loop; items parsed before it stay in the map
            // and are returned.
            JSONArray jArray = json.getJSONArray("items");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject playListJson = jArray.getJSONObject(i);
                Highlight h = new Highlight();
                h.title = playListJson.getJSONObject("snippet").optString("title", "");
                h.description = playListJson.getJSONObject("snippet").optString("description", "");
                playListJson.getJSONObject("snippet").optInt("position", 0);
                h.thumbnailUrl = playListJson.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").optString("url", "");
                h.videoId = playListJson.getJSONObject("snippet").getJSONObject("resourceId").optString("videoId", "");
                map.put(h.videoId, h);
            }
        } catch (Exception ex) {
        }

        return map;
    }
}
