/*
 * Resizes a customer's photo through PhotoResizeTask and then closes the edit screen with a
 * result; the activity is finished whether or not resizing succeeded.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeUsuarioEdicaoActivity;

import app.sales.db.Customer;
import app.dialogs.PhotoResizeTask;

public class HomeUserEditTask extends PhotoResizeTask {
    public final HomeUsuarioEdicaoActivity activity;

    public HomeUserEditTask(HomeUsuarioEdicaoActivity activity, Customer customer) {
        super(customer);
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Boolean resizeSuccess) {
        activity.finishWithResult();
    }
}
