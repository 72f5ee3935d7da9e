/*
 * Binder interface for a delegate configured with GoogleMapOptions. u3 passes a wrapper, the
 * options and a Bundle, and w0 trades two wrappers and a Bundle for a third. C and G take Bundles,
 * and c0 registers a j_2 callback. The remaining no-argument methods each make one call.
 */
package f.e.b.b.j.i;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.GoogleMapOptions;

public interface c extends IInterface {
	void c0(j_2 callback) throws RemoteException;

	void E() throws RemoteException;

	void X() throws RemoteException;

	void u3(@RecentlyNonNull f.e.b.b.f.b wrapper, GoogleMapOptions options, @RecentlyNonNull Bundle bundle) throws RemoteException;

	void C(@RecentlyNonNull Bundle bundle) throws RemoteException;

	@RecentlyNonNull
	f.e.b.b.f.b w0(@RecentlyNonNull f.e.b.b.f.b first, @RecentlyNonNull f.e.b.b.f.b second, @RecentlyNonNull Bundle bundle) throws RemoteException;

	void onResume() throws RemoteException;

	void y() throws RemoteException;

	void onPause() throws RemoteException;

	void onLowMemory() throws RemoteException;

	void G(@RecentlyNonNull Bundle bundle) throws RemoteException;

	void onDestroy() throws RemoteException;
}
