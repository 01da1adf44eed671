/*
 * View contract receiving a LivingPayBean, or an error message with its int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.LivingPayBean;

public interface LivingPayView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showLivingPay(LivingPayBean livingPayBean);
    }
}
