/*
 * View contract receiving a NotificationCountBean, or an error message and int code, plus the
 * inherited loading toggles.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.NotificationCountBean;

public interface CommuntiyServiceView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNotificationCount(NotificationCountBean notificationCountBean);
    }
}
