/*
 * View contract with one callback for ZiFuBaoPayBean and one for WeiXinPayBean, plus network-error
 * and failure callbacks that give a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.WeiXinPayBean;
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean;

public interface PackingPaymentPayView{
    interface View extends IBaseView{
        void showNetworkError(String msg, int errorCode);
        void showFailure(String msg, int errorCode);
        void showZiFuBaoPay(ZiFuBaoPayBean ziFuBaoPay);
        void showWeiXinPay(WeiXinPayBean weiXinPay);
    }
}
