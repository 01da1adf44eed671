/*
 * Loads a list of renting messages for the query in rentingMessageMap and passes either the result
 * or a failure to a RentingMessageView.View. Loading is shown before the request and hidden first
 * in both callbacks. A code of 0 selects showRentingMessage, while any other code or an error
 * selects showFailure.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RentingModel
import com.dorvelio.xqwk.mvp.vieww.RentingMessageView
import com.dorvelio.xqwk.util.ExceptionHandle

class RentingMessagePersenter : BasePresenter<RentingMessageView.View>() {
    private val rentingMessageModel by lazy { RentingModel() }

    fun loadRentingMessages(rentingMessageMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = rentingMessageModel.getRentingMessage(rentingMessageMap).subscribe({rentingMessage->
            rootView?.run {
                hideLoading()
                if (rentingMessage.code == 0) {
                    showRentingMessage(rentingMessage)
                } else {
                    showFailure(rentingMessage.msg, rentingMessage.code)
                }
            }

        },{error->
            rootView?.run {
                hideLoading()
                showFailure(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }
        })
        addDisposable(disposable)
    }

}
