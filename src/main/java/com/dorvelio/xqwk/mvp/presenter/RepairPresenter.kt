/*
 * Sends repair requests (submit, edit, rate) through a lazily created RepairModel and reports each
 * outcome to the attached RepairView.View. Every method runs in the same order: check the view,
 * show loading, subscribe to the model call and pass the subscription to addDisposable. A reply
 * with code 0 goes to that method's success callback. Any other code, or a thrown error turned
 * into text by ExceptionHandle, goes to its error callback, and loading is hidden first in both
 * paths.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RepairModel
import com.dorvelio.xqwk.mvp.vieww.RepairView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

class RepairPresenter : BasePresenter<RepairView.View>() {

    /**
     * Built on first use, so the model is only created once one of these methods runs.
     */
    private val repairModel: RepairModel by lazy { RepairModel() }

    //申请维修
    fun addRepairMessage(addRepairMessageMap: List<MultipartBody.Part>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(repairModel.addRepairMessage(addRepairMessageMap)
                .subscribe({ success ->
                    rootView?.apply {
                        hideLoading()
                        // Only code 0 counts as success; a reply with code 1, for example, shows
                        // its own msg through showNetworkError.
                        if (success.code == 0) showSetSuccess(success)
                        else showNetworkError(success.msg, success.code)
                    }
                }, { e ->
                    rootView?.apply {
                        // If rootView is null when the error arrives, apply is skipped and nothing
                        // is shown.
                        hideLoading()
                        // Kotlin evaluates arguments left to right, so handleException runs before
                        // errorCode is read.
                        showNetworkError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }))
    }

    //修改维修
    fun changeRepairMessage(orderid: String, changeRepairMessageMap: List<MultipartBody.Part>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(repairModel.changeRepairMessage(orderid, changeRepairMessageMap)
                .subscribe({ success ->
                    rootView?.apply {
                        hideLoading()
                        // Same flow as addRepairMessage, but results go to showSetResult and
                        // failures to showFailure.
                        if (success.code == 0) showSetResult(success)
                        else showFailure(success.msg, success.code)
                    }
                }, { error ->
                    rootView?.apply {
                        hideLoading()
                        showFailure(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
                    }
                }))
    }

    //评价维修
    fun appraiseRepairMessage(messageId: String, appraiseRepairMap: MutableMap<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(repairModel.appraiseRepairMessage(messageId, appraiseRepairMap)
                .subscribe({ success ->
                    rootView?.apply {
                        hideLoading()
                        // Rating replies use a third pair of callbacks, showSetOutcome and
                        // showWarning.
                        if (success.code == 0) showSetOutcome(success)
                        else showWarning(success.msg, success.code)
                    }
                }, { e ->
                    rootView?.apply {
                        hideLoading()
                        showWarning(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }))
    }
}
