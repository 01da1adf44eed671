/*
 * Lists a user's notifications and deletes single messages through one shared NotificationModel,
 * which is created lazily on first use. Listing reports errors through showError, while deletion
 * uses showSetSuccess and showNetworkError, so the view can tell the two flows apart. Each call
 * shows loading, subscribes, hides loading in either callback and registers its disposable.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.NotificationModel
import com.dorvelio.xqwk.mvp.vieww.NotificationView
import com.dorvelio.xqwk.util.ExceptionHandle

class NotificationPersenter : BasePresenter<NotificationView.View>() {

    val notificationModel by lazy { NotificationModel() }

    fun loadNotifications(userId : String,notificationMap : Map<String, String>){

        checkViewAttached()
        rootView?.showLoading()

        val disposable =  notificationModel.getNotification(userId,notificationMap).subscribe({

            rootView?.apply {
                //直接操作 view 即可
                hideLoading()
                if(it.code == 0){
                    showNotification(it)
                }else{
                    showError(it.msg,it.code)
                }
            }
        },{
           rootView?.apply {
               hideLoading()
               showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
           }
        })

        addDisposable(disposable)
    }

    /**
     * Both callbacks hide loading before reporting, so the loading state is cleared whether the
     * deletion returns code 0, returns another code or throws.
     */
    fun deleteNotification2(messageId : String,deleteNotificationMap : Map<String, String>){

        checkViewAttached()
        rootView?.showLoading()

        val disposable =   notificationModel.deleteNotification(messageId,deleteNotificationMap).subscribe({

            rootView?.apply {
                //直接操作 view 即可
                hideLoading()
                if(it.code==0){
                    showSetSuccess(it)
                }else{
                    showNetworkError(it.msg,it.code)
                }

            }
        },{
            rootView?.apply {
                hideLoading()
                showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
            }
        })

        addDisposable(disposable)
    }

}
