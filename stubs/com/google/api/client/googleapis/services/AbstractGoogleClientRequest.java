/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.googleapis.services;

import java.io.IOException;

/** A request that runs when execute() is called. */
public abstract class AbstractGoogleClientRequest<T> {
    public abstract T execute() throws IOException;
}
