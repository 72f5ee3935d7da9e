/*
 * Proxy for e_2 on the projection delegate descriptor; b4 sends code 3 with an empty request and
 * reads a VisibleRegion from the reply.
 */
package f.e.b.b.j.i;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.VisibleRegion;

public final class p_2 extends f.e.b.b.h.j.a implements e_2 {
	public p_2(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
	}

	@Override
	public final VisibleRegion b4() throws RemoteException {
		Parcel reply = this.j0(3, this.v0());
		VisibleRegion region = f.e.b.b.h.j.f_2.a(reply, VisibleRegion.CREATOR);
		// The reply is recycled only after the region has been read from it.
		reply.recycle();
		return region;
	}
}
