/*
 * Asks the server for an auth code through LoginModelImpl and reports the outcome to the attached
 * AuthcodeView. Each request shows loading, subscribes, hides loading on either outcome, and hands
 * its Disposable to the base presenter so that detachView cancels it.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.LoginModelImpl
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.util.ExceptionHandle

class AuthcodePersenter : BasePresenter<AuthcodeView.View>() {
    private val loginModel: LoginModelImpl by lazy {
        LoginModelImpl()
    }

    fun requestAuthCode(getAuthCodeMap: Map<String, String>) {
        // Throws unless attachView was called first.
        checkViewAttached()
        rootView?.showLoading()

        val disposable = loginModel.loginGetAthcode(getAuthCodeMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        // Only code 0 means the code was sent; otherwise the server's msg is shown.
                        if (it.code == 0) showAuthCode(it) else showError(it.msg.toString(), it.code)
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        // Arguments run left to right, so errorCode is read only after
                        // handleException has run on this error.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }
}
