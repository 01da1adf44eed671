/*
 * Fetches living payment data for a user through LivingPayModel and shows it on
 * LivingPayView.View. Loading is shown first, and the subscription is registered with
 * addDisposable. Code 0 goes to showLivingPay, while any other code or a thrown error goes to
 * showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.LivingPayModel
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.util.ExceptionHandle

class LivingPayPersenter: BasePresenter<LivingPayView.View>() {

    /**
     * Holds the model, which is created on the first request.
     */
    private val mLivingPayModel: LivingPayModel by lazy { LivingPayModel() }

    /**
     * userId and the map go to getLivingPayMessage unchanged. hideLoading runs first in both
     * callbacks, so the indicator clears on every outcome.
     */
    fun loadLivingPay(userId:String,livingPayMessageMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = mLivingPayModel.getLivingPayMessage(userId,livingPayMessageMap)
            .subscribe({ livingPayBean ->
                rootView?.apply {
                    hideLoading()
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
