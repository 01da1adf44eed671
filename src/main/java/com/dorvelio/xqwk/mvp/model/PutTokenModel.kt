/*
 * Uploads a device message token, sent as a caller-built map, and returns the service result
 * through SchedulerUtils.ioToMain() for the caller to subscribe to.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class PutTokenModel {
    fun putMessageToken(messageTokenMap:Map<String,String>): Observable<UserMessageSetSuccess>{
        return RetrofitManager.service.uploadDeviceToken(messageTokenMap).compose(SchedulerUtils.ioToMain())
    }
}
