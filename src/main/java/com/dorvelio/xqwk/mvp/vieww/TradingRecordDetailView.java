/*
 * View contract receiving a TradingRecordDetailBean, or an error message with its int code, plus
 * the loading toggles.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.TradingRecordDetailBean;

public interface TradingRecordDetailView{
    interface View extends IBaseView{
        void showTradingDetail(TradingRecordDetailBean tradingRecordDetail);
        void showError(String msg, int errorCode);
    }
}
