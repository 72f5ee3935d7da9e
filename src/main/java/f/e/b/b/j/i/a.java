/*
 * Binder interface mapping a CameraPosition to an f.e.b.b.f.b through L1; m_2 proxies it with code
 * 7.
 */
package f.e.b.b.j.i;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.model.CameraPosition;

public interface a extends IInterface {
	@RecentlyNonNull
	f.e.b.b.f.b L1(@RecentlyNonNull CameraPosition position) throws RemoteException;
}
