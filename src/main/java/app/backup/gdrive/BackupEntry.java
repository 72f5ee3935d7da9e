/*
 * Plain holder for one backup row: name, date, label and byte size.
 */
package app.backup.gdrive;

import java.util.Date;

public class BackupEntry {
	public BackupEntry(){
		label = "";
		size = 0;
	}
	public String name;
	public Date date;
	public String label;
	public long size;
}
