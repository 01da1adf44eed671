/*
 * Sends a message token to the server for one view and reports the result. putToken checks the
 * view, shows loading, subscribes to the model call and registers the subscription with the base
 * presenter.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.PutTokenModel
import com.dorvelio.xqwk.mvp.vieww.putTokenView
import com.dorvelio.xqwk.util.ExceptionHandle

class PutTokenPresenter:BasePresenter<putTokenView.View>() {

    private val mPutTokenModel by lazy {PutTokenModel()}

    fun putToken(messageTokenMap:Map<String,String>){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = mPutTokenModel
                .putMessageToken(messageTokenMap)
                .subscribe({success ->
                    rootView?.run {
                        hideLoading()
                        // Every reply goes to showTokenSetSuccess; its code is not checked here,
                        // so only stream errors reach showTokenSetError.
                        showTokenSetSuccess(success)
                    }
                },{
                    rootView?.run {
                        hideLoading()
                        // Left-to-right argument order runs handleException(it) before errorCode is
                        // read; errorCode takes no error of its own.
                        showTokenSetError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })

        addDisposable(disposable)
    }
}
