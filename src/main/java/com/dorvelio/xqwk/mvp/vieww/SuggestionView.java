/*
 * View contract receiving a UserMessageSetSuccess, or an error message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface SuggestionView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
