/*
 * Reads and updates a user's profile by id, and both calls return the service Observable after
 * SchedulerUtils.ioToMain() for the caller to subscribe to.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class MyCompileModelImpl {

    fun getMyCompile(id:String):Observable<UserMessage>{
        return RetrofitManager.service.getUserInfo(id).compose(SchedulerUtils.ioToMain())
    }
    /**
     * Parts are forwarded exactly as the caller built them, and nothing is checked or added here.
     */
    fun setMyCompile(id:String, part: List<MultipartBody.Part>):Observable<UserMessageSetSuccess>{
        return RetrofitManager.service.updateUserInfo(id, part).compose(SchedulerUtils.ioToMain())

    }
}
