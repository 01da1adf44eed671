/*
 * Submits a new visitor pass from a field map and tells the view whether it was added. Loading is
 * shown before the request, and the success, server-error and failure paths each hide it before
 * reporting.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.mvp.model.VisitorPassModel
import com.dorvelio.xqwk.mvp.vieww.VisitorPassView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class VisitorPassPersenter : BasePresenter<VisitorPassView.View>() {

    private val mVisitorPassModel: VisitorPassModel by lazy { VisitorPassModel() }

    fun addVisitorPass(addVisitorPassMessageMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mVisitorPassModel.addVisitorPassMessage(addVisitorPassMessageMap).subscribe(Consumer<AddVisitorPassBean> {
            rootView?.apply {
                hideLoading()
                // Only code 0 counts as added; any other code reaches the error method with the
                // server's msg.
                if (it.code == 0) showAddedVisitorPass(it) else showAddVisitorPassError(it.msg, it.code)
            }
        }, Consumer { t ->
            rootView?.apply {
                hideLoading()
                showAddVisitorPassError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        }))
    }
}
