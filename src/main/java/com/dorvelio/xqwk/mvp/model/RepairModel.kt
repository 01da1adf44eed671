/*
 * Covers repair orders: submitting, listing by user, updating, reminding, deleting and appraising.
 * Reads and small actions send an id plus a caller-built map, while submit and update send
 * multipart parts. Every method returns the service Observable after SchedulerUtils.ioToMain() and
 * keeps no state.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class RepairModel {
    fun deleteRepairMessage(orderid:String,deleteRepairMessageMap:Map<String,String>): Observable<UserMessageSetSuccess>{
      return RetrofitManager.service.deleteRepair(orderid,deleteRepairMessageMap).compose(SchedulerUtils.ioToMain())
    }
    fun getRepairMessage(userId:String,repairMessageMap:Map<String,String>): Observable<RepairMessageBean>{
       return RetrofitManager.service.getRepairs(userId,repairMessageMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * Remind, like delete and appraise, returns only a UserMessageSetSuccess, so the caller learns
     * whether it succeeded but gets no updated order.
     */
    fun remiderRepairMessage(messageId:String,remiderRepairMap:Map<String,String>): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.remindRepair(messageId,remiderRepairMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * These part lists are typed List<MultipartBody.Part>, unlike those in RentingModel, so null
     * parts cannot be passed.
     */
    fun addRepairMessage(addRepairMessageMap:List<MultipartBody.Part>): Observable<UserMessageSetSuccess>{
       return RetrofitManager.service.submitRepair(addRepairMessageMap).compose(SchedulerUtils.ioToMain())
    }
    fun changeRepairMessage(orderid:String,changeRepairMessageMap:List<MultipartBody.Part>): Observable<UserMessageSetSuccess>{
      return RetrofitManager.service.updateRepair(orderid,changeRepairMessageMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * The appraisal goes to reportRepair and is keyed by the message id.
     */
    fun appraiseRepairMessage(messageId:String,appraiseRepairMap:Map<String,String>): Observable<UserMessageSetSuccess>{
      return RetrofitManager.service.reportRepair(messageId,appraiseRepairMap).compose(SchedulerUtils.ioToMain())
    }
}
