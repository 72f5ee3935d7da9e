/*
 * Empty binder interface; b.M4 accepts it as a listener argument.
 */
package f.e.b.b.j.i;

import android.os.IInterface;

public interface d0 extends IInterface {
}
