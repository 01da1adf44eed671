/*
 * View contract for login: implementers get a LoginResponse through two callbacks and a
 * LoginGetAuthCode through another. Three separate error callbacks each carry a message and an int
 * code.
 */
package com.dorvelio.xqwk.mvp.view;

import com.dorvelio.xqwk.bean.LoginGetAuthCode;
import com.dorvelio.xqwk.bean.LoginResponse;
import com.dorvelio.xqwk.mvp.vieww.IBaseView;

public interface LoginView{
    interface View extends IBaseView{
        void showLoginResult(LoginResponse user);
        void showNetworkError(String msg, int errorCode);
        void showFailure(String msg, int errorCode);
        void showLoginSuccess(LoginResponse loginSuccess);
        void showError(String msg, int errorCode);
        void showAuthCode(LoginGetAuthCode authCode);
    }
}
