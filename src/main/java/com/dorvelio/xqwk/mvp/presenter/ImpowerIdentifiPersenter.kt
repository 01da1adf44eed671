/*
 * Sends one authorisation's new state through ImpowerModel.putImpowerEndTime, with impowerId
 * naming the authorisation and endTimeMap holding the request fields. Code 0 reaches
 * showSetSuccess. Other codes, and thrown errors converted by ExceptionHandle, reach showError,
 * always after hideLoading.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.ImpowerIdentifiView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * Approves, extends or rejects one authorisation (the status travels in the map).
 */
class ImpowerIdentifiPersenter : BasePresenter<ImpowerIdentifiView.View>() {
    private val impowerModel: ImpowerModel by lazy {
        ImpowerModel()
    }

    fun putImpowerEndTime2(impowerId: String, endTimeMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = impowerModel.putImpowerEndTime(impowerId, endTimeMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showSetSuccess(it)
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
        // Kept by the base presenter for later disposal.
        addDisposable(disposable)
    }
}
