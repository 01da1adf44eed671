/*
 * Fetches parking payment details and amounts and deletes a car for one view, turning each reply
 * into a success or error call on it. Every method checks the view, shows loading, subscribes to a
 * model call and registers the subscription with the base presenter. A null rootView makes the
 * callbacks do nothing. Replies carry a code, where 0 means success and anything else is shown
 * with the reply's message. The three methods send stream errors to three different view methods.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.PackingPaymentBean
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.CarIdentifiModel
import com.dorvelio.xqwk.mvp.model.PackingPaymentModel
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentView
import com.dorvelio.xqwk.util.ExceptionHandle

class PackingPaymentPresenter: BasePresenter<PackingPaymentView.View>() {

    private val packingPaymentModel by lazy {PackingPaymentModel()}

    /**
     * Used only by deleteCar; because it is lazy, a presenter that never deletes a car never
     * creates it.
     */
    private val carIdentifiModel by lazy { CarIdentifiModel() }


    fun requestPackingPayment(packingPaymentMap:Map<String,String>){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = packingPaymentModel
                .getPackingPaymentMessage(packingPaymentMap)
                .subscribe({bean->
                    rootView?.run {
                        hideLoading()
                        if (bean.code==0){
                            showPackingPayment(bean)
                        }else{
                            showNetworkError(bean.msg,bean.code)
                        }
                    }
                },{
                    rootView?.run {
                        hideLoading()
                        // Stream errors here go to showError, while non-zero codes above go to
                        // showNetworkError.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addDisposable(disposable)
    }


    /**
     * Asks for the amount owed for the given car number, which is passed to the model as is.
     */
    fun requestPackingMoney(carNO:String){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = packingPaymentModel
                .getPackingPaymentMoney(carNO)
                .subscribe({bean ->
                    rootView?.run {
                        hideLoading()
                        if (bean.code==0){
                            showPackingMoney(bean)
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


    //删除车
    fun deleteCar(carid:String,deleteCarMap:Map<String,String>){

        checkViewAttached()

        rootView?.showLoading()

        val disposable = carIdentifiModel
                .deleteCarIdentification(carid,deleteCarMap)
                .subscribe({success->
                    rootView?.run {
                        hideLoading()
                        // The car id travels apart from the form map; code 0 reports success
                        // through showSetSuccess, while other codes and stream errors both go to
                        // showFailure.
                        if (success.code==0){
                            showSetSuccess(success)
                        }else{
                            showFailure(success.msg,success.code)
                        }
                    }
                },{
                    rootView?.run {
                        hideLoading()
                        showFailure(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })

        addDisposable(disposable)

    }

}
