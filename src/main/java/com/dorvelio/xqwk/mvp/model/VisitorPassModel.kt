/*
 * Wraps three RetrofitManager.service calls for visitor passes: listing a user's villages, adding
 * a pass and listing passes. Each call forwards its arguments unchanged and returns the Observable
 * composed with SchedulerUtils.ioToMain(), leaving subscription and error handling to the caller.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class VisitorPassModel {
    fun getvillageMessage(userId: String)
            : Observable<VillageBean> {
        return RetrofitManager.service
                .getMyVillages(userId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The map goes to addVisitorPass as given; this model adds no fields and checks none.
     */
    fun addVisitorPassMessage(addVisitorPassMessageMap: Map<String, String>)
            : Observable<AddVisitorPassBean> {
        return RetrofitManager.service
                .addVisitorPass(addVisitorPassMessageMap)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * userId and map reach getVisitorPasses as two separate arguments.
     */
    fun getVisitorPassMessage(userId: String,map: Map<String, String>)
            : Observable<VisitorPassBean> {
        return RetrofitManager.service
                .getVisitorPasses(userId,map)
                .compose(SchedulerUtils.ioToMain())
    }
}
