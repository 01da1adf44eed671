/*
 * View contract with two callbacks that both take a HomeMessageBean, plus separate network-error
 * and failure callbacks carrying a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.HomeMessageBean;

public interface HomeMessageView{
    interface View extends IBaseView{
        void showHomeMessageResult(HomeMessageBean infrom);
        void showNetworkError(String msg, int errorCode);
        void showHomeMessage(HomeMessageBean infrom);
        void showFailure(String msg, int errorCode);
    }
}
