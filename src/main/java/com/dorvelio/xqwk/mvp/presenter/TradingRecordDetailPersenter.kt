/*
 * Loads one trading record's details from a map of request fields through a lazily built
 * TradingRecordModel and hands the reply to the attached TradingRecordDetailView.View.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.TradingRecordModel
import com.dorvelio.xqwk.mvp.vieww.TradingRecordDetailView
import com.dorvelio.xqwk.util.ExceptionHandle

class TradingRecordDetailPersenter : BasePresenter<TradingRecordDetailView.View>() {

    private val mTradingRecordModel: TradingRecordModel by lazy { TradingRecordModel() }

    fun getTradingRecordDetail(tradingRecordDetailMap: MutableMap<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mTradingRecordModel.getTradignRecordDetail(tradingRecordDetailMap)
                .subscribe({ bean ->
                    rootView?.apply {
                        hideLoading()
                        // Code 0 passes the whole bean to showTradingDetail; any other code shows
                        // its msg and code through showError.
                        if (bean.code == 0) showTradingDetail(bean)
                        else showError(bean.msg, bean.code)
                    }
                }, { e ->
                    rootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }))
    }
}
