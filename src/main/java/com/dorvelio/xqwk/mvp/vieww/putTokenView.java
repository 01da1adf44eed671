/*
 * View callbacks that receive either a token-set success result or an error message with its
 * numeric code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UserMessageSetSuccess;

public interface putTokenView {
    interface View extends IBaseView {
        void showTokenSetSuccess(UserMessageSetSuccess userMessageSetSuccess);

        void showTokenSetError(String errorMessage, int errorCode);
    }
}
