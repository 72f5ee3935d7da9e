/*
 * Lazily builds a Street View panorama view once a callback arrives. It prepares the context
 * through d_2.a, gets a creator from u.a, and asks that creator (v1) for an h_2 delegate using the
 * stored options. It wraps the delegate with the container in an x and hands that to the callback.
 * Finally it forwards the items queued in i.
 */
package app.permissions;

import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.maps.StreetViewPanoramaOptions;

import java.util.ArrayList;
import java.util.List;

public final class y extends f.e.b.b.f.a<x> {
    public final ViewGroup e;
    public final Context f_4;
    public final StreetViewPanoramaOptions h;
    public f.e.b.b.f.e_2<x> g;
    /**
     * Items queued while no delegate exists; after a successful creation each is forwarded through
     * the inherited field a and the list is emptied.
     */
    public final List<f_2> i = new ArrayList<>();

    public y(ViewGroup container,
             Context context,
             StreetViewPanoramaOptions options) {
        this.e = container;
        this.f_4 = context;
        this.h = options;
    }


    @Override
    public final void a(f.e.b.b.f.e_2<x> callback) {
        this.g = callback;
        // A later call while a is already set only replaces g and creates nothing.
        if (callback != null && a == null) {
            try {
                d_2.a(this.f_4);
                f.e.b.b.j.i.w creator = f.e.b.b.j.i.u.a(this.f_4);
                f.e.b.b.j.i.h_2 delegate = creator.v1(new f.e.b.b.f.d_2<>(this.f_4), this.h);

                x panoramaView = new x(e, delegate);
                ((f.e.b.b.f.g_2) this.g).a(panoramaView);

                // hands over the callbacks queued before the view existed
                for(f_2 item: this.i){
                    this.a.a(item);
                }
                this.i.clear();

            } catch (RemoteException remoteException) {
                // The method declares no checked exceptions, so a RemoteException leaves as the
                // unchecked f.e.b.b.j.j.c.
                throw new f.e.b.b.j.j.c(remoteException);
            } catch (f.e.b.b.e.d_2 notAvailable) {

            }

        }
    }

}
