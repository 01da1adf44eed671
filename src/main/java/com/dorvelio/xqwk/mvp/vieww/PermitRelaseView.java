/*
 * View contract receiving a PermitRelaseSuccessBean, or a network error message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean;

public interface PermitRelaseView{
    interface View extends IBaseView{
        void showNetworkError(String msg, int errorCode);
        void showPermitRelase(PermitRelaseSuccessBean permitRelaseDefaultSuccess);
    }
}
