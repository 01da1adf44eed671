/*
 * Manages rental listings. Messages are read with a query map, house info is added and updated as
 * multipart parts, and listings can be deleted or have their status changed. The update, delete
 * and status calls take the record id separately from their payload, while the add call takes only
 * parts.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class RentingModel {
    fun getRentingMessage(rentingMessageMap:Map<String,String>): Observable<RentingMessageBean>{
        return RetrofitManager.service.getRentingMessages(rentingMessageMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * The part list may hold nulls, and it is passed on unchanged.
     */
    fun addRentingMessage(addRentingBody:List<MultipartBody.Part?>): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.addHouseInfo(addRentingBody).compose(SchedulerUtils.ioToMain())
    }
    fun changeRentingMessage(roomMessageId:String, changeRentingMessageMap: List<MultipartBody.Part?>): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.updateHouseInfo(roomMessageId,changeRentingMessageMap).compose(SchedulerUtils.ioToMain())
    }
    fun deleteRentingMessage(messageId:String,deleteRentingMap:Map<String,String>): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.deleteHouseInfo(messageId,deleteRentingMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * A status change sends only the id and the map's fields, not the full multipart listing that
     * changeRentingMessage sends.
     */
    fun changeHouseStatusMessage(houseMessageId:String,changeHouseStatusMap:Map<String,String>): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.updateHouseStatus(houseMessageId,changeHouseStatusMap).compose(SchedulerUtils.ioToMain())
    }
}
