/*
 * View callbacks that receive either loaded village data or an error message with its numeric
 * code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.VillageBean;

public interface VillageView {
    interface View extends IBaseView {

        void showVillage(VillageBean villageBean);

        void showVillageError(String errorMessage, int errorCode);

    }
}
