/*
 * Handles login, auth code requests and first password setup against LoginModelImpl, reporting to
 * LoginView.View. Each method checks the view, shows loading, subscribes to one model call and
 * hides loading in both callbacks. It then either reports success or passes an error message and
 * code to the view. Thrown errors are converted by ExceptionHandle, and each subscription goes to
 * addDisposable.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xqwk.mvp.model.LoginModelImpl
import com.dorvelio.xqwk.util.ExceptionHandle

class LoginPresenterImpl : BasePresenter<LoginView.View>(){

    private val loginModel : LoginModelImpl by lazy { LoginModelImpl() }

    /**
     * modelquest picks the model call. Exactly "authcode" uses loginXqwkAuth, and any other value
     * uses loginXqwkPasswork. All three arguments, including authcode, are forwarded to whichever
     * call is chosen.
     */
    fun login(username:String,modelquest:String,authcode:String) {
        checkViewAttached()
        rootView?.showLoading()
        if(modelquest == "authcode"){
            val disposable = loginModel.loginXqwkAuth(username, modelquest, authcode)
                .subscribe({ loginResponse ->
                    rootView?.apply {
                        hideLoading()
                        // the auth code login also treats code 1 as success
                        if(loginResponse.code == 0|| loginResponse.code == 1){
                            showLoginSuccess(loginResponse)}
                        else {showError(loginResponse.msg!!,loginResponse.code)}
                    }
                },{ t->
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                })
            addDisposable(disposable)
        }else{
            val disposable = loginModel.loginXqwkPasswork(username, modelquest, authcode)
                .subscribe({ loginResponse ->
                    rootView?.apply {
                        hideLoading()
                        // Only code 0 counts here, so a code 1 response, which the auth code
                        // branch accepts, is shown as an error on this path.
                        if(loginResponse.code == 0){
                        showLoginSuccess(loginResponse)} else {showError(loginResponse.msg!!,loginResponse.code)}
                    }
                },{ t->
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                })
            addDisposable(disposable)
        }

    }

    /**
     * Server rejections and thrown errors both go to showNetworkError rather than showError, which
     * keeps failures to get a code apart from login failures.
     */
    fun getAuthCode(getAuthCodeMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = loginModel.loginGetAthcode(getAuthCodeMap)
            .subscribe({ loginGetAuthCode ->
                rootView?.apply {
                    hideLoading()
                    if(loginGetAuthCode.code == 0){
                    showAuthCode(loginGetAuthCode)} else {showNetworkError(loginGetAuthCode.msg!!,loginGetAuthCode.code)}
                }
            },{ t->
                rootView?.apply {
                    hideLoading()
                    // Logs the raw throwable and its message before ExceptionHandle converts it.
                    Logger.d("error : getauthcode :: $t t.message  :: ${t.message} ")
                    showNetworkError(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Forwards token and passwork to loginSetFirstPW. Code 0 goes to showLoginResult, and any
     * other code goes to showFailure, the same as a thrown error.
     */
    fun setFirstPassword(token:String,passwork:String){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = loginModel.loginSetFirstPW(token, passwork)
            .subscribe({
                rootView?.apply {
                    hideLoading()
                    if (it.code == 0){
                    showLoginResult(it)} else {showFailure(it.msg!!,it.code)}
                }
            },{ t ->
                rootView?.apply {
                    hideLoading()
                    showFailure(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
