/*
 * Loads the home page's banner and news list through HomeModel and passes each result to the
 * attached view. Both methods follow one pattern: require an attached view, show loading,
 * subscribe, and hide loading on either outcome. A response with code 0 counts as success and any
 * other code as a server error. A thrown error is turned into a message and code by
 * ExceptionHandle.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.HomeModel
import com.dorvelio.xqwk.mvp.vieww.HomeMessageView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * The banner carousel goes to showHomeMessage/showNetworkError, the news list to
 * showHomeMessageResult/showFailure.
 */
class HomeMessagePersenter : BasePresenter<HomeMessageView.View>() {
    /**
     * Created on the first load, then reused by both calls.
     */
    private val homeModel: HomeModel by lazy {
        HomeModel()
    }

    fun loadBannerMessage(bannerMessageMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = homeModel.getBannerMessage(bannerMessageMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showHomeMessage(it)
                        } else {
                            showNetworkError(it.msg, it.code)
                        }
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        // handleException is an earlier argument, so it runs before errorCode is
                        // read.
                        showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        // Handed to the base presenter, which keeps the subscription so it can be disposed.
        addDisposable(disposable)
    }

    fun loadHomeMessage(homeMessageMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = homeModel.getHomeMessage(homeMessageMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showHomeMessageResult(it)
                        } else {
                            showFailure(it.msg, it.code)
                        }
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showFailure(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }
}
