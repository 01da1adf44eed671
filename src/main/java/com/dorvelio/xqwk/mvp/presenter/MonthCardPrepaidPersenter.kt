/*
 * Fetches month-card prepaid data for a user and hands it to the attached view. It shows loading,
 * subscribes to the model request, and sends the reply to showMonthCardPrepaid on code 0 or to
 * showError otherwise, then passes the subscription to addDisposable.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.MonthCardPrepaidModel
import com.dorvelio.xqwk.mvp.vieww.MonthCardPrepaidView
import com.dorvelio.xqwk.util.ExceptionHandle

class MonthCardPrepaidPersenter : BasePresenter<MonthCardPrepaidView.View>() {

    private val mMonthCardPrepaidModel by lazy { MonthCardPrepaidModel() }

    fun loadMonthCardPrepaid(userId:String){

        checkViewAttached()
        rootView?.showLoading()
        val disposable =  mMonthCardPrepaidModel.getMonthCardPrepaid(userId).subscribe({

            rootView?.apply {
                //直接操作 view 即可
                hideLoading()
                if(it.code == 0){
                    showMonthCardPrepaid(it)
                }else{
                    showError(it.msg,it.code)
                }

            }
        },{
            rootView?.apply {
                hideLoading()
                // Thrown failures reuse showError, so the view gets server codes and
                // ExceptionHandle codes through the same method.
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
            }
        })
        addDisposable(disposable)
    }



}
