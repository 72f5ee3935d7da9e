/* Stand-in for Play services location (a host service that cannot run here): written from the app's callers; answers from the device's own LocationManager. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The location requests whose settings are checked. */
public final class LocationSettingsRequest {
    private final List<LocationRequest> requests;
    private final boolean alwaysShow;
    private final boolean needBle;

    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object reserved) {
        this.requests = requests != null ? new ArrayList<>(requests) : new ArrayList<LocationRequest>();
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
    }

    public List<LocationRequest> getRequests() { return requests; }

    public boolean isAlwaysShow() { return alwaysShow; }

    public boolean needsBle() { return needBle; }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;
        private boolean needBle;

        public Builder addLocationRequest(LocationRequest r) { requests.add(r); return this; }

        public Builder addAllLocationRequests(Collection<LocationRequest> rs) { requests.addAll(rs); return this; }

        public Builder setAlwaysShow(boolean show) { alwaysShow = show; return this; }

        public Builder setNeedBle(boolean ble) { needBle = ble; return this; }

        public LocationSettingsRequest build() { return new LocationSettingsRequest(requests, alwaysShow, needBle, null); }
    }
}
