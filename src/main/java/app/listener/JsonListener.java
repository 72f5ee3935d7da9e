/*
 * Callback that receives a JSON object message once it arrives.
 */
package app.listener;

import org.json.JSONObject;

public interface JsonListener {
    void onJsonReceived(JSONObject jsonMessage);
}
