/*
 * View contract receiving an IdentificationRecordResulBean or a UserMessageSetSuccess, and
 * reporting problems through either showError or showNetworkError, each with a message and int
 * code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.IdentificationRecordResulBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface IdentificationRecordView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showRecordResult(IdentificationRecordResulBean result);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
