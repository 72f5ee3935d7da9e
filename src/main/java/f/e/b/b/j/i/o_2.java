/*
 * Callback interface receiving the f_2 delegate once n_2 decodes it.
 */
package f.e.b.b.j.i;

import android.os.IInterface;

public interface o_2 extends IInterface {
	void q1(f_2 delegate);
}
