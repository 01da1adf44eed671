/*
 * Submits user feedback as multipart parts and returns the service result through
 * SchedulerUtils.ioToMain(). The parts are forwarded exactly as the caller built them.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class SuggestonModel {
    fun putSuggestion(putSuggestionMap:List<MultipartBody.Part>): Observable<UserMessageSetSuccess>{
        return RetrofitManager.service.submitSuggestion(putSuggestionMap).compose(SchedulerUtils.ioToMain())
    }
}
