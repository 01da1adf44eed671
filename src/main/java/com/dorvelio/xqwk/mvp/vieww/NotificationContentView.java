/*
 * View contract receiving a NotifitcationContentBean, or an error message with its int code, plus
 * the loading toggles.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.NotifitcationContentBean;

public interface NotificationContentView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNotificationContent(NotifitcationContentBean notificationContent);
    }
}
