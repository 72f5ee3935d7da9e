/*
 * One report column as read from a layout's fields array: its name, label, visibility, sort order,
 * left position, width and alignment text.
 */
package app.sales.db;

public class ReportField
{
	public String	fieldName;
	public String	label;
	public boolean	visible;
	public int		order;
	public int		left;
	public int		width;
	public String	align;

	public ReportField(String fieldName, String label, boolean visible, int order, int left, int width, String align)
	{
		this.fieldName = fieldName;
		this.label = label;
		this.visible = visible;
		this.order = order;
		this.left = left;
		this.width = width;
		this.align = align;
	}

	// 0 = "left", 2 = "right", 1 = qualquer outro valor
	public int alignmentCode()
	{
		int res = 1;
		// align must be non-null, because a switch on a null String throws NullPointerException.
		switch (align)
		{
		case "left":
			res = 0;
			break;
		case "right":
			res = 2;
			break;
		}
		return res;
	}
}
