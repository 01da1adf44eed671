/*
 * Loads a user's permission status by id and passes it to the view. Loading is shown first and is
 * hidden before either the result or an error reaches the view.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.mvp.model.HomeModel
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class UserPermissionStatuePersenter : BasePresenter<UserPermissionStatueView.View>() {

    private val mHomeModel: HomeModel by lazy { HomeModel() }

    fun loadUserPermissionStatue(userId: String) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mHomeModel.getUserPermissionStatue(userId).subscribe(Consumer<UserPermissionBean> {
            rootView?.apply {
                hideLoading()
                // There is no code check here, so every emitted bean goes to the view whatever its
                // code.
                showUserPermission(it)
            }
        }, Consumer { t ->
            rootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        }))
    }
}
