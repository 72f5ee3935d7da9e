/*
 * Binder interface for the delegate that i_2 passes to l2. l3 returns a CameraPosition and L2
 * returns an e_2. Y1, i3 and M4 take l_2, b0 and d0 listeners, V4 takes MarkerOptions, and j3
 * takes an f.e.b.b.f.b.
 */
package f.e.b.b.j.i;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public interface b extends IInterface {
	void D0(int value) throws RemoteException;

	@RecentlyNonNull
	CameraPosition l3() throws RemoteException;

	@RecentlyNonNull
	e_2 L2() throws RemoteException;

	void Y1(l_2 listener) throws RemoteException;

	void i3(b0 listener) throws RemoteException;

	void M4(d0 listener) throws RemoteException;

	f.e.b.b.h.j.l_2 V4(MarkerOptions options) throws RemoteException;

	void j3(@RecentlyNonNull f.e.b.b.f.b wrapper) throws RemoteException;
}
