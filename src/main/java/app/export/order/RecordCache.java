/*
 * Caches database records by id for report code, so that each id is loaded at most once per
 * instance; it also holds date and date-time patterns read from app resources. Each getter returns
 * the map's entry when present, otherwise loads through the given DatabaseHelper. When the load
 * returns null, the getter substitutes a new empty object, caches it and returns it, so a missing
 * id is not queried again and callers never receive null.
 */
package app.export.order;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;

import java.util.HashMap;
import java.util.Map;

public class RecordCache
{
  /**
   * Both patterns are read from resources when the object is constructed.
   */
  public String                           dateFormat     = VMApp.getResourceString(R.string.dd_mm_yyyy);
  public String                           dateTimeFormat = VMApp.getResourceString(R.string.dd_mm_yyyy_hh_mm_ss);
  public final Map<Long, Product>         productCache   = new HashMap<>();
  public final Map<Long, Company2>        customerCache  = new HashMap<>();
  public final Map<Long, PaymentTerm>       itemCache      = new HashMap<>();
  public final Map<Long, PaymentMethod>     orderCache     = new HashMap<>();

  /**
   * Returns the PaymentTerm for this id from itemCache, loading it with loadCondPagto on first
   * use.
   */
  public PaymentTerm getItem(DatabaseHelper db, long id)
  {
    if (itemCache.containsKey(id))
      return itemCache.get(id);
    PaymentTerm item = db.loadCondPagto(id);
    if (item == null)
      item = new PaymentTerm();
    itemCache.put(id, item);
    return item;
  }

  public Company2 getCustomer(DatabaseHelper db, long id)
  {
    if (customerCache.containsKey(id))
      return customerCache.get(id);
    Company2 customer = db.getEmpresa(id);
    if (customer == null)
      customer = new Company2();
    customerCache.put(id, customer);
    return customer;
  }

  /**
   * Returns the PaymentMethod for this id from orderCache, loading it with loadCharge on first
   * use.
   */
  public PaymentMethod getOrder(DatabaseHelper db, long id)
  {
    if (orderCache.containsKey(id))
      return orderCache.get(id);
    PaymentMethod order = db.loadCharge(id);
    if (order == null)
      order = new PaymentMethod();
    orderCache.put(id, order);
    return order;
  }

  public Product getProduct(DatabaseHelper db, long id)
  {
    if (productCache.containsKey(id))
      return productCache.get(id);
    Product product = db.getProduct(id);
    if (product == null)
      product = new Product();
    productCache.put(id, product);
    return product;
  }

}
