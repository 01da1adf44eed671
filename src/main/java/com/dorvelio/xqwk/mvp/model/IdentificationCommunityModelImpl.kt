/*
 * Looks up the villages for a city string through the service's getVillages call, composed with
 * SchedulerUtils.ioToMain(). The class holds no state, so any instance serves.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

/**
 * 社区选择网络请求
 */
class IdentificationCommunityModelImpl {
    fun getCommunity(city: String): Observable<IdentificationCityVillages> {
        return RetrofitManager.service.getVillages(city)
            .compose(SchedulerUtils.ioToMain())
    }
}
