package f.e.b.b.j.i;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.maps.StreetViewPanoramaOptions;

public final class r extends f.e.b.b.h.j.a implements g_2 {
	public r(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate");
	}

	@Override
	public final void z0(o_2 callback) throws RemoteException {

		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.c(parcel, callback);
		this.C0(12, parcel);
	}

	@Override
	public final void C(Bundle bundle) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.b(parcel, bundle);
		Parcel reply = this.j0(10, parcel);
		// the remote side writes the state back into the bundle
		if (reply.readInt() != 0) {
			bundle.readFromParcel(reply);
		}

		reply.recycle();
	}

	@Override
	public final void E() throws RemoteException {
		this.C0(13, this.v0());
	}

	@Override
	public final void G(Bundle bundle) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.b(parcel, bundle);
		this.C0(3, parcel);
	}

	@Override
	public final void O4(f.e.b.b.f.b wrapper, StreetViewPanoramaOptions options, Bundle bundle) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.c(parcel, wrapper);
		f.e.b.b.h.j.f_2.b(parcel, (Parcelable)options);
		f.e.b.b.h.j.f_2.b(parcel, bundle);
		this.C0(2, parcel);
	}

	@Override
	public final void X() throws RemoteException {
		this.C0(7, this.v0());
	}

	@Override
	public final void onDestroy() throws RemoteException {
		this.C0(8, this.v0());
	}

	@Override
	public final void onLowMemory() throws RemoteException {
		this.C0(9, this.v0());
	}

	@Override
	public final void onPause() throws RemoteException {
		this.C0(6, this.v0());
	}

	@Override
	public final void onResume() throws RemoteException {
		this.C0(5, this.v0());
	}

	@Override
	public final f.e.b.b.f.b w0(f.e.b.b.f.b first, f.e.b.b.f.b second, Bundle bundle) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.c(parcel, first);
		f.e.b.b.h.j.f_2.c(parcel, second);
		f.e.b.b.h.j.f_2.b(parcel, bundle);
		return f.a.b.a.a.e(this.j0(4, parcel));
	}

	@Override
	public final void y() throws RemoteException {
		this.C0(14, this.v0());
	}
}
