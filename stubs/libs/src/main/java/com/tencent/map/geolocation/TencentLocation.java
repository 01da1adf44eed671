// Stand-in for the Tencent location SDK (com.tencent.map.geolocation) TencentLocation: one fix with
// the names of its place (empty where unknown).
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    /** The place names could not be looked up (no geocoder answer). */
    int ERROR_NETWORK = 1;
    /** No fix could be had (no permission, no enabled provider, or no answer in time). */
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
