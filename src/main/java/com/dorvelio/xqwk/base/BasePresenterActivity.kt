/*
 * Activity base that ties a presenter to the activity lifecycle and memoizes view lookups by id.
 * The presenter is attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.base

import android.os.Bundle
import android.view.View

import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.mvp.presenter.BasePresenter
import com.dorvelio.xqwk.mvp.vieww.IBaseView

abstract class BasePresenterActivity<T:BasePresenter<IBaseView>> : BaseActivity(), IBaseView {
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Subclasses must assign this before calling super.onCreate, or attachView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate, so each created activity is detached exactly once.
        mPresenter.detachView()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A cached null counts as a miss, so an id with no view is searched again on every call.
        var view: View? = viewCache!![id]

        if (view == null) {
            view = findViewById(id)

            viewCache!![id] = view
        }

        return view
    }
}
