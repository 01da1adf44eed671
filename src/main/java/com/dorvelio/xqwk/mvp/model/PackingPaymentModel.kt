/*
 * Groups the parking payment calls: looking up the fee for a car number, paying for parking, and
 * creating WeiXin and Alipay orders from caller-built maps. The methods are stateless and
 * independent, so any order between them, such as reading the fee before creating an order, is
 * left to the caller.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.PackingPaymentBean
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class PackingPaymentModel {
    fun getPackingPaymentMessage(packingPaymentMap:Map<String,String>): Observable<PackingPaymentBean>{
        return RetrofitManager.service.payForParking(packingPaymentMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * Only carNo is sent, and it is not validated or formatted here.
     */
    fun getPackingPaymentMoney(carNo:String): Observable<PackingPaymentMoneyBean>{
        return RetrofitManager.service.getParkingFee(carNo).compose(SchedulerUtils.ioToMain())
    }
    fun getWeiXinPayMessage(weiXinPayMap:Map<String,String>): Observable<WeiXinPayBean>{
        return RetrofitManager.service.createWeiXinOrder(weiXinPayMap).compose(SchedulerUtils.ioToMain())
    }
    fun getZiFuBaoPayMessage(ziFuBaoPayMap:Map<String,String>): Observable<ZiFuBaoPayBean>{
        return RetrofitManager.service.createAlipayOrder(ziFuBaoPayMap).compose(SchedulerUtils.ioToMain())
    }
}
