package com.dorvelio.xqwk.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view; throws when called before onCreateView or after the view is destroyed
 * (support library 28 Fragment has no requireView of its own).
 */
fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this has no view")
