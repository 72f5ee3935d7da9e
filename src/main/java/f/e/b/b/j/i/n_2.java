/*
 * Binder stub for the panorama-ready callback, shaped like i_2. For code 1 it decodes an f_2
 * delegate and passes it to the subclass's q1, then writes an empty success reply.
 */
package f.e.b.b.j.i;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class n_2 extends f.e.b.b.h.j.e_2 implements o_2 {
	public n_2() {
		super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
	}

	@Override
	public final boolean j0(int code, Parcel data, Parcel reply, int flags) {
		if (code == 1) {
			// uses the local delegate when in-process, otherwise a binder proxy
			IBinder binder = data.readStrongBinder();
			f_2 delegate;
			// A null binder gives q1 a null delegate.
			if (binder == null) {
				delegate = null;
			} else {
				IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
				delegate = local instanceof f_2 ? (f_2) local : new q_2(binder);
			}
			this.q1(delegate);
			reply.writeNoException();
			return true;
		} else {
			// Any other code returns false and is left unhandled here.
			return false;
		}
	}
}
