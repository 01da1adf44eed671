/*
 * Lists, opens and deletes notifications. Each method pairs one id (a user, content or message id)
 * with a caller-built map of extra parameters. It then returns the service Observable after
 * SchedulerUtils.ioToMain(), with no state kept between calls.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.bean.NotifitcationContentBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class NotificationModel {
    fun getNotification(userId:String,notificationMap:Map<String,String>):Observable<NotificationBean>{
        return RetrofitManager.service.getNotifications(userId,notificationMap).compose(SchedulerUtils.ioToMain())
    }
    fun getNotificationMessage(contentId: String, notificationMessageMap: Map<String, String>):Observable<NotifitcationContentBean>{
        return RetrofitManager.service.getNotificationContent(contentId,notificationMessageMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * Deletion returns only a UserMessageSetSuccess result, not a new list, so fresh notification
     * data needs another getNotification call.
     */
    fun deleteNotification(messageId:String,deleteNotificationMap:Map<String,String>):Observable<UserMessageSetSuccess>{
        return RetrofitManager.service.deleteMessage(messageId,deleteNotificationMap).compose(SchedulerUtils.ioToMain())
    }
}
