/*
 * Uploads car owner identification as multipart parts through CarOwnerIdentifiModel and reports to
 * CarOwnerIdentifiView, showing loading during the request and hiding it on either outcome.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CarOwnerIdentifiModel
import com.dorvelio.xqwk.mvp.vieww.CarOwnerIdentifiView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

class CarOwnerIdentifiPersenter : BasePresenter<CarOwnerIdentifiView.View>() {
    private val carOwnerIdentifiModel: CarOwnerIdentifiModel by lazy {
        CarOwnerIdentifiModel()
    }

    fun submitCarOwnerIdentification(part: List<MultipartBody.Part>) {
        checkViewAttached()
        rootView?.showLoading()
        // The parts are sent exactly as the caller built them.
        val disposable = carOwnerIdentifiModel.addCarOwnerIdentifi(part)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        // Any response reaches showSetSuccess because no code is checked; only a
                        // thrown error reaches showError.
                        showSetSuccess(it)
                    }
                }, {
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }

}
