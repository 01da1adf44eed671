package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.UpdateBean;

public interface UpdateView {
    /**
     * Only the home screen asks for the update check; other screens keep the empty default.
     */
    interface View extends IBaseView {
        default void getappUpdateMessageSuccess(UpdateBean result) {
        }
    }
}
