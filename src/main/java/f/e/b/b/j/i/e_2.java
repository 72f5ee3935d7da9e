/*
 * Binder interface returning a VisibleRegion from b4; p_2 proxies it with code 3.
 */
package f.e.b.b.j.i;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.model.VisibleRegion;

public interface e_2 extends IInterface {
	@RecentlyNonNull
	VisibleRegion b4() throws RemoteException;
}
