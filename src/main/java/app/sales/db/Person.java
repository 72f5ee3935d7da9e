/*
 * Plain data holder for a person with identity fields, balance and credit dates, ranking numbers,
 * an active flag and several time stamps.
 */
package app.sales.db;

import app.util.AppDate;

public class Person {
    public long personId = 0;
    public String name = "";
    public long taxCode = 0;
    public String email = "";
    public String sexCode = "F";
    public String altSexCode = "M";
    public AppDate balance = new AppDate();
    public AppDate creditLimit = new AppDate();
    public int rank = 0;
    public int level = 1;
    public int flags = 0;
    public double rate = 0.0;
    public boolean active = false;

    public long startTime, endTime, openedAt, closedAt, dueAt;
    public double weight;
    public int quantity;

}
