package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.ImpowerMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class ImpowerModel {
    fun getImpowerMessage(userId: String): Observable<ImpowerMessageBean> {
        return  RetrofitManager.service.getHomeMembers(userId)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Deletion is addressed by the identification's id, with the map passed through as the
     * remaining request data.
     */
    fun deleteImpowerIdentifi(id: String, deleteImpowerMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.deleteIdentification(id,deleteImpowerMap)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Like deletion, this one is keyed by the identification's Id rather than a user id.
     */
    fun putImpowerEndTime(Id: String, putImpowerEndTimeMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.updateIdentification(Id,putImpowerEndTimeMap)
            .compose(SchedulerUtils.ioToMain())
    }

    fun getImpowerRoomMessage(userId: String): Observable<ImpowerIdentifiBean> {
        return  RetrofitManager.service.getMyRooms(userId)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes only a map, so any identifier must be put inside it by the caller.
     */
    fun putImpowerCertified(putImpowerCertifiedMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.addCertification(putImpowerCertifiedMap)
            .compose(SchedulerUtils.ioToMain())
    }
}
