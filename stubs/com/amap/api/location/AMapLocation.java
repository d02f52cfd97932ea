/*
 * Stand-in for the AMap location SDK (com.amap.api:location), which locates through AMap's own
 * servers with a developer key that cannot be had here. Only the members the app calls are here;
 * the fix comes from the platform's LocationManager and the address from its Geocoder.
 */
package com.amap.api.location;

import android.location.Location;
import androidx.annotation.Nullable;

/**
 * A platform fix plus the address fields the Geocoder could fill; the others stay null, and the getters
 * that DataModule calls toString() on say so, so that a null there becomes the text "null".
 */
public class AMapLocation extends Location {

    String adCode, address, aoiName, buildingId, cityCode, city, country, coordType, description,
            district, floor, locationDetail, poiName, province, street, streetNum;
    int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public @Nullable String getAdCode() { return adCode; }
    public @Nullable String getAddress() { return address; }
    public @Nullable String getAoiName() { return aoiName; }
    public @Nullable String getBuildingId() { return buildingId; }
    public @Nullable String getCityCode() { return cityCode; }
    public @Nullable String getCity() { return city; }
    public @Nullable String getCountry() { return country; }
    public String getCoordType() { return coordType; }
    public String getDescription() { return description; }
    public String getDistrict() { return district; }
    public String getFloor() { return floor; }
    public String getLocationDetail() { return locationDetail; }
    public String getPoiName() { return poiName; }
    public String getProvince() { return province; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
    /** 0 for a fix; non-zero when none could be had (locationDetail tells why). */
    public int getErrorCode() { return errorCode; }
}
