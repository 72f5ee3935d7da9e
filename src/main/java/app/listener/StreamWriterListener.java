/*
 * Callback that writes content for the given int id into a byte stream.
 */
package app.listener;

import java.io.ByteArrayOutputStream;

public interface StreamWriterListener {
    void writeTo(ByteArrayOutputStream output, int id);
}
