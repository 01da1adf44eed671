package com.dorvelio.xqwk.base

import android.support.v4.app.Fragment
import android.view.View

import com.dorvelio.xq.base.BaseApplication

abstract class BaseFragment : Fragment() {
    private var viewCache: HashMap<Int, View?>? = null
    private var firstLoad = true

    /**
     * Throws if the fragment is no longer attached, because activity!! is called on a null host.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Hands this fragment to LeakCanary once it is gone
        val refWatcher = BaseApplication.getRefWatcher(activity!!)
        refWatcher?.watch(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
        clearViewCache()
    }

    /**
     * Called when the fragment's view is destroyed, before the view cache is cleared.
     */
    protected abstract fun releaseViews()


    // Looks a view up in the fragment's root view and caches it by id
    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]

        if (view == null) {
            // Before onCreateView or after onDestroyView there is no root view, so return null
            // without caching anything.
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)

            // A null result is stored too, but the null check above makes the next call search
            // again.
            viewCache!![id] = view
        }

        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
