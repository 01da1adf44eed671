/**
 * Stand-in for RxPermissions 0.10.x (com.tbruyelle.rxpermissions2), on Android's own permission API:
 * permissions already granted (ContextCompat.checkSelfPermission) are answered at once, the others
 * are requested through a headless support Fragment and answered from its onRequestPermissionsResult.
 * The request is made when the Observable is subscribed to.
 */
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsFragment existing = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (existing == null) {
            existing = new RxPermissionsFragment();
            manager.beginTransaction().add(existing, TAG).commitNow();
        }
        fragment = existing;
    }

    /** One Permission per requested permission, in the order given. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> fragment.request(permissions, answers -> {
            for (Permission answer : answers) {
                emitter.onNext(answer);
            }
            emitter.onComplete();
        }));
    }

    /** One Permission for all: granted when all are; showing the rationale when any not granted still would. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> fragment.request(permissions, answers -> {
            List<String> names = new ArrayList<>();
            boolean granted = true;
            boolean rationale = false;
            for (Permission answer : answers) {
                names.add(answer.name);
                granted &= answer.granted;
                rationale |= answer.shouldShowRequestPermissionRationale;
            }
            if (!answers.isEmpty()) {
                emitter.onNext(new Permission(TextUtils.join(", ", names), granted, rationale));
            }
            emitter.onComplete();
        }));
    }
}
