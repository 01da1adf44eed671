/*
 * View contract receiving either a UserMessageSetSuccess result or an error message with an int
 * code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface CarOwnerIdentifiView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
