/*
 * Runs the authorization requests for ImpowerView.View: loading a user's authorization data,
 * deleting an authorization and changing its end time. Each method checks the view, shows loading,
 * subscribes to one ImpowerModel call and registers the subscription with addDisposable. Both
 * callbacks hide loading first. A response with code 0 goes to the method's success call, any
 * other code sends msg and code to its error call, and thrown errors are turned into a message and
 * code by ExceptionHandle.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.ImpowerView
import com.dorvelio.xqwk.util.ExceptionHandle

class ImpowerPersenter : BasePresenter<ImpowerView.View>() {

    /**
     * Built by lazy on first access, so a presenter that never issues a request never creates the
     * model.
     */
    private val mImpowerModel : ImpowerModel by lazy { ImpowerModel() }


    fun loadImpowerMessage(userId:String){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = mImpowerModel.getImpowerMessage(userId)
            .subscribe({ impowerMessagetBean ->
                rootView?.apply {
                    hideLoading()
                    // Only code 0 counts as success; a response with code 1, for example, sends
                    // its msg and 1 to showError.
                    if (impowerMessagetBean.code == 0){
                        showImpowerMessage(impowerMessagetBean)
                    }else{
                        showError(impowerMessagetBean.msg!!,impowerMessagetBean.code)
                    }
                }
            },{ t ->
                rootView?.apply {
                    hideLoading()
                    // Kotlin evaluates arguments left to right, so the argument-less
                    // errorCode is read only after handleException(t).
                    showError(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Reports through showSetSuccess and showNetworkError instead of loadImpowerMessage's
     * showError, which keeps deletion outcomes apart from load outcomes in the view.
     */
    fun deleteImpower(id:String,deleteImpowerMap:Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val mDisposable = mImpowerModel.deleteImpowerIdentifi(id,deleteImpowerMap)
            .subscribe({ userMessageSetSuccess ->
                rootView?.apply {
                    hideLoading()
                    if(userMessageSetSuccess.code == 0){
                        showSetSuccess(userMessageSetSuccess)
                    }else{
                        showNetworkError(userMessageSetSuccess.msg!!,userMessageSetSuccess.code)
                    }
                }
            },{ t ->
                rootView?.apply {
                    hideLoading()
                    showNetworkError(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                }
            })
        addDisposable(mDisposable)
    }

    /**
     * The id and map are forwarded unchanged, and outcomes go to showSetResult or showFailure.
     */
    fun putImpowerEndTime(Id:String, putImpowerEndTimeMap: Map<String,String>){
        checkViewAttached()
        rootView?.showLoading()
        val disposable = mImpowerModel.putImpowerEndTime(Id,putImpowerEndTimeMap)
            .subscribe({ userMessageSetSuccess ->
                rootView?.apply {
                    hideLoading()
                    if (userMessageSetSuccess.code == 0){
                        showSetResult(userMessageSetSuccess)
                    }else{
                        showFailure(userMessageSetSuccess.msg!!,userMessageSetSuccess.code)
                    }
                }
            },{ t ->
                rootView?.apply {
                    hideLoading()
                    showFailure(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
