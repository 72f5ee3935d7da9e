package app.sales.db;

// Espécie de tupla com nome e valor numérico
public class ValueEntry
{
	public long		idrecord;
	public String	label;
	public double	value;

	/**
	 * Arguments are stored as given, so label can be null.
	 */
	public ValueEntry(long idrecord, String label, double value)
	{
		this.idrecord = 0;
		this.label = "";
		this.value = 0;

		this.idrecord = idrecord;
		this.label = label;
		this.value = value;
	}
}
