/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.http;

/** How requests would travel; the stand-in Drive never sends any. */
public abstract class HttpTransport {
}
