/*
 * Supplies three service calls for identification: buildings for a village id, floors for a
 * building, unit and village, and the final multipart submission. Each is composed with
 * SchedulerUtils.ioToMain() and returned unsubscribed.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

/**
 * 认证提交网络请求
 */
class IndentificationRequestModelImpl {
    fun getBuildings(village: String): Observable<IdentificathionBuding> {
        return RetrofitManager.service.getBuildings(village)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Callers pass building, unit, then village, the same order the service takes.
     */
    fun getFloors(
        buidingId: String,
        unitId: String,
        villageId: String
    ): Observable<IdentificationGetFoors> {
        return RetrofitManager.service.getFloors(buidingId, unitId, villageId)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The parts list goes to submitIdentification as given, and this method adds nothing to it.
     * Building every part, including any file parts, is up to the caller.
     */
    fun putIdentificationMessage(message: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.submitIdentification(message)
            .compose(SchedulerUtils.ioToMain())
    }

}
