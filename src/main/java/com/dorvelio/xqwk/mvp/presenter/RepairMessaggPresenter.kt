/*
 * Lists, deletes and sends reminders for repair orders through one lazily built RepairModel,
 * reporting each result to a RepairMessageView.View. All three methods run the same sequence: view
 * check, loading, subscription, then hiding loading in whichever callback fires and branching on a
 * code of 0. They differ in their failure callbacks: showError when deleting, showNetworkError
 * when loading and showFailure when reminding.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RepairModel
import com.dorvelio.xqwk.mvp.vieww.RepairMessageView
import com.dorvelio.xqwk.util.ExceptionHandle

class RepairMessaggPresenter : BasePresenter<RepairMessageView.View>() {

    private val repairModel by lazy { RepairModel() }

    /**
     * orderid names the repair order and goes to the model unchanged along with the map, and a
     * successful delete reaches showSetSuccess.
     */
    fun deleteRepairMessage2(orderid: String, deleteRepairMessageMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = repairModel.deleteRepairMessage(orderid, deleteRepairMessageMap).subscribe({ successDeleReapair ->
            rootView?.run {
                hideLoading()
                if (successDeleReapair.code == 0) {
                    showSetSuccess(successDeleReapair)
                } else {
                    showError(successDeleReapair.msg, successDeleReapair.code)
                }
            }

        },{ error->
            rootView?.run {
                hideLoading()
                showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }

    fun loadRepairMessage(userId: String, repairMessageMap: Map<String,String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = repairModel.getRepairMessage(userId, repairMessageMap).subscribe({ repairMessage ->
            rootView?.run {
                hideLoading()
                if (repairMessage.code == 0) {
                    showRepairMessage(repairMessage)
                } else {
                    showNetworkError(repairMessage.msg, repairMessage.code)
                }
            }

        },{ error->
            rootView?.run {
                hideLoading()
                showNetworkError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }

    /**
     * Success uses showSetResult while deletion uses showSetSuccess, so renaming either view
     * method means updating the matching call here.
     */
    fun remindRepair(messageId: String, remiderRepairMap: Map<String, String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = repairModel.remiderRepairMessage(messageId, remiderRepairMap).subscribe({remindResult ->
            rootView?.run {
                hideLoading()
                if (remindResult.code == 0) {
                    showSetResult(remindResult)
                } else {
                    showFailure(remindResult.msg, remindResult.code)
                }
            }

        },{error->
            rootView?.run {
                hideLoading()
                // errorCode is read after handleException(error) because Kotlin evaluates these
                // arguments left to right.
                showFailure(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }
}
