/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

/** The Gson-backed JSON factory. */
public class GsonFactory extends JsonFactory {
    private static final GsonFactory INSTANCE = new GsonFactory();

    public static GsonFactory getDefaultInstance() { return INSTANCE; }
}
