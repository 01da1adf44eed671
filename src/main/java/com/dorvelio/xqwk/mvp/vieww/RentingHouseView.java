/*
 * View contract receiving an ImpowerIdentifiBean and UserMessageSetSuccess results through two
 * callbacks, showSetSuccess and showSetResult. Error, network-error and failure callbacks each
 * carry a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface RentingHouseView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showFailure(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showImpowerIdentifi(ImpowerIdentifiBean impowerIdentifiBean);
        void showSetResult(UserMessageSetSuccess setSuccess);
    }
}
