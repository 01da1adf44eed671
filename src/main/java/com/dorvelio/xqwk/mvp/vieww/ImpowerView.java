/*
 * View contract with two UserMessageSetSuccess callbacks, showSetSuccess and showSetResult, and
 * one ImpowerMessageBean callback. Failures, errors and network errors each get their own callback
 * with a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.ImpowerMessageBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface ImpowerView{
    interface View extends IBaseView{
        void showFailure(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showError(String msg, int errorCode);
        void showSetResult(UserMessageSetSuccess setSuccess);
        void showNetworkError(String msg, int errorCode);
        void showImpowerMessage(ImpowerMessageBean impowerMessageBean);
    }
}
