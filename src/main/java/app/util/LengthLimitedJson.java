/*
 * JSONObject whose put cleans values of keys listed in maxLengths and cuts them to that limit,
 * e.g. a limit of 3 keeps the first three characters.
 */
package app.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LengthLimitedJson extends JSONObject {
    public Map<String, Integer> maxLengths;

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        // Cleans and truncates values of keys that have a maximum length
        if (maxLengths == null || !maxLengths.containsKey(name)) {
            return super.put(name, value);
        }
        // Values under a limited key are cast to String, so any other type throws
        // ClassCastException.
        String valueString = StringUtils.clean((String) value);
        valueString = valueString.substring(0, Math.min(valueString.length(), maxLengths.get(name)));
        return super.put(name, valueString);
    }
}
