package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.UpdateModel
import com.dorvelio.xqwk.mvp.vieww.UpdateView

class UpdatePersenter : BasePresenter<UpdateView.View>() {

    /**
     * The model is built on first read of mUpdateModel, not when the presenter is constructed.
     */
    private val updateModelLazy: Lazy<UpdateModel> = lazy { UpdateModel() }

    private val mUpdateModel: UpdateModel
        get() = updateModelLazy.value
}
