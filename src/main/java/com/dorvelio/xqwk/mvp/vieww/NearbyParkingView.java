/*
 * View contract with one callback for NearbyParkingBean and another for NearbyParkingSearchBean
 * results; general and network errors each pass a message and int code.
 */
package com.dorvelio.xqwk.mvp.vieww;

import com.dorvelio.xqwk.bean.NearbyParkingBean;
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean;

public interface NearbyParkingView{
    interface View extends IBaseView{
        void showError(String msg, int errorCode);
        void showNearbyParking(NearbyParkingBean nearbyParking);
        void showParkingSearch(NearbyParkingSearchBean parkingSearch);
        void showNetworkError(String msg, int errorCode);
    }
}
