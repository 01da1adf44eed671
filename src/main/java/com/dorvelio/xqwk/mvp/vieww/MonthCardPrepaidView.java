/*
 * View contract receiving a MonthCardPrepaidBean, or an error message with its int code, plus the
 * loading toggles.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.MonthCardPrepaidBean;

public interface MonthCardPrepaidView{
    interface View extends IBaseView{
        void showMonthCardPrepaid(MonthCardPrepaidBean monthCardPrepaid);
        void showError(String msg, int errorCode);
    }
}
