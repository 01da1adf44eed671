/*
 * Reads and saves a record identified by id through MyCompileModelImpl. Both methods follow one
 * path: check the view, show loading, subscribe to the model call, send code 0 to the success
 * callback and anything else or a thrown error to an error callback, then register the disposable.
 * Saving sends multipart parts and reports through showSetSuccess or showNetworkError. Loading
 * reports through showUserMessage or showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.MyCompileModelImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.util.ExceptionHandle

import okhttp3.MultipartBody

class MyCompilePresenterImpl : BasePresenter<MyCompileAView.View>(){

    /**
     * The model is built by lazy on first access, so a presenter whose methods are never called
     * creates no model.
     */
    private val myCompileModel by lazy { MyCompileModelImpl() }

    fun updateMyCompile(id:String,part: List<MultipartBody.Part>){

        checkViewAttached()
        rootView?.showLoading()

        // Only code 0 goes to showSetSuccess; any other code goes to showNetworkError.
        val disposable =  myCompileModel.setMyCompile(id,part).subscribe({
            rootView?.apply {
                hideLoading()
                if (it.code == 0) showSetSuccess(it) else showNetworkError(it.msg.toString(), it.code)
            }
        },{
            rootView?.apply {
                hideLoading()
                // Arguments evaluate left to right, so errorCode is read after handleException(it)
                // has processed this throwable.
                showNetworkError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
            }
        })
        addDisposable(disposable)
    }

    fun loadMyCompile(id: String){

         checkViewAttached()
         rootView?.showLoading()

         val disposable =  myCompileModel.getMyCompile(id).subscribe({
                rootView?.apply {
                    // Unlike updateMyCompile, this method calls hideLoading after the result is
                    // shown. showUserMessage and showError therefore run while the loading state
                    // is still visible.
                    if(it.code==0){
                    //直接操作 view 即可
                        showUserMessage(it)
                    }else{
                        showError(it.msg, it.code)
                    }
                    hideLoading()
                }
            },{
                rootView?.apply {
                    hideLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
