/*
 * View contract receiving a RepairMessageBean and UserMessageSetSuccess results through both
 * showSetSuccess and showSetResult. Error, network-error and failure callbacks each carry a
 * message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.RepairMessageBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface RepairMessageView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showFailure(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showRepairMessage(RepairMessageBean repairMessage);
        void showSetResult(UserMessageSetSuccess setSuccess);
    }
}
