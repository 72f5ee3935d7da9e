/*
 * A callback that reports a value set under a string key.
 */
package app.sales.ui;

public interface ValueCallback {

	void onValueSet(String key, Object value);
}
