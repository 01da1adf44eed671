// Stand-in for the Tencent location SDK (com.tencent.map.geolocation) TencentLocationManager: hands
// on to Android's LocationManager (last known fix, else one update from an enabled provider) and
// android.location.Geocoder (province, city, district). Each request answers once, on the main
// thread; with no fix, or no place names when the request asks for them, it answers an error code.
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
    private static final long FIX_TIMEOUT_MS = 30000;
    private static TencentLocationManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Request> requests = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** Returns 0: the answer comes later through listener.onLocationChanged. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        Request r = new Request(request, listener);
        requests.put(listener, r);
        r.start();
        // Zero comes back even with no permission or no provider, because those cases reach the
        // listener as error codes instead, while the SDK returns a nonzero code when registration
        // itself fails.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Request r = requests.remove(listener);
        if (r != null) {
            r.stop();
        }
    }

    private boolean hasPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The listener's onStatusUpdate is never called in this stub, while the SDK reports cell, wifi
     * and gps status changes through it.
     */
    private class Request implements LocationListener {
        private final TencentLocationRequest request;
        private final TencentLocationListener listener;
        private LocationManager locationManager;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                stop();
                answer(null, TencentLocation.ERROR_UNKNOWN, "no location fix in time");
            }
        };

        Request(TencentLocationRequest request, TencentLocationListener listener) {
            this.request = request;
            this.listener = listener;
        }

        void start() {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null || !hasPermission()) {
                answer(null, TencentLocation.ERROR_UNKNOWN, "no location permission or service");
                return;
            }
            List<String> providers = lm.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                try {
                    Location last = lm.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
            if (best != null) {
                resolve(best);
                return;
            }
            String provider = null;
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                answer(null, TencentLocation.ERROR_UNKNOWN, "no enabled location provider");
                return;
            }
            try {
                lm.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                answer(null, TencentLocation.ERROR_UNKNOWN, "location provider refused: " + e.getMessage());
                return;
            }
            locationManager = lm;
            main.postDelayed(timeout, FIX_TIMEOUT_MS);
        }

        void stop() {
            main.removeCallbacks(timeout);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager = null;
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            stop();
            resolve(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        /** Adds the place names when the request level asks for them (looked up off the main thread). */
        private void resolve(final Location location) {
            if (request.getRequestLevel() == TencentLocationRequest.REQUEST_LEVEL_GEO) {
                answer(new Fix(location, null), TencentLocation.ERROR_OK, "OK");
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Address address = null;
                    try {
                        if (Geocoder.isPresent()) {
                            List<Address> found = new Geocoder(context, Locale.CHINA)
                                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (found != null && !found.isEmpty()) {
                                address = found.get(0);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    Fix fix = new Fix(location, address);
                    if (fix.getProvince().isEmpty() || fix.getCity().isEmpty()) {
                        answer(null, TencentLocation.ERROR_NETWORK, "no place names for this location");
                    } else {
                        answer(fix, TencentLocation.ERROR_OK, "OK");
                    }
                }
            }, "TencentLocationManager-geocoder").start();
        }

        /** Answers once on the main thread, unless removeUpdates came first. */
        private void answer(final TencentLocation location, final int error, final String reason) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (requests.get(listener) != Request.this) {
                        return;
                    }
                    // The listener is dropped after its one answer, so a later fix needs another
                    // requestLocationUpdates call, while the SDK keeps calling back at the
                    // request's interval until removeUpdates.
                    requests.remove(listener);
                    listener.onLocationChanged(location, error, reason);
                }
            });
        }
    }

    private static class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final String province;
        private final String city;
        private final String district;

        Fix(Location location, Address address) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (address != null) {
                province = orEmpty(address.getAdminArea());
                city = orEmpty(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
                district = orEmpty(address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea());
            } else {
                province = "";
                city = "";
                district = "";
            }
        }

        private static String orEmpty(String s) {
            return s == null ? "" : s;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getProvince() {
            return province;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }
    }
}
