/*
 * View contract receiving a NotificationBean or a UserMessageSetSuccess, with separate general and
 * network error callbacks, each carrying a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.NotificationBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface NotificationView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNotification(NotificationBean notificationBean);
        void showNetworkError(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
