/*
 * Uploads a suggestion as multipart parts through a lazily built SuggestonModel and tells the
 * attached SuggestionView.View how it went. Code 0 goes to showSetSuccess. Other codes, and thrown
 * errors turned into text by ExceptionHandle, go to showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.mvp.model.SuggestonModel
import com.dorvelio.xqwk.mvp.vieww.SuggestionView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

class SuggestionPersenter : BasePresenter<SuggestionView.View>() {

    private val mSuggestonModel: SuggestonModel by lazy { SuggestonModel() }

    fun putSuggestion(putSuggestionMessageMap: List<MultipartBody.Part>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mSuggestonModel.putSuggestion(putSuggestionMessageMap)
                .subscribe({ success ->
                    rootView?.apply {
                        hideLoading()
                        if (success.code == 0) showSetSuccess(success)
                        else showError(success.msg, success.code)
                    }
                }, { e ->
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        // Logs the raw exception message after the view has been told; toString on
                        // a null message yields the text "null".
                        Logger.d(e.message.toString())
                    }
                }))
    }
}
