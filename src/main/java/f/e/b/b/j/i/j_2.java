/*
 * Callback interface receiving the b delegate once i_2 decodes it.
 */
package f.e.b.b.j.i;

import android.os.IInterface;

public interface j_2 extends IInterface {
	void l2(b delegate);
}
