/*
 * View contract with two UserMessageSetSuccess callbacks, showSetSuccess and showSetResult, and
 * separate general and network error callbacks.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface RentingHouseMessageView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showSetResult(UserMessageSetSuccess setSuccess);
    }
}
