package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.IndentificationRequestModelImpl
import com.dorvelio.xqwk.mvp.vieww.IndentificationRequestView
import com.dorvelio.xqwk.util.ExceptionHandle

import okhttp3.MultipartBody

/**
 * Unlike the other presenters here, none of these requests shows a loading indicator or checks a
 * response code. Every emitted value goes straight to the view.
 */
class IndentificationRequestPresenterImpl : BasePresenter<IndentificationRequestView.View>(){

    private val indentificationRequestModel : IndentificationRequestModelImpl
            by lazy { IndentificationRequestModelImpl() }

    fun loadBuildings(village:String){
        checkViewAttached()
        val disposable = indentificationRequestModel.getBuildings(village)
            .subscribe ({
                rootView?.showBuilding(it!!)
            },{
                // Each request reports failure through its own view method: showError,
                // showNetworkError or showFailure.
                rootView?.showError(ExceptionHandle.getErrorMessage(it),ExceptionHandle.getErrorCode())
            })
        addDisposable(disposable)
    }

    fun loadFloors(buidingId:String,unitId:String,villageId:String){
        checkViewAttached()
        val disposable = indentificationRequestModel.getFloors(buidingId,unitId,villageId)
            .subscribe({
                rootView?.showFloors(it)
            },{
                rootView?.showNetworkError(ExceptionHandle.getErrorMessage(it),ExceptionHandle.getErrorCode())
            })
        addDisposable(disposable)
    }

    fun putIdentificationMessage(message:List<MultipartBody.Part>){
        checkViewAttached()
        val disposable = indentificationRequestModel.putIdentificationMessage(message)
            .subscribe({
                rootView?.showSetSuccess(it)
            },{
                rootView?.showFailure(ExceptionHandle.getErrorMessage(it),ExceptionHandle.getErrorCode())
            })
        addDisposable(disposable)
    }
}
