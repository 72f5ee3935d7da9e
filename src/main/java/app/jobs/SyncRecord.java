/*
 * Plain holder that pairs an int id and a code with a Seller.
 */
package app.jobs;

import app.sales.db.Seller;

public class SyncRecord
{
	public int id;
	public String code;
	public Seller data;
}
