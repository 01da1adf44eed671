/*
 * Fetches a trading record for the attached view from a request map and routes the outcome to that
 * view. Each call shows loading and subscribes to the model's stream. Both the reply path and the
 * failure path hide loading before reporting a record, a server error or a stream failure.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.mvp.model.TradingRecordModel
import com.dorvelio.xqwk.mvp.vieww.TradingRecordView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class TradingRecordPersenter : BasePresenter<TradingRecordView.View>() {

    private val mTradingRecordModel: TradingRecordModel by lazy { TradingRecordModel() }

    fun loadTradingRecord(tradingRecordMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mTradingRecordModel.getTradignRecord(tradingRecordMap).subscribe(Consumer<TradingRecordBean> {
            rootView?.apply {
                hideLoading()
                // Code 0 counts as success, and any other code passes the server's msg and code to
                // showError.
                if (it.code == 0) showTradingRecord(it) else showError(it.msg, it.code)
            }
        }, Consumer { t ->
            rootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                // A null message is logged as the text "null".
                Logger.d(t.message.toString())
            }
        }))
    }
}
