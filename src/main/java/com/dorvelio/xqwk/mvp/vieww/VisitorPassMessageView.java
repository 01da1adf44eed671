/*
 * View callbacks that receive either fetched visitor-pass data or an error message with its
 * numeric code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.VisitorPassBean;

public interface VisitorPassMessageView {

    interface View extends IBaseView {
        void showVisitorPass(VisitorPassBean visitorPassBean);

        void showVisitorPassMessageError(String errorMessage, int errorCode);
    }
}
