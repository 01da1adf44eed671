/*
 * Loads a bill list and the detail of one bill. Both calls take only a caller-built map, so
 * whatever picks the list or the single bill must be in that map.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.bean.TradingRecordDetailBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class TradingRecordModel {
    fun getTradignRecord(tradingRecordMap:Map<String,String>): Observable<TradingRecordBean>{
        return RetrofitManager.service.getBillList(tradingRecordMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * No bill id parameter exists, so the detail request relies entirely on the map's keys.
     */
    fun getTradignRecordDetail(tradingRecordDetailMap:Map<String,String>): Observable<TradingRecordDetailBean>{
        return RetrofitManager.service.getBillDetail(tradingRecordDetailMap).compose(SchedulerUtils.ioToMain())
    }
}
