/*
 * Proxy for f_2 over an IBinder that adds no calls, only its descriptor.
 */
package f.e.b.b.j.i;

import android.os.IBinder;

public final class q_2 extends f.e.b.b.h.j.a implements f_2 {
	public q_2(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
	}


}
