package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.tencent.bugly.beta.Beta
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.mvp.presenter.UpdatePersenter
import com.dorvelio.xqwk.mvp.vieww.UpdateView
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.getVersionName

import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity: BaseActivity(), UpdateView.View {
    private var paramMap      = HashMap<String, String>()
    // Because of lazy, the presenter is created on first access, which is the attachView call in
    // onCreate.
    private val updatePersenter: UpdatePersenter by lazy { UpdatePersenter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        updatePersenter.attachView(this@AboutActivity)
        // Beta.getUpgradeInfo returns non-null when Bugly holds an upgrade, and that is when the
        // marker image is shown.
        if(Beta.getUpgradeInfo() != null){
            img_have_update.visibility = View.VISIBLE
        }
        img_my_about_close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        tv_about_versions.setText(resources.getText(R.string.app_name).toString() + " v" + BaseApplication.context.getVersionName())
        // Each setColor call follows one of the two agreement titles, and both titles use
        // color_blue_deep_deep.
        tv_about_copyright.setText(SpannableStringUtils.append("《").append("示例社区软件许可及服务协议").setColor(ContextCompat.getColor(this@AboutActivity, R.color.color_blue_deep_deep)).append("》和《").append("示例信息保护指引").setColor(ContextCompat.getColor(this@AboutActivity, R.color.color_blue_deep_deep)).append("》\n示例集团 版权所有").build())
        tv_relation_our.setOnClickListener {
                startActivity(Intent(this@AboutActivity, RelationOuerActivity::class.java))
        }
        line_update.setOnClickListener {
                // Asks Bugly to check for an upgrade on demand.
                Beta.checkUpgrade()
        }
    }

    override fun showLoading() {
        // One shared loadingDialog instance is shown under the tag "load", and hideLoading
        // dismisses that same instance.
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
       loadingDialog.instance.dismiss()
    }
}
