/*
 * Holds three strings, each starting empty rather than null.
 */
package app.report;

public class ValueHolder {

	public String first;

	public String second;

	public String third;

	public ValueHolder() {
		first = "";
		second = "";
		third = "";
	}
}
