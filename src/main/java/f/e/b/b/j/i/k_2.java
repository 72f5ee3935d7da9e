package f.e.b.b.j.i;

import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import com.lannotro.map.MapsWorksActivity;

import app.sales.db.AppConfig;
import app.dialogs.CompanyHistDialog;

/**
 * The casts require this to be a f.e.b.b.j.k_2 whose d is a MapsWorksActivity. Any other listener
 * throws ClassCastException.
 */
public abstract class k_2 extends f.e.b.b.h.j.e_2 implements l_2 {
	public k_2() {
		super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
	}

	@Override
	public final boolean j0(int i, Parcel parcel, Parcel parcel1, int flags) {
		if (i == 1) {
			f.e.b.b.h.j.l_2 marker = f.e.b.b.h.j.k_2.v0(parcel.readStrongBinder());
			f.e.b.b.j.c.c_2 listener = ((f.e.b.b.j.k_2) this).d;
			// A missing marker binder fails the whole call instead of being skipped.
			if (marker == null) {
				throw new NullPointerException("null reference");
			}
			MapsWorksActivity activity = (MapsWorksActivity) listener;
			Object tag;
			try {
				tag = f.e.b.b.f.d_2.C0(marker.R());
			} catch (RemoteException e) {
				throw new f.e.b.b.j.j.c(e);
			}
			// only markers carrying a tag (their id) react to a click
			if (tag != null) {
				Object tagValue;
				try {
					tagValue = f.e.b.b.f.d_2.C0(marker.R());
				} catch (RemoteException e) {
					throw new f.e.b.b.j.j.c(e);
				}
				// Tagged markers must carry a Long. Any other tag type throws ClassCastException
				// here.
				long id = (Long) tagValue;
				try {
					marker.n();
				} catch (RemoteException e) {
					throw new f.e.b.b.j.j.c(e);
				}
				// Simple mode only shows the marker title. Otherwise the history dialog opens for
				// the tag id.
				if (AppConfig.isSimpleMode()) {
					String title;
					try {
						title = marker.h();
					} catch (RemoteException e) {
						throw new f.e.b.b.j.j.c(e);
					}
					Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
				} else {
					new CompanyHistDialog(activity, id, null).dialog.show();
				}
			}
			parcel1.writeNoException();
			int helperState = f.e.b.b.h.j.f_2.a;
			// reports the click as not consumed
			parcel1.writeInt(0);
			return true;
		} else {
			return false;
		}
	}
}
