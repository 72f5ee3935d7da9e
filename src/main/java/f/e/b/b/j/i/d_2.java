/*
 * Binder interface mirroring h_2, except that c0 registers a j_2 callback, which i_2 implements to
 * receive a b delegate. o0 returns an f.e.b.b.f.b, and C and G take Bundles.
 */
package f.e.b.b.j.i;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

public interface d_2 extends IInterface {
	void E() throws RemoteException;

	void y() throws RemoteException;

	void onResume() throws RemoteException;

	void onPause() throws RemoteException;

	void onLowMemory() throws RemoteException;

	@RecentlyNonNull
	f.e.b.b.f.b o0() throws RemoteException;

	void C(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void G(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void onDestroy() throws RemoteException;

	void c0(j_2 callback) throws RemoteException;
}
