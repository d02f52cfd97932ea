/*
 * Stand-in for the AMap location SDK (com.amap.api:location), which locates through AMap's own
 * servers with a developer key that cannot be had here. Only the members the app calls are here;
 * the fix comes from the platform's LocationManager and the address from its Geocoder.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
