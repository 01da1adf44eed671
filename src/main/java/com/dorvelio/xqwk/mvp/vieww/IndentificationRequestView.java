/*
 * View contract that receives building data as IdentificathionBuding, floor data as
 * IdentificationGetFoors, and a UserMessageSetSuccess. Error, network-error and failure callbacks
 * are kept apart, and each carries a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.IdentificathionBuding;
import com.dorvelio.xqwk.bean.IdentificationGetFoors;
import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface IndentificationRequestView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNetworkError(String msg, int errorCode);
        void showFailure(String msg, int errorCode);
        void showBuilding(IdentificathionBuding identificathionBuding);
        void showFloors(IdentificationGetFoors identificationGetFoors);
        void showSetSuccess(UserMessageSetSuccess setSuccess);
    }
}
