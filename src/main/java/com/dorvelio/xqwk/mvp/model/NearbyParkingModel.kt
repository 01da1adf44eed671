/*
 * Runs two nearby-parking lookups. Each takes a caller-built parameter map and returns its own
 * bean type through SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class NearbyParkingModel {
    fun getNearbyParking(nearbyParkingMap:Map<String,String>): Observable<NearbyParkingBean>{
        return RetrofitManager.service.searchNearbyParking(nearbyParkingMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * This follows the same flow as getNearbyParking but calls searchNearbyParkingList and yields
     * NearbyParkingSearchBean.
     */
    fun getNearbyParkingSearch(nearbyParkingSearchMap:Map<String,String>): Observable<NearbyParkingSearchBean>{
        return RetrofitManager.service.searchNearbyParkingList(nearbyParkingSearchMap).compose(SchedulerUtils.ioToMain())
    }
}
