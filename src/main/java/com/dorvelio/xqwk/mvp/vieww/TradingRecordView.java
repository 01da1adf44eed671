/*
 * View contract receiving a TradingRecordBean, or an error message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.TradingRecordBean;

public interface TradingRecordView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showTradingRecord(TradingRecordBean tradingRecord);
    }
}
