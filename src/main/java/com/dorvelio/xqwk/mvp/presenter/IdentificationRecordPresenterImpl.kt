/*
 * Loads a user's identification records and deletes an authorisation, using two lazily created
 * models: IdentificationRecordModelImpl for the list and ImpowerModel for the delete. Each call
 * requires an attached view, shows loading, and hides it on any outcome before reporting. Code 0
 * means success, other codes carry the server's message and code, and thrown errors are converted
 * by ExceptionHandle.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.IdentificationRecordModelImpl
import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.IdentificationRecordView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * 认证记录: loading goes to showRecordResult/showError, deleting to showSetSuccess/showNetworkError.
 */
class IdentificationRecordPresenterImpl : BasePresenter<IdentificationRecordView.View>() {
    private val recordModel: IdentificationRecordModelImpl by lazy {
        IdentificationRecordModelImpl()
    }
    /**
     * Only the delete uses this model, so it is built only if a delete happens.
     */
    private val impowerModel: ImpowerModel by lazy {
        ImpowerModel()
    }

    fun loadIdentificationRecord(userid: String) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = recordModel.getIdentificationRecord(userid)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showRecordResult(it)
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
        addDisposable(disposable)
    }

    /**
     * recordId names the record to delete; deleteMap is passed to the model unchanged as further
     * request fields.
     */
    fun deleteImpowerIdentifi2(recordId: String, deleteMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = impowerModel.deleteImpowerIdentifi(recordId, deleteMap)
                .subscribe({
                    rootView?.apply {
                        hideLoading()
                        if (it.code == 0) {
                            showSetSuccess(it)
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
        addDisposable(disposable)
    }
}
