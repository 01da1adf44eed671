/*
 * Wraps two car-record calls on the shared RetrofitManager service: listing cars by user id, and
 * deleting a car by its id with the map sent as extra request fields. Each call is composed with
 * SchedulerUtils.ioToMain() before the Observable is handed back for the caller to subscribe.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.CarIdentificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class CarIdentifiModel{
    fun getCarIdentificationMessage(userId: String): Observable<CarIdentificationBean> {
        return RetrofitManager.service.getCarList(userId)
            .compose(SchedulerUtils.ioToMain())
    }

    fun deleteCarIdentification(carid:String,deleteCarMap:Map<String,String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.deleteCar(carid,deleteCarMap)
            .compose(SchedulerUtils.ioToMain())
    }
}
