/*
 * Binder interface implemented by the proxy r. O4 passes a wrapper, StreetViewPanoramaOptions and
 * a Bundle, and w0 trades two wrappers and a Bundle for a third. C sends a Bundle and reads
 * returned state into it, while G only sends one. z0 registers an o_2 callback, and each other
 * no-argument method sends one code.
 */
package f.e.b.b.j.i;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.StreetViewPanoramaOptions;

public interface g_2 extends IInterface {
	void E() throws RemoteException;

	void C(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void z0(o_2 callback) throws RemoteException;

	void X() throws RemoteException;

	@RecentlyNonNull
	f.e.b.b.f.b w0(@RecentlyNonNull f.e.b.b.f.b first, @RecentlyNonNull f.e.b.b.f.b second, @RecentlyNonNull Bundle bundle) throws RemoteException;

	void G(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void onDestroy() throws RemoteException;

	void onResume() throws RemoteException;

	void y() throws RemoteException;

	void onLowMemory() throws RemoteException;

	void O4(@RecentlyNonNull f.e.b.b.f.b wrapper, StreetViewPanoramaOptions options, Bundle bundle) throws RemoteException;

	void onPause() throws RemoteException;
}
