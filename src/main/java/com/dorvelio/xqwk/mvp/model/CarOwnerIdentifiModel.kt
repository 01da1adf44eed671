/*
 * Sends a car-owner record, already split into multipart parts, to the service's addCar call. The
 * call is composed with SchedulerUtils.ioToMain(), and the success-response Observable is
 * returned.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class CarOwnerIdentifiModel{
    fun addCarOwnerIdentifi(part: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.addCar(part)
            .compose(SchedulerUtils.ioToMain())
    }
}
