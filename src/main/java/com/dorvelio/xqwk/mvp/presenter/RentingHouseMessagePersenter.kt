/*
 * Sends two write requests for a renting message, deleting it or changing its house status,
 * through a lazily built RentingModel and reports each outcome to the attached view. Each method
 * first shows loading and then subscribes. When a response or error arrives, it hides loading and
 * picks a view callback, with a code of 0 taking the success path. Each subscription is passed to
 * addDisposable.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RentingModel
import com.dorvelio.xqwk.mvp.vieww.RentingHouseMessageView
import com.dorvelio.xqwk.util.ExceptionHandle

class RentingHouseMessagePersenter : BasePresenter<RentingHouseMessageView.View>() {

    /**
     * Created on first use, so a presenter that never makes a request builds no model.
     */
    private val rentingMessageModel by lazy { RentingModel() }

    fun deleteMessage(messageId: String, deleteRentingMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = rentingMessageModel.deleteRentingMessage(messageId, deleteRentingMap).subscribe({ successRentingMess ->
        rootView?.run {
            hideLoading()
                if (successRentingMess.code == 0) {
                    showSetSuccess(successRentingMess)
                } else {
                    showError(successRentingMess.msg, successRentingMess.code)
                }
        }

        },{ error ->
            rootView?.run {
                hideLoading()
                // Kotlin evaluates arguments left to right, so errorCode is read only after
                // handleException(error) has run.
                showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }


    fun changeHouseStatus(houseMessageId: String, changeHouseStatusMap: Map<String, String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = rentingMessageModel.changeHouseStatusMessage(houseMessageId,changeHouseStatusMap).subscribe ({resultMess->
                rootView?.run {
                    hideLoading()
                    if (resultMess.code == 0) {
                        showSetResult(resultMess)
                    } else {
                        showNetworkError(resultMess.msg, resultMess.code)
                    }
                }

        },{error->
            rootView?.run {
                hideLoading()
                showNetworkError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }
}
