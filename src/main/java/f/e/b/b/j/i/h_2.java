/*
 * Binder interface for the panorama view delegate that y obtains from creator.v1 and that s
 * proxies. z0 registers an o_2 callback and o0 returns an f.e.b.b.f.b. C reads state back into its
 * Bundle and G only sends one; the rest are single no-argument calls.
 */
package f.e.b.b.j.i;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

public interface h_2 extends IInterface {
	void z0(o_2 callback) throws RemoteException;

	void onResume() throws RemoteException;

	void y() throws RemoteException;

	void onLowMemory() throws RemoteException;

	@RecentlyNonNull
	f.e.b.b.f.b o0() throws RemoteException;

	void G(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void onDestroy() throws RemoteException;

	void C(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void E() throws RemoteException;

	void onPause() throws RemoteException;
}
