/*
 * Display snapshot of one BillTitle: a date, the title text, a value and two flags.
 */
package app.sales.db;

import app.util.AppDate;

public class SnapshotState
{
	public AppDate		date;
	public String		title;
	public Double		value;
	public boolean		color;
	public boolean		backgroundColor;

	public SnapshotState()
	{
		date = new AppDate();
		title = "";
		value = 0D;
		color = false;
		backgroundColor = false;
	}

	/**
	 * Copies the due date's millis, the number, the balance and isHighlighted into this object;
	 * color is left as it was.
	 */
	public void capture(BillTitle title)
	{
		long titleRowId = title.titleRowId;
		this.date.setMillis(title.dueDate.date.getTime());
		this.title = title.number;
		this.value = title.balance;
		this.backgroundColor = title.isHighlighted();
	}
}
