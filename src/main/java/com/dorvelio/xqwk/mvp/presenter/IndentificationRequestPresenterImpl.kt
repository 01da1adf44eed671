/*
 * Loads building and floor lists and submits multipart identification data through
 * IndentificationRequestModelImpl, passing each result to IndentificationRequestView.View. Each
 * method calls checkViewAttached before subscribing and registers the subscription with
 * addDisposable.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.IndentificationRequestModelImpl
import com.dorvelio.xqwk.mvp.vieww.IndentificationRequestView
import com.dorvelio.xqwk.util.ExceptionHandle

import okhttp3.MultipartBody

/**
 * Unlike the other presenters here, none of these requests shows a loading indicator. The loads
 * hand every emitted value straight to the view; only the submission checks the response code.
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
                // Building failures go to showError, while floor failures go to showNetworkError
                // and submission failures to showFailure.
                rootView?.showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
            })
        addDisposable(disposable)
    }

    /**
     * The three ids are passed to getFloors in the same order they arrive.
     */
    fun loadFloors(buidingId:String,unitId:String,villageId:String){
        checkViewAttached()
        val disposable = indentificationRequestModel.getFloors(buidingId,unitId,villageId)
            .subscribe({
                rootView?.showFloors(it)
            },{
                rootView?.showNetworkError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
            })
        addDisposable(disposable)
    }

    /**
     * The parts list is forwarded as given. A response with code 0 goes to showSetSuccess. Any
     * other code sends msg, converted with toString, and the code to showFailure, which is the
     * same call used for thrown errors.
     */
    fun putIdentificationMessage(message:List<MultipartBody.Part>){
        checkViewAttached()
        val disposable = indentificationRequestModel.putIdentificationMessage(message)
            .subscribe({
                if (it.code == 0) rootView?.showSetSuccess(it) else rootView?.showFailure(it.msg.toString(), it.code)
            },{
                rootView?.showFailure(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
            })
        addDisposable(disposable)
    }
}
