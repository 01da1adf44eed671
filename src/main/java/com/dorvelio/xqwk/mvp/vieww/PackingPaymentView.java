/*
 * View contract receiving a PackingPaymentBean, a PackingPaymentMoneyBean or a
 * UserMessageSetSuccess, each through its own callback. Errors, network errors and failures are
 * reported separately, each with a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.PackingPaymentBean;
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface PackingPaymentView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showFailure(String msg, int errorCode);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
        void showPackingPayment(PackingPaymentBean packingPayment);
        void showPackingMoney(PackingPaymentMoneyBean packingPaymentMoney);
    }
}
