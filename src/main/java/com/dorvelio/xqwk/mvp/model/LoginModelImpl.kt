/*
 * Wraps the login service calls and returns each one as an Observable composed with
 * SchedulerUtils.ioToMain(). These calls cover logging in with an auth code, logging in with a
 * password, requesting a code and setting a first password. No state is kept and nothing
 * subscribes here, so the caller's subscription starts each request and receives any error
 * unhandled.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class LoginModelImpl {
    fun loginXqwkAuth(username:String,modelquest:String,authcode:String): Observable<LoginResponse> {
        return RetrofitManager.service.loginWithAuthCode(username,modelquest,authcode).compose(SchedulerUtils.ioToMain())
    }
    fun loginXqwkPasswork(username:String,modelquest:String,password:String):Observable<LoginResponse>{
        return RetrofitManager.service.loginWithPassword(username,modelquest,password).compose(SchedulerUtils.ioToMain())
    }
    /**
     * The map is passed on unchanged, so the caller supplies every request key.
     */
    fun loginGetAthcode(getAuthCodeMap:Map<String,String>):Observable<LoginGetAuthCode>{
        return RetrofitManager.service.getAuthCode(getAuthCodeMap).compose(SchedulerUtils.ioToMain())
    }
    fun loginSetFirstPW(token:String,passwork:String):Observable<LoginResponse>{
        return RetrofitManager.service.setPassword(token,passwork).compose(SchedulerUtils.ioToMain())
    }
}
