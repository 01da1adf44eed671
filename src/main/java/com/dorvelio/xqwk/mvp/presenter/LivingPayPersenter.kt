package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.LivingPayModel
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.util.ExceptionHandle

class LivingPayPersenter: BasePresenter<LivingPayView.View>() {

    /**
     * Despite its name, this holds the model, which is created on the first request.
     */
    private val mLivingPayView: LivingPayModel by lazy { LivingPayModel() }

    fun loadLivingPay(userId:String,livingPayMessageMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = mLivingPayView.getLivingPayMessage(userId,livingPayMessageMap)
            .subscribe({ livingPayBean ->
                rootView?.apply {
                    hideLoading()
                    // Only code 0 counts as success; any other code shows the server's msg and
                    // code.
                    if (livingPayBean.code == 0){
                        showLivingPay(livingPayBean)
                    }else{
                        showError(livingPayBean.msg!!,livingPayBean.code)
                    }
                }
            },{ t ->
                rootView?.apply {
                    hideLoading()
                    showError(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
