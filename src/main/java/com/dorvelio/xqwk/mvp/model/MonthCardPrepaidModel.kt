/*
 * Fetches month-card prepaid data for one user id through the shared service, with
 * SchedulerUtils.ioToMain() applied and errors left to the subscriber.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class MonthCardPrepaidModel {
    fun getMonthCardPrepaid(userid:String):Observable<MonthCardPrepaidBean>{
        return RetrofitManager.service.getMonthCardPrepaid(userid).compose(SchedulerUtils.ioToMain())
    }
}
