/*
 * Empty binder interface; b.Y1 accepts it as a listener argument.
 */
package f.e.b.b.j.i;

import android.os.IInterface;

public interface l_2 extends IInterface {
}
