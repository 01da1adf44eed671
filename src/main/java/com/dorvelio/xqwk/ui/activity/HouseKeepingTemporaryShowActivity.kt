/*
 * Shows the temporary cleaning screen that HouseKingActivity opens from its grid. The close icon
 * finishes the activity. The add button only shows a DialogShow2 on the activity's
 * fragmentManager, with no navigation or data.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.DialogShow2

import kotlinx.android.synthetic.main.activity_house_keeping_temporary_show.*

class HouseKeepingTemporaryShowActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_keeping_temporary_show)
        img_HK_temporary_clean_show_close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        btn_temporary_clean_add.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val dialogShow2 = DialogShow2()
                dialogShow2.show(fragmentManager,"该功能暂未开放")
            }
        })

    }
}
