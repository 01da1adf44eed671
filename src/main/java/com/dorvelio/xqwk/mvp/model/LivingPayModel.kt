/*
 * Fetches a user's living-pay bills, with the map supplying extra request fields, through the
 * shared service and SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class LivingPayModel {
    fun getLivingPayMessage(
        userId: String,
        livingPayMessageMap: Map<String, String>
    ): Observable<LivingPayBean> {
        return RetrofitManager.service.getLivingPayBills(userId, livingPayMessageMap)
            .compose(SchedulerUtils.ioToMain())
    }
}
