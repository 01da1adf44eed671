/*
 * View contract with three UserMessageSetSuccess callbacks: showSetResult, showSetOutcome and
 * showSetSuccess. Network errors, failures and warnings each have their own callback with a
 * message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface RepairView{
    interface View extends IBaseView{
        void showSetResult(UserMessageSetSuccess setSuccess);
        void showNetworkError(String msg, int errorCode);
        void showSetOutcome(UserMessageSetSuccess setSuccess);
        void showFailure(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showWarning(String msg, int errorCode);
    }
}
