/*
 * Binder stub for the map-ready callback that z extends. For code 1, j0 decodes a b delegate,
 * passes it to the subclass's l2, then writes an empty success reply.
 */
package f.e.b.b.j.i;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class i_2 extends f.e.b.b.h.j.e_2 implements j_2 {
	public i_2() {
		super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
	}

	@Override
	public final boolean j0(int code, Parcel data, Parcel reply, int flags) {
		if (code == 1) {
			// uses the local delegate when in-process, otherwise a binder proxy
			IBinder binder = data.readStrongBinder();
			b delegate;
			// A null binder gives l2 a null delegate.
			if (binder == null) {
				delegate = null;
			} else {
				IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
				delegate = local instanceof b ? (b) local : new x(binder);
			}
			this.l2(delegate);
			reply.writeNoException();
			return true;
		} else {
			// Any other code returns false and is left unhandled here.
			return false;
		}
	}
}
