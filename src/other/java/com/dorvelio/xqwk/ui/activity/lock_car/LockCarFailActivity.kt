/*
 * Shows the activity_lock_car_fail layout only; this code attaches no listeners or data to its
 * views.
 */
package com.dorvelio.xqwk.ui.activity.lock_car

import android.os.Bundle

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class LockCarFailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_car_fail)

    }

}
