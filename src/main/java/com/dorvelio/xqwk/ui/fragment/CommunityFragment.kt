package com.dorvelio.xqwk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment

/**
 * The "社群" tab of Home_Activity: inflates fragment_community and binds nothing, like LifeFragment.
 */
class CommunityFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community, container, false)
    }

    override fun releaseViews() {

    }
}
