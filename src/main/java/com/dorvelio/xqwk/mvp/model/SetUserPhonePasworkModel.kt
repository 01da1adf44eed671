/*
 * Resets a password and changes a mobile number. Both calls send a token and an auth code along
 * with the new value.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class SetUserPhonePasworkModel {
    fun setSecondPasswork(token:String,authcode:String,password:String): Observable<UserMessageSetSuccess>{
      return RetrofitManager.service.resetPassword(token,authcode,password).compose(SchedulerUtils.ioToMain())
    }
    /**
     * userId is sent alongside the token, and each value is forwarded as given.
     */
    fun changePhone(userId:String,token:String,authcode:String,mobile:String): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.modifyMobile(userId,token,authcode,mobile).compose(SchedulerUtils.ioToMain())
    }
}
