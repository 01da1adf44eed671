/*
 * Shows the activity_lock_car layout and lets its back image close the screen.
 */
package com.dorvelio.xqwk.ui.activity.lock_car

import android.os.Bundle
import android.widget.ImageView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class LockCarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_car)

        val backImg: ImageView = findViewById(R.id.img_lock_car_back)

        // finish() ends this activity, returning to the screen beneath it.
        backImg.setOnClickListener {
            finish()
        }

    }

}
