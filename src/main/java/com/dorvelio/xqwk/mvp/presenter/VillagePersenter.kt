/*
 * Loads village information for a user id and reports it through the view's village-specific
 * success and error methods. Loading wraps the request and is hidden on both paths.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.mvp.model.VisitorPassModel
import com.dorvelio.xqwk.mvp.vieww.VillageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class VillagePersenter : BasePresenter<VillageView.View>() {

    private val mVisitorPassModel: VisitorPassModel by lazy { VisitorPassModel() }

    fun loadVillageMessage(userId: String) {
        checkViewAttached()
        rootView?.showLoading()
        addDisposable(mVisitorPassModel.getvillageMessage(userId).subscribe(Consumer<VillageBean> {
            rootView?.apply {
                hideLoading()
                // Code 0 shows the village; for example, code 1 sends the server's msg and 1 to
                // showVillageError.
                if (it.code == 0) showVillage(it) else showVillageError(it.msg, it.code)
            }
        }, Consumer { t ->
            rootView?.apply {
                hideLoading()
                showVillageError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        }))
    }
}
