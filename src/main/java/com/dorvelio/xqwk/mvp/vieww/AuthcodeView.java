/*
 * View contract delivering a LoginGetAuthCode result, or an error message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.LoginGetAuthCode;

public interface AuthcodeView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showAuthCode(LoginGetAuthCode authCode);
    }
}
