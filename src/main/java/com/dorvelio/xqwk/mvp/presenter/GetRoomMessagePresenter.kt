/*
 * Requests room data for a user through ImpowerModel.getImpowerRoomMessage and passes the result
 * to GetRoomMessageView.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.util.ExceptionHandle

class GetRoomMessagePresenter : BasePresenter<GetRoomMessageView.View>() {
    private val mImpowerModel: ImpowerModel by lazy {
        ImpowerModel()
    }

    fun requestRoomMessage(userId: String) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = mImpowerModel.getImpowerRoomMessage(userId)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        // Only code 0 counts as success and reaches showImpowerIdentifi; any other
                        // code sends the server's msg and code to showError.
                        if (it.code == 0) {
                            showImpowerIdentifi(it)
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        // Thrown errors, such as a failed connection, are turned by
                        // ExceptionHandle into a message, and ExceptionHandle.errorCode supplies
                        // the code.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }

}
