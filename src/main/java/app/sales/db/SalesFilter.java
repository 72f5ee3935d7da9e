/*
 * Search criteria for sales lists. Text fields start empty, dates start as new AppDate objects,
 * page starts at 0, and both include flags start at "N".
 */
package app.sales.db;

import app.util.AppDate;

public class SalesFilter
{
	public String	name;
	public String	code;
	public String	city;
	public String	state;
	public String	zip;
	public String	phone;
	public String	email;
	public AppDate	startDate;
	public String	includeClosed;		// 'S' ou 'N'
	public AppDate	endDate;
	public String	includeCanceled;	// 'S' ou 'N'
	public AppDate	referenceDate;
	public String	sortOrder;
	public int		page;

	public SalesFilter()
	{
		name = "";
		code = "";
		city = "";
		state = "";
		zip = "";
		phone = "";
		email = "";
		startDate = new AppDate();
		endDate = new AppDate();
		referenceDate = new AppDate();
		sortOrder = "";
		includeClosed = "N";
		includeCanceled = "N";
		page = 0;
	}

	public boolean isIncludeCanceled()
	{
		// Only an exact "S" returns true; "s" or any other text returns false.
		return includeCanceled.equals("S");
	}
}
