/*
 * Stand-in for the AMap location SDK (com.amap.api:location), which locates through AMap's own
 * servers with a developer key that cannot be had here. Only the members the app calls are here;
 * the fix comes from the platform's LocationManager and the address from its Geocoder.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean needAddress = true;
    // Kept for the callers; the platform LocationManager and Geocoder take no timeouts.
    private long httpTimeOut;
    private long gpsFirstTimeout;
    private boolean locationCacheEnable = true;

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode locationMode) { this.locationMode = locationMode; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean onceLocation) { this.onceLocation = onceLocation; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public long getHttpTimeOut() { return httpTimeOut; }
    public void setHttpTimeOut(long httpTimeOut) { this.httpTimeOut = httpTimeOut; }
    public long getGpsFirstTimeout() { return gpsFirstTimeout; }
    public void setGpsFirstTimeout(long gpsFirstTimeout) { this.gpsFirstTimeout = gpsFirstTimeout; }
    public boolean isLocationCacheEnable() { return locationCacheEnable; }
    public void setLocationCacheEnable(boolean locationCacheEnable) { this.locationCacheEnable = locationCacheEnable; }
}
