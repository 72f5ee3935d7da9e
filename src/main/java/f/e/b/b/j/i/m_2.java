/*
 * Client proxy for a, bound to the camera update factory descriptor; L1 writes the CameraPosition
 * into a new request parcel and sends code 7.
 */
package f.e.b.b.j.i;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class m_2 extends f.e.b.b.h.j.a implements a {
	public m_2(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
	}

	@Override
	public final f.e.b.b.f.b L1(CameraPosition cameraPosition) throws RemoteException {
		Parcel parcel = this.v0();
		f.e.b.b.h.j.f_2.b(parcel, cameraPosition);
		// f.a.b.a.a.e turns the reply parcel into the returned f.e.b.b.f.b.
		return f.a.b.a.a.e(this.j0(7, parcel));
	}
}
