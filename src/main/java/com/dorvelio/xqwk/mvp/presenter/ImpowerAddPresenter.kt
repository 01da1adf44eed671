/*
 * Loads the rooms a user can authorise and submits a new authorisation, both through one lazily
 * created ImpowerModel. Both calls follow the same flow: require an attached view, show loading,
 * and hide it on success or failure. Code 0 counts as success and any other code as a server error
 * with its message. Thrown errors become ExceptionHandle's message and code.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.ImpowerAddView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * 添加授权: the room list goes to showImpowerIdentifi/showError, the new authorisation to
 * showSetSuccess/showNetworkError.
 */
class ImpowerAddPresenter : BasePresenter<ImpowerAddView.View>() {
    private val impowerModel: ImpowerModel by lazy {
        ImpowerModel()
    }

    fun loadImpowerRoomMessage(userId: String) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = impowerModel.getImpowerRoomMessage(userId)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showImpowerIdentifi(it)
                        } else {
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

    /**
     * certifiedMap is passed to the model unchanged as the request's fields.
     */
    fun putImpowerCertified2(certifiedMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = impowerModel.putImpowerCertified(certifiedMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showSetSuccess(it)
                        } else {
                            showNetworkError(it.msg, it.code)
                        }
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        // The base presenter holds the subscription so it can be disposed.
        addDisposable(disposable)
    }
}
