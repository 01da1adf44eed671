/*
 * Shows a fixed layout and closes itself when the back image is tapped.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import kotlinx.android.synthetic.main.activity_identification_record_result.*

/**
 * 认证未通过的结果页（从认证记录中点开状态为"3"的记录，不带参数）
 */
class IdentificationRecordResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_record_result)
        // finish returns to the screen that opened it.
        img_identification_result_back.setOnClickListener { finish() }
    }
}
