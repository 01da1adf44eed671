/*
 * Requests app update information from RetrofitManager.service's checkAppUpdate, sending the given
 * map unchanged and returning the Observable composed with SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UpdateBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class UpdateModel {

    fun getappUpdateMessage(upadateMap: Map<String, String>)
            : Observable<UpdateBean> {

        return RetrofitManager.service
                .checkAppUpdate(upadateMap)
                .compose(SchedulerUtils.ioToMain())
    }
}
