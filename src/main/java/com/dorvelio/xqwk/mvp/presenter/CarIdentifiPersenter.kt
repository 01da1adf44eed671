/*
 * Loads a user's car identification and deletes a car. Both run the same sequence: check the view,
 * show loading, call CarIdentifiModel, hide loading, then report to CarIdentifiView. The delete
 * call checks the response code, while the load call does not.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CarIdentifiModel
import com.dorvelio.xqwk.mvp.vieww.CarIdentifiView
import com.dorvelio.xqwk.util.ExceptionHandle

class CarIdentifiPersenter : BasePresenter<CarIdentifiView.View>() {
    private val carIdentifiModel: CarIdentifiModel by lazy {
        CarIdentifiModel()
    }

    fun requestCarIdentification(userId: String) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = carIdentifiModel.getCarIdentificationMessage(userId)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        // No code is checked here, so a response carrying a server error code is
                        // also passed to showCarIdentification.
                        showCarIdentification(it)
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        // Registered so that detachView cancels the request; rootView?.apply also makes a late
        // callback do nothing once the view is gone.
        addDisposable(disposable)
    }


    /**
     * Same flow as requestCarIdentification, but code 0 goes to showSetSuccess and failures go to
     * showNetworkError.
     */
    fun deleteCarIdentification2(carid:String, deleteCarMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        // carid and deleteCarMap reach the model unchanged; this method does not validate them.
        val disposable = carIdentifiModel.deleteCarIdentification(carid,deleteCarMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) showSetSuccess(it) else showNetworkError(it.msg.toString(), it.code)
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }
}
