/*
 * Holder for an id, a label and a min/max pair; rowCount keeps Java's default of 0.
 */
package app.sales.db;

public class Metrics
{
	public long	id;
	public String label;
	public double	min;
	public double	max;
	public int		rowCount;

	public Metrics()
	{
		label = "";
		id = 0;
		min = 0D;
		max = 0D;
	}
}
