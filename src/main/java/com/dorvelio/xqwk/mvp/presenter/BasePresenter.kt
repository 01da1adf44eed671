/*
 * Holds the view that a presenter reports to and the subscriptions it starts, so that both can be
 * dropped together when the view goes away.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.vieww.IBaseView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : IBaseView> {
    var rootView: T? = null
        private set
    private val compositeDisposable = CompositeDisposable()

    //绑定视图
    open fun attachView(mRootView: T) {
        this.rootView = mRootView
    }

    //取消所有的订阅
    open fun detachView() {
        this.rootView = null
        // clear disposes every added subscription but leaves the container usable, so a later
        // attachView and new requests still work.
        if (!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }

    //判断是否绑定了视图
    val isViewAttached: Boolean
        get() = rootView != null

    //主动判断是否绑定了视图
    fun checkViewAttached() {
        // Subclasses call this at the start of each request.
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    fun addDisposable(disposable: Disposable){
        compositeDisposable.add(disposable)
    }

    private class MvpViewNotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")
}
