/*
 * Stand-in for the AMap location SDK (com.amap.api:location), which locates through AMap's own
 * servers with a developer key that cannot be had here. Only the members the app calls are here;
 * the fix comes from the platform's LocationManager and the address from its Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    /** errorCode when no fix can be had: no permission or no provider enabled. */
    static final int ERROR_NO_FIX = 12;
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener platformListener = this::deliver;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The privacy dialog belongs to AMap's servers; there is nothing to record here. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public AMapLocationClientOption getLocationOption() {
        return locationOption;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.locationOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * With the cache on, the newest last-known fix of the mode's providers is delivered at once;
     * a single-fix request stops there. Otherwise the first enabled provider is asked, on the main
     * looper, for one fix (isOnceLocation) or for updates.
     */
    public void startLocation() {
        List<String> providers = providers();
        try {
            if (locationOption.isLocationCacheEnable()) {
                Location last = null;
                for (String p : providers) {
                    Location l = locationManager.getLastKnownLocation(p);
                    if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                }
                if (last != null) {
                    deliver(last);
                    if (locationOption.isOnceLocation()) return;
                }
            }
            for (String p : providers) {
                if (!locationManager.isProviderEnabled(p)) continue;
                if (locationOption.isOnceLocation()) {
                    locationManager.requestSingleUpdate(p, platformListener, Looper.getMainLooper());
                } else {
                    locationManager.requestLocationUpdates(p, INTERVAL_MS, 0f, platformListener, Looper.getMainLooper());
                }
                return;
            }
            fail("no location provider enabled");
        } catch (SecurityException e) {
            fail("no location permission");
        }
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        switch (locationOption.getLocationMode()) {
            case Battery_Saving: wanted.add(LocationManager.NETWORK_PROVIDER); break;
            case Device_Sensors: wanted.add(LocationManager.GPS_PROVIDER); break;
            default:
                wanted.add(LocationManager.GPS_PROVIDER);
                wanted.add(LocationManager.NETWORK_PROVIDER);
                wanted.add(LocationManager.FUSED_PROVIDER);
        }
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    private void fail(String why) {
        AMapLocation location = new AMapLocation(new Location(""));
        location.errorCode = ERROR_NO_FIX;
        location.locationDetail = why;
        if (listener != null) listener.onLocationChanged(location);
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        location.coordType = "WGS84";
        if (locationOption.isNeedAddress()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.address = a.getAddressLine(0);
                    location.country = a.getCountryName();
                    location.province = a.getAdminArea();
                    location.city = a.getLocality();
                    location.district = a.getSubLocality();
                    location.street = a.getThoroughfare();
                    location.streetNum = a.getSubThoroughfare();
                    location.poiName = a.getFeatureName();
                }
            } catch (IOException | IllegalArgumentException e) {
                // No address service: the fix goes out without address fields.
            }
        }
        if (listener != null) listener.onLocationChanged(location);
    }
}
