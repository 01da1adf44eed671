/*
 * View contract that receives a CarIdentificationBean or a UserMessageSetSuccess, and reports
 * problems through separate general and network error callbacks, each with a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.CarIdentificationBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface CarIdentifiView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showCarIdentification(CarIdentificationBean identification);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
