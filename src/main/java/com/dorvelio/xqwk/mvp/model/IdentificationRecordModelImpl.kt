/*
 * Fetches one user's identification records by user id through getIdentificationRecord, with
 * SchedulerUtils.ioToMain() applied in the same chain. The class keeps no state.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

/**
 * 认证结果网络请求
 */
class IdentificationRecordModelImpl {
    fun getIdentificationRecord(userid: String): Observable<IdentificationRecordResulBean> {
        return RetrofitManager.service.getIdentificationRecord(userid).compose(SchedulerUtils.ioToMain())
    }
}
