/*
 * View contract receiving an IdentificationCityVillages result, or an error message with an int
 * code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.IdentificationCityVillages;

public interface IdentificationCommunityView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showCityVillages(IdentificationCityVillages identificationCityVillagesBean);
    }
}
