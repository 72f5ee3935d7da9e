/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.util;

/** A point in time in milliseconds. */
public final class DateTime {
    private final long value;

    public DateTime(long value) { this.value = value; }

    public long getValue() { return value; }

    /**
     * Gives Date's text; the library gives RFC 3339.
     */
    @Override
    public String toString() { return new java.util.Date(value).toString(); }
}
