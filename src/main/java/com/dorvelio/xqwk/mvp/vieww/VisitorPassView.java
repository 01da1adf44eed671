/*
 * View callbacks that receive either the result of adding a visitor pass or an error message and
 * code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.AddVisitorPassBean;

public interface VisitorPassView {
    interface View extends IBaseView {
        void showAddedVisitorPass(AddVisitorPassBean addVisitorPassBean);

        void showAddVisitorPassError(String errorMessage, int errorCode);
    }

}
