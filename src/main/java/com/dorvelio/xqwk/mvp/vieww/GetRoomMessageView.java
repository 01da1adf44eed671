/*
 * View contract receiving an ImpowerIdentifiBean, or an error message with its int code, plus the
 * loading toggles.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean;

public interface GetRoomMessageView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showImpowerIdentifi(ImpowerIdentifiBean impowerIdentifiBean);
    }
}
