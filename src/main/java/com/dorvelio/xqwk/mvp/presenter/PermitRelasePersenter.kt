/*
 * Submits a permit form as multipart parts and reports the reply to the view. The call checks the
 * view, shows loading, subscribes to the model and registers the subscription. A reply with code 0
 * goes to showPermitRelase, and both non-zero codes and stream errors go to showNetworkError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean
import com.dorvelio.xqwk.mvp.model.PermitRelaseModel
import com.dorvelio.xqwk.mvp.vieww.PermitRelaseView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

class PermitRelasePersenter:BasePresenter<PermitRelaseView.View>() {

    private val mPermitRelaseModel by lazy { PermitRelaseModel() }

    /**
     * Parts may be null; the list is handed to the model unchanged.
     */
    fun submitPermitRelase(createPermitRelaseMap:List<MultipartBody.Part?>){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = mPermitRelaseModel
                .createPermitRelase(createPermitRelaseMap)
                .subscribe({bean ->
                    rootView?.run {
                        hideLoading()
                        if (bean.code==0){
                            showPermitRelase(bean)
                        }else{
                            showNetworkError(bean.msg,bean.code)
                        }
                    }
                },{
                    rootView?.run {
                        hideLoading()
                        showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })

        addDisposable(disposable)

    }
}
