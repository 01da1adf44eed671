/*
 * View contract receiving an ImpowerIdentifiBean or a UserMessageSetSuccess, with separate general
 * and network error callbacks that each pass a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface ImpowerAddView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showImpowerIdentifi(ImpowerIdentifiBean impowerIdentifiBean);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
