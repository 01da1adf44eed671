/*
 * Submits a permit-release form as multipart parts through the shared service. The list type
 * allows null entries, which are forwarded as given.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class PermitRelaseModel {
   fun createPermitRelase(createPermitRelaseMap:List<MultipartBody.Part?>):Observable<PermitRelaseSuccessBean>{
        return RetrofitManager.service.submitPermitRelease(createPermitRelaseMap).compose(SchedulerUtils.ioToMain())
    }
}
