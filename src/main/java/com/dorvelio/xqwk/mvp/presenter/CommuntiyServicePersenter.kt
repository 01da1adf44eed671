/*
 * Fetches a user's notification count through HomeModel for CommuntiyServiceView, hiding loading
 * on every outcome and registering the request so that detachView cancels it.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.HomeModel
import com.dorvelio.xqwk.mvp.vieww.CommuntiyServiceView
import com.dorvelio.xqwk.util.ExceptionHandle

class CommuntiyServicePersenter : BasePresenter<CommuntiyServiceView.View>() {
    private val homeModel: HomeModel by lazy {
        HomeModel()
    }

    fun requestNotificationCount(userId: String) {
        // Throws unless a view is attached.
        checkViewAttached()
        rootView?.showLoading()
        val disposable = homeModel.getNotificationCount(userId)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showNotificationCount(it)
                        } else {
                            // Codes other than 0 pass the server's msg and code to the same
                            // showError that network failures use, so the view handles both kinds
                            // of failure in one place.
                            showError(it.msg, it.code)
                        }
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }

}
