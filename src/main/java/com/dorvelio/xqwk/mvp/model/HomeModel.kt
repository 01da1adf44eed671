/*
 * Groups the home screen's four requests: banner lists, notification count and user permission.
 * The first two take query maps and the last two take a user id. Every call goes through the
 * shared RetrofitManager service and is composed with SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.bean.NotificationCountBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class HomeModel {
    /**
     * Fetches the bottom banners. It parses into the same HomeMessageBean type as
     * getBannerMessage, so results can be told apart only by which method produced them.
     */
    fun getHomeMessage(HomeMessageMap: Map<String, String>): Observable<HomeMessageBean> {
        return RetrofitManager.service.getBottomBanners(HomeMessageMap)
            .compose(SchedulerUtils.ioToMain())
    }

    fun getBannerMessage(BannerMessageMap: Map<String, String>): Observable<HomeMessageBean> {
        return RetrofitManager.service.getTopBanners(BannerMessageMap)
            .compose(SchedulerUtils.ioToMain())
    }

    fun getNotificationCount(userId: String): Observable<NotificationCountBean> {
        return RetrofitManager.service.getNotificationCount(userId)
            .compose(SchedulerUtils.ioToMain())
    }

    fun getUserPermissionStatue(userId: String): Observable<UserPermissionBean> {
        return RetrofitManager.service.getUserPermission(userId)
            .compose(SchedulerUtils.ioToMain())
    }
}
