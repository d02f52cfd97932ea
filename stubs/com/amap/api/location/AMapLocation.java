/*
 * Stand-in for the AMap location SDK (com.amap.api:location), which locates through AMap's own
 * servers with a developer key that cannot be had here. Only the members the app calls are here;
 * the fix comes from the platform's LocationManager and the address from its Geocoder.
 */
package com.amap.api.location;

import android.location.Location;

/** A platform fix plus the address fields the Geocoder could fill; the others stay null. */
public class AMapLocation extends Location {

    String adCode, address, aoiName, buildingId, cityCode, city, country, coordType, description,
            district, floor, locationDetail, poiName, province, street, streetNum;
    int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAdCode() { return adCode; }
    public String getAddress() { return address; }
    public String getAoiName() { return aoiName; }
    public String getBuildingId() { return buildingId; }
    public String getCityCode() { return cityCode; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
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
