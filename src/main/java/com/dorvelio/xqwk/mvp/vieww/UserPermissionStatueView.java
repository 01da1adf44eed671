/*
 * View contract receiving a UserPermissionBean, or an error message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserPermissionBean;

public interface UserPermissionStatueView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showUserPermission(UserPermissionBean userPermission);
    }
}
