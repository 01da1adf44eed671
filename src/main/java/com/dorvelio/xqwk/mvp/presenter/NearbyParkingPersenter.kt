/*
 * Loads nearby parking data and runs parking searches through one lazily built NearbyParkingModel,
 * with request parameters passed as a string map. Each call shows loading, subscribes, hides
 * loading first in either callback, and sends code 0 results to a display method. The two methods
 * differ in their error channel: loading uses showError and searching uses showNetworkError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.NearbyParkingModel
import com.dorvelio.xqwk.mvp.vieww.NearbyParkingView
import com.dorvelio.xqwk.util.ExceptionHandle

class NearbyParkingPersenter : BasePresenter<NearbyParkingView.View>() {

    val mNearbyParkingModel by lazy { NearbyParkingModel() }

    fun loadNearbyParking(nearbyParkingMap: Map<String, String>) {
        checkViewAttached()
        rootView?.showLoading()

         val disposable =  mNearbyParkingModel.getNearbyParking(nearbyParkingMap).subscribe({


                // rootView is read with ?. inside the callback, so a reply that arrives while
                // rootView is null is dropped without touching any view.
                rootView?.apply {
                    //直接操作 view 即可
                    hideLoading()
                    if(it.code==0){
                        showNearbyParking(it)
                    }else{
                        showError(it.msg,it.code)
                    }
                }
            },{

                rootView?.apply {
                    hideLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })

        addDisposable(disposable)
    }

    fun searchNearbyParking(nearbyParkingsearchMap: Map<String, String>){

            checkViewAttached()
            rootView?.showLoading()

            val disposable =  mNearbyParkingModel.getNearbyParkingSearch(nearbyParkingsearchMap).subscribe({


                rootView?.apply {
                    //直接操作 view 即可
                    hideLoading()
                    if(it.code==0){
                        showParkingSearch(it)
                    }else{
                        // Search failures, whether a non-zero code or a thrown error, go to
                        // showNetworkError rather than showError. This keeps a failed search apart
                        // from a failed initial load.
                        showNetworkError(it.msg,it.code)
                    }
                }
            },{

                rootView?.apply {
                    hideLoading()
                    showNetworkError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })

            addDisposable(disposable)
    }

}
