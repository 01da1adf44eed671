/*
 * Changes the user's mobile number, given the user id, token and authcode, through
 * SetUserPhonePasworkModel and reports the outcome to the attached phone view.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.SetUserPhonePasworkModel
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.util.ExceptionHandle

class SetUserPhonePersenter : BasePresenter<SetUserPhonePassworkView.viewPhone>() {

    /**
     * The same model class also backs the password presenter; each presenter lazily creates its
     * own instance.
     */
    private val setUserPhoneModel: SetUserPhonePasworkModel by lazy {
        SetUserPhonePasworkModel()
    }

    fun changePhone(userId: String, token: String, authcode: String, mobile: String) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(setUserPhoneModel.changePhone(userId, token, authcode, mobile)
                .subscribe({ success ->
                    rootView?.apply {
                        hideLoading()
                        // A nonzero code is handled like a thrown error: loading is hidden and the
                        // reply's msg and code go to showNetworkError.
                        if (success.code == 0) showSetSuccess(success)
                        else showNetworkError(success.msg, success.code)
                    }
                },{e->
                    rootView?.apply {
                        hideLoading()
                        showNetworkError(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                    }
                }))
    }
}
