// Stand-in for the Tencent location SDK (com.tencent.map.geolocation) TencentLocationRequest.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    /** Coordinates only. */
    public static final int REQUEST_LEVEL_GEO = 0;
    /** Coordinates and province, city and district names. */
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private int requestLevel = REQUEST_LEVEL_GEO;
    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public TencentLocationRequest setInterval(long intervalMs) {
        interval = intervalMs;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
