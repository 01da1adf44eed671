/*
 * Inflates fragment_live without attaching it to the container. The other overrides add nothing
 * beyond calling super, and releaseViews is empty.
 */
package com.dorvelio.xqwk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment

class LifeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun releaseViews(){

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
