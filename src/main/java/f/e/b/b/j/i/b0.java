/*
 * Empty binder interface; b.i3 accepts it as a listener argument.
 */
package f.e.b.b.j.i;

import android.os.IInterface;

public interface b0 extends IInterface {
}
