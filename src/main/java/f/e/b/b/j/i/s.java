/*
 * Client proxy for h_2, bound to the panorama view delegate descriptor. Each method builds a
 * request with v0, adds any arguments through f_2.b or f_2.c, and sends one code. It uses C0 when
 * no result is read, and j0 when the reply is needed, as in C and o0. The codes are G 2, onResume
 * 3, onPause 4, onDestroy 5, onLowMemory 6, C 7, o0 8, z0 9, E 10 and y 11.
 */
package f.e.b.b.j.i;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class s extends f.e.b.b.h.j.a implements h_2 {
	public s(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate");
	}

	@Override
	public final void C(Bundle bundle) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.b(parcel, bundle);
		// The reply starts with an int flag; zero means nothing follows and the caller's bundle
		// stays as it was.
		Parcel reply = this.j0(7, parcel);
		// the remote side writes the state back into the bundle
		if (reply.readInt() != 0) {
			bundle.readFromParcel(reply);
		}

		reply.recycle();
	}

	@Override
	public final void E() throws RemoteException {
		this.C0(10, this.v0());
	}

	@Override
	public final void G(Bundle bundle) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.b(parcel, bundle);
		this.C0(2, parcel);
	}

	@Override
	public final f.e.b.b.f.b o0() throws RemoteException {
		return f.a.b.a.a.e(this.j0(8, this.v0()));
	}

	@Override
	public final void onDestroy() throws RemoteException {
		this.C0(5, this.v0());
	}

	@Override
	public final void onLowMemory() throws RemoteException {
		this.C0(6, this.v0());
	}

	@Override
	public final void onPause() throws RemoteException {
		this.C0(4, this.v0());
	}

	@Override
	public final void onResume() throws RemoteException {
		this.C0(3, this.v0());
	}

	@Override
	public final void y() throws RemoteException {
		this.C0(11, this.v0());
	}

	@Override
	public final void z0(o_2 callback) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.c(parcel, callback);
		this.C0(9, parcel);
	}
}
