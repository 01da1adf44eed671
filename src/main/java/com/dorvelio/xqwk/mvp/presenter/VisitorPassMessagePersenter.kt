/*
 * Fetches visitor pass details for a user id plus a query map, then shows the pass or reports an
 * error to the view. Both the reply and a stream failure first hide loading.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.mvp.model.VisitorPassModel
import com.dorvelio.xqwk.mvp.vieww.VisitorPassMessageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class VisitorPassMessagePersenter : BasePresenter<VisitorPassMessageView.View>() {

    private val mVisitorPassModel: VisitorPassModel by lazy { VisitorPassModel() }

    fun loadVisitorPassMessage(userId: String, VisitorPassMessageMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mVisitorPassModel.getVisitorPassMessage(userId, VisitorPassMessageMap).subscribe(Consumer<VisitorPassBean> {
            rootView?.apply {
                hideLoading()
                if (it.code == 0) showVisitorPass(it) else showVisitorPassMessageError(it.msg, it.code)
            }
        }, Consumer { t ->
            rootView?.apply {
                hideLoading()
                // errorCode is read only after handleException(t) has run, because Kotlin
                // evaluates arguments left to right.
                showVisitorPassMessageError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        }))
    }
}
