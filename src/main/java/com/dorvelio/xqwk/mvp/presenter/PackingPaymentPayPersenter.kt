/*
 * Starts the two payment requests of a payment screen and hands each result to the attached view.
 * Both methods keep the same order: check the view, show loading, subscribe to the model's call,
 * then register the subscription with the base presenter. Each callback reads rootView through a
 * safe call, so a null view makes it do nothing. The WeiXin path sorts replies by their code,
 * while the ZiFuBao path passes every reply straight on.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.model.PackingPaymentModel
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.util.ExceptionHandle

class PackingPaymentPayPersenter:BasePresenter<PackingPaymentPayView.View>() {

    /**
     * Built on the first payment call and then shared by both methods.
     */
    private val packingPaymentModel by lazy {PackingPaymentModel()}

    fun payWithWeiXin(weiXinPayMap:Map<String,String>){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = packingPaymentModel
                .getWeiXinPayMessage(weiXinPayMap)
                .subscribe({bean ->
                    rootView?.run {
                        hideLoading()

                        // Code 0 marks success; any other code is shown together with the server's
                        // message.
                        if (bean.code==0){
                            showWeiXinPay(bean)
                        }else{
                            showNetworkError(bean.msg,bean.code)
                        }
                    }
                },{
                    rootView?.run {
                        hideLoading()
                        Logger.d(it.message.toString())
                        // errorCode takes no error, so it relies on handleException(it) being
                        // evaluated first, which left-to-right argument order guarantees.
                        showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })

        addDisposable(disposable)
    }


    fun payWithZiFuBao(ziFuBaoPayMap:Map<String,String>){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = packingPaymentModel
                .getZiFuBaoPayMessage(ziFuBaoPayMap)
                .subscribe({bean ->
                    rootView?.run {
                        hideLoading()
                        // No code check is made here, so a reply with a non-zero code still
                        // reaches showZiFuBaoPay.
                        showZiFuBaoPay(bean)
                    }
                },{
                    rootView?.run {
                        hideLoading()
                        // Unlike payWithWeiXin, a stream error here goes to showFailure and is not
                        // logged.
                        showFailure(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })

        addDisposable(disposable)

    }

}
