/*
 * Asks the model for app update information and hands it to the view only when the reply code is
 * 0. Loading is shown before the request and hidden on every outcome.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.UpdateModel
import com.dorvelio.xqwk.mvp.vieww.UpdateView
import com.orhanobut.logger.Logger

class UpdatePersenter : BasePresenter<UpdateView.View>() {

    private val mUpdateModel: UpdateModel by lazy { UpdateModel() }

    fun getappUpdateMessage(upadateMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = mUpdateModel.getappUpdateMessage(upadateMap)
                .subscribe({ bean ->
                    rootView?.apply {
                        // Nothing here runs if rootView is null when the reply arrives.
                        hideLoading()
                        // A nonzero code is dropped without any message to the view.
                        if (bean.code == 0) getappUpdateMessageSuccess(bean)
                    }
                }, { t ->
                    // A failed check changes nothing on screen; it is only logged.
                    rootView?.hideLoading()
                    Logger.e(t, "update check failed")
                })
        addDisposable(disposable)
    }
}
