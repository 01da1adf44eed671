/*
 * Fetches a city's communities through IdentificationCommunityModelImpl and gives them to the
 * view. Code 0 goes to showCityVillages. Any other code, or a thrown error converted by
 * ExceptionHandle, goes to showError, always after the loading indicator is hidden.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.IdentificationCommunityModelImpl
import com.dorvelio.xqwk.mvp.vieww.IdentificationCommunityView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * 社区选择
 */
class IdentificationCommunityPresenterImpl : BasePresenter<IdentificationCommunityView.View>() {
    private val communityModel: IdentificationCommunityModelImpl by lazy {
        IdentificationCommunityModelImpl()
    }

    fun loadCommunity(city: String) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = communityModel.getCommunity(city)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showCityVillages(it)
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        // Kept by the base presenter so the request can be disposed with it.
        addDisposable(disposable)
    }
}
