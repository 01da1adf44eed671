/*
 * Two nested contracts, viewPasswork and viewPhone, with identical signatures, so one class
 * implementing both satisfies them with a single pair of methods.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface SetUserPhonePassworkView{
    interface viewPasswork extends IBaseView{
        void showNetworkError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }

    interface viewPhone extends IBaseView{
        void showNetworkError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
