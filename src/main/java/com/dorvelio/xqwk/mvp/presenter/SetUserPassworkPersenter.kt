/*
 * Submits a second password, together with a token and authcode, through a lazily built
 * SetUserPhonePasworkModel and reports the result to the attached password view. Loading is shown
 * before the call and hidden before either outcome. Code 0 goes to showSetSuccess, and any other
 * code or a thrown error goes to showNetworkError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.SetUserPhonePasworkModel
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.util.ExceptionHandle

class SetUserPassworkPersenter : BasePresenter<SetUserPhonePassworkView.viewPasswork>() {

    private val setUserPasworkModel: SetUserPhonePasworkModel by lazy {
        SetUserPhonePasworkModel()
    }

    fun setSecondPassword(token: String, authcode: String, password: String) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(setUserPasworkModel.setSecondPasswork(token, authcode, password)
                .subscribe({ successBean ->
                    rootView?.apply {
                        hideLoading()
                        if (successBean.code == 0) showSetSuccess(successBean)
                        else showNetworkError(successBean.msg, successBean.code)
                    }
                }, { e ->
                    rootView?.apply {
                        hideLoading()
                        // Kotlin evaluates arguments left to right, so handleException runs before
                        // errorCode is read.
                        showNetworkError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }))
    }
}
