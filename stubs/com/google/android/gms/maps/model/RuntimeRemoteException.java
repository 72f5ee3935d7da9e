/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

/** A RemoteException carried as an unchecked one. */
public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) { super(e); }
}
