/*
 * Polls the Bluetooth printer's input stream on its own thread and gathers incoming bytes into the
 * printer's shared read buffer, one newline-terminated line at a time. It runs until the thread is
 * interrupted, the printer's stopped flag is set or a read fails.
 */
package app.report;

import java.io.IOException;

public class SerialLeitorRunnable implements Runnable {
	final public BluetoothPrinter ctx;
	public SerialLeitorRunnable(BluetoothPrinter self) {
		this.ctx=self;
	}
	@Override
	public void run() {
		while(!Thread.currentThread().isInterrupted() && !ctx.stopped) {
			try {
				int bytesAvailable = ctx.inputStream.available();
				if (bytesAvailable > 0) {
					byte[] packetBytes = new byte[bytesAvailable];
					ctx.inputStream.read(packetBytes);
					for (int i = 0; i < bytesAvailable; i++) {
						byte b = packetBytes[i];
						// Bytes gather in ctx.readBuffer until a newline, which resets bufferPos;
						// bytes past the buffer length are dropped.
						if (b == '\n') {
							// Copies only the bytes before the newline; the newline itself is
							// never stored.
							byte[] encodedBytes = new byte[ctx.readBufferPosition];
							System.arraycopy(ctx.readBuffer, 0, encodedBytes,
									0, encodedBytes.length);
							ctx.readBufferPosition = 0;
						} else if (ctx.readBufferPosition < ctx.readBuffer.length) {
							ctx.readBuffer[ctx.readBufferPosition++] = b;
						}
					}
				}
			} catch (IOException ex) {
				// A failed read sets stopped, which also ends this loop.
				ctx.stopped = true;
			}
		}
	}
}
