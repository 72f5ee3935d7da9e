/*
 * Empty binder interface for the delegate that n_2 hands to o_2.q1.
 */
package f.e.b.b.j.i;

import android.os.IInterface;

public interface f_2 extends IInterface {


}
