/*
 * A settings screen that sends taps from six views through one shared click listener. Depending on
 * the view, it closes the screen, opens the phone-change or login-password screen, shows a notice
 * for the pay-password row, or asks for confirmation before logging out or clearing the cache.
 * Logging out empties the stored token and restarts MainActivity in a new task. Cache clearing
 * reports the size before it clears, then checks the size again before saying it succeeded.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.DataCleanManager
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToast
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity() {
    // Backed by Preference under the key "userid" with an empty default; nothing in this class
    // reads or writes it.
    private var userid by Preference(this,"userid","")
    // Backed by Preference under the key "token"; its only write here is the logout, which sets it
    // to an empty string.
    var mtoken by Preference(this,"token","")

    // A single listener dispatches on view id; an id without a branch falls through the when and
    // does nothing.
    private val onClickListener : View.OnClickListener = View.OnClickListener { view ->
        when(view.id){

            R.id.img_setting_close ->{

                finish()

            }
            R.id.line_seting_chang_phone ->{
                var intent =Intent(this@SettingActivity,ChangePhoneActivity::class.java)
                startActivity(intent)
            }
            R.id.line_seting_chang_loger_passwork ->{

                var intent = Intent(this@SettingActivity,SettingPassworkTwoActivity::class.java)
                startActivity(intent)
            }
            // Nothing changes until the yes action of the confirmation dialog runs.
            R.id.btn_home_exit ->{


                val dialog = DialogTip(this@SettingActivity )
                dialog.run {
                    setMessage("确认退出登录？")
                    setYesAction("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            mtoken = ""
                            // CLEAR_TASK together with NEW_TASK finishes every activity in the
                            // current task, including this one, so Back cannot return to settings.
                            val intent = Intent(this@SettingActivity,MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    })
                    setCancelAction("取消", object : DialogTip.onNoOnclickListener {
                        override fun onNoClick() {
                            dialog.dismiss()
                        }
                    })
                    show()
                }
            }

            R.id.line_seting_chang_pay_passwork ->{

                val dialog = DialogShow2()
                // The message string is passed as the second argument of show, which a
                // DialogFragment treats as its tag.
                dialog.show(this.fragmentManager,"该功能暂未开放")

            }

            R.id.tv_clear_message -> {
                val dialog = DialogTip(this@SettingActivity)
                dialog.setMessage("清除缓存会导致下载的内容删除，是否确定？")
                dialog.setYesAction("确定", object : DialogTip.onYesOnclickListener {
                    override fun onYesClick() {

                        // The reported size is measured before clearing, so it shows how much is
                        // about to be removed.
                        showToast(this@SettingActivity,"缓存数据为" + DataCleanManager.getTotalCacheSize(this@SettingActivity))
                        DataCleanManager.clearCache(this@SettingActivity)
                        // Success is confirmed only by measuring again; any size text other than
                        // "0K" skips the success toast, but the dialog still closes.
                        if(DataCleanManager.getTotalCacheSize(this@SettingActivity)=="0K"){
                            showToast(this@SettingActivity,"数据清除成功")
                        }
                        dialog.dismiss()

                    }
                })
                dialog.setCancelAction("取消", object : DialogTip.onNoOnclickListener {
                    override fun onNoClick() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // These calls must come after setContentView because the synthetic properties look up
        // views in activity_setting.
        img_setting_close.setOnClickListener(onClickListener)
            line_seting_chang_phone.setOnClickListener(onClickListener)
            line_seting_chang_loger_passwork.setOnClickListener(onClickListener)

        btn_home_exit.setOnClickListener(onClickListener)
        line_seting_chang_pay_passwork.setOnClickListener(onClickListener)
        tv_clear_message.setOnClickListener(onClickListener)
    }

}
