/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.http.javanet;

import com.google.api.client.http.HttpTransport;

/** The plain java.net transport (unused by the local Drive). */
public class NetHttpTransport extends HttpTransport {
}
