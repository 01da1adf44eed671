/*
 * Loads the body of one notification, selected by contentId plus extra string parameters, and
 * shows it or an error on the attached view. Each call subscribes once and hands its disposable to
 * addDisposable. The model is created lazily on the first load.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.NotificationModel
import com.dorvelio.xqwk.mvp.vieww.NotificationContentView
import com.dorvelio.xqwk.util.ExceptionHandle

class NotificationContentPersenter : BasePresenter<NotificationContentView.View>() {

    val notificationModel by lazy { NotificationModel() }

    fun loadNotificationContent(contentId : String,notificationMessageMap : Map<String, String>){

        checkViewAttached()
        rootView?.showLoading()

        val disposable =  notificationModel.getNotificationMessage(contentId,notificationMessageMap).subscribe({

            rootView?.apply {
                //直接操作 view 即可
                hideLoading()
                // A non-zero code goes to showError with the server's msg and never reaches
                // showNotificationContent.
                if(it.code == 0){
                    showNotificationContent(it)
                }else{
                    showError(it.msg,it.code)
                }
            }
        },{
           rootView?.apply {
               hideLoading()
               // handleException(it) runs before errorCode is read, as Kotlin evaluates arguments
               // left to right.
               showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
           }
        })

        addDisposable(disposable)
    }

}
