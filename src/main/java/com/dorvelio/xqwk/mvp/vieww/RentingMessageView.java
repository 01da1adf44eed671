/*
 * View contract receiving a RentingMessageBean, or a failure message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.RentingMessageBean;

public interface RentingMessageView{
    interface View extends IBaseView{
        void showFailure(String msg, int errorCode);
        void showRentingMessage(RentingMessageBean rentingMessageBean);
    }
}
