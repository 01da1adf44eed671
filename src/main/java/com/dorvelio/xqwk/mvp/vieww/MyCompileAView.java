/*
 * View contract receiving a UserMessage or a UserMessageSetSuccess, with separate network and
 * general error callbacks, each giving a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessage;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface MyCompileAView{
    interface View extends IBaseView{
        void showNetworkError(String msg, int errorCode);
        void showError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showUserMessage(UserMessage userMessage);
    }
}
