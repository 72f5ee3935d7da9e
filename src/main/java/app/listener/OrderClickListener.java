/*
 * Callback for a click on an order; the order arrives as a plain Object, so receivers must cast
 * it.
 */
package app.listener;

public interface OrderClickListener {
    void onOrderClicked(Object order);
}
