/*
 * Shows a contact page with fixed text in the message and address labels. A close button finishes
 * the screen, and tapping the web address label opens it in whatever app handles ACTION_VIEW.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R

import kotlinx.android.synthetic.main.activity_relation_ouer.*

class RelationOuerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relation_ouer)
        img_relation_our_close.setOnClickListener(clickListener)
        tv_company_loacation.setOnClickListener(clickListener)
        tv_company_url.setOnClickListener(clickListener)
        tv_message.text = "示例企业\n版权所有"
        tv_company_loacation.text = "示例市示例区示例路\n示例大厦1室"
    }

    private var clickListener = View.OnClickListener {
        when(it.id){
            R.id.img_relation_our_close -> finish()
            R.id.tv_company_url ->{
                val intent = Intent()
                intent.data = Uri.parse("http://"+tv_company_url.text.toString())
                intent.action = Intent.ACTION_VIEW
                startActivity(intent)
            }
        }
    }
}
