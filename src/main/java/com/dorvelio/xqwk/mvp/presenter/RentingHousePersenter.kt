/*
 * Submits and edits renting listings as multipart parts and loads a user's authorization record,
 * reporting each result to a RentingHouseView.View. The two renting calls share one lazily built
 * RentingModel, while the authorization call uses a separate ImpowerModel. Every method follows
 * the same order: check the view, show loading, subscribe, then hide loading and branch on a
 * response code of 0 for success.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.model.RentingModel
import com.dorvelio.xqwk.mvp.vieww.RentingHouseView
import com.dorvelio.xqwk.util.ExceptionHandle

import okhttp3.MultipartBody

class RentingHousePersenter : BasePresenter<RentingHouseView.View>() {

    private val rentingMessageModel by lazy { RentingModel() }
    private val mImpowerModel by lazy { ImpowerModel() }

    /**
     * The parts list goes to the model exactly as received, null entries included.
     */
    fun addRentingMessage2(addRentingBody: MutableList<MultipartBody.Part?>){
        checkViewAttached()
        rootView?.showLoading()

        // Every callback goes through rootView?.run, so a result that arrives with no view is
        // dropped. hideLoading runs first on both paths to clear the loading shown above.
        val disposable = rentingMessageModel.addRentingMessage(addRentingBody).subscribe({ successRentingMess ->
            rootView?.run {
                hideLoading()
                if (successRentingMess.code == 0) {
                    showSetSuccess(successRentingMess)
                } else {
                    showError(successRentingMess.msg, successRentingMess.code)
                }
            }

        },{error->
            rootView?.run {
                hideLoading()
                showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }

    /**
     * Despite its name, changeRentingMessageMap is a list of multipart parts sent together with
     * roomMessageId. Success goes to showSetResult rather than the showSetSuccess used when
     * adding, so the view has to provide both methods.
     */
    fun changeRentingMessage2(roomMessageId: String, changeRentingMessageMap: MutableList<MultipartBody.Part?>){
        checkViewAttached()
        rootView?.showLoading()

        val disposable = rentingMessageModel.changeRentingMessage(roomMessageId, changeRentingMessageMap).subscribe({ resultMess->
            rootView?.run {
                hideLoading()
                if (resultMess.code == 0) {
                    showSetResult(resultMess)
                } else {
                    showNetworkError(resultMess.msg, resultMess.code)
                }
            }

        },{ error->
            rootView?.run {
                hideLoading()
                showNetworkError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }

    fun loadImpowerMessage(userId: String) {
        checkViewAttached()
        rootView?.showLoading()
        // The explicit ImpowerIdentifiBean type on the lambda fixes the success item type, and
        // both a nonzero code and a stream error end in showFailure.
        val disposable = mImpowerModel.getImpowerRoomMessage(userId).subscribe ({impowerMessage: ImpowerIdentifiBean->
            rootView?.run {
                hideLoading()
                if (impowerMessage.code == 0) {
                    showImpowerIdentifi(impowerMessage)
                } else {
                    showFailure(impowerMessage.msg, impowerMessage.code)
                }
            }

        },{error->
            rootView?.run {
                hideLoading()
                showFailure(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }

        })
        addDisposable(disposable)
    }
}
