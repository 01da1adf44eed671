/*
 * Lets the user set a new password for the stored phone number after confirming it with an SMS
 * auth code. The code button fills a parameter map, including a signature from IdTokenMessage, and
 * passes it to the auth-code presenter. When that presenter reports success, a 60-second countdown
 * starts on the same button. The confirm button runs local checks, and only if they pass does it
 * send the stored token, the auth code and the new password to the password presenter, whose
 * success callback shows a toast and closes the screen. Both presenters are attached in onCreate
 * and detached in onDestroy, which also cancels the timer.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.AuthcodePersenter
import com.dorvelio.xqwk.mvp.presenter.SetUserPassworkPersenter
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.getUuid
import com.dorvelio.xqwk.util.showToast
import kotlinx.android.synthetic.main.activity_setting_passwork_two.*
import java.util.HashMap

class SettingPassworkTwoActivity : BaseActivity(), AuthcodeView.View, SetUserPhonePassworkView.viewPasswork {

    /**
     * Read from the "username" preference with an empty default, and used as the mobile parameter,
     * as the signature input and as the displayed number.
     */
    private var userphon: String by Preference(this@SettingPassworkTwoActivity, "username", "")

    private val setUserPassworkPersenter: SetUserPassworkPersenter by lazy {
        SetUserPassworkPersenter()
    }

    private val authcodePresenter:AuthcodePersenter by lazy {
        AuthcodePersenter()
    }

    /**
     * One map is reused across clicks; put overwrites the same five keys, so each request carries
     * a fresh noncestr and timestamp rather than piling up entries.
     */
    private val params = HashMap<String,String>()

    //初始化Token
    private var mtoken: String by Preference(this@SettingPassworkTwoActivity, "token", "")

    //按钮初始化的监听
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.img_setting_passowrk_two_back//返回键监听
                -> {
                    finish()
                }
                R.id.get_auth_btn_pw2//获取验证码
                -> {
                    params.put("noncestr", IdWorker.getInstance().nextId().toString())
                    // Converts milliseconds to whole seconds by integer division, so 1234567 ms
                    // becomes "1234".
                    params.put("timestamp", (System.currentTimeMillis() / 1000).toString())
                    params.put("mobile", userphon)
                    params.put("uuid",getUuid())
                    params.put("signature",IdTokenMessage.getSignature(userphon))
                    authcodePresenter.requestAuthCode(params)
                }
                R.id.setting_ok_edt_pw2//确认键
                -> {
                    // Only the first password field is sent; the second one is used just for the
                    // match check in validateInput.
                    if (validateInput()) {
                        //输入完整  提交新密码
                        setUserPassworkPersenter.setSecondPassword(mtoken, auth_edt_pw2.text.toString(), setting_pw_edt1_pw2.text.toString())
                    }
                }
            }
        }
    }


    override fun showError(msg: String?, errorCode: Int) {
       // A null message becomes an empty string before being handed to handleHttpError.
       handleHttpError(msg ?: "", errorCode)
    }

    override fun showLoading() {
        // Shown with the tag "load"; hideLoading dismisses the same loadingDialog.instance.
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        //密码设置成功（需要结束此Activi，返回更多）
       showToast(this, "设置成功")
        finish()
    }

    override fun showNetworkError(msg: String?, errorCode: Int) {
        var dialog2 = DialogShow2()
        dialog2.show(fragmentManager,msg)
    }

    /**
     * Assigned at the end of onCreate, so the cancel in onDestroy depends on onCreate having
     * reached that assignment.
     */
    private lateinit var countDownTimer: MyCountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_passwork_two)

        setUserPassworkPersenter.attachView(this)
        authcodePresenter.attachView(this)

        //返回
        img_setting_passowrk_two_back.setOnClickListener(onClickListener)
        //获取验证码
        get_auth_btn_pw2.setOnClickListener(onClickListener)
        //确认键
        setting_ok_edt_pw2.setOnClickListener(onClickListener)
        //显示手机号
        tv_setting_passwork_original.text = "手机号码："+userphon

//        限定输入
        setting_pw_edt1_pw2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        setting_pw_edt2_pw2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        // All three fields accept only ASCII digits and letters, so spaces and symbols cannot be
        // typed into the passwords or the code.
        auth_edt_pw2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")

        //初始化倒计时
        countDownTimer = MyCountDownTimer(60000, 1000, get_auth_btn_pw2, "main_get_auto_code")
    }



    /**
     * Runs only after the server answers, so the button can be pressed again while a request is
     * still pending.
     */
    override fun showAuthCode(result: LoginGetAuthCode) {
        //开始倒计时
        countDownTimer.start()
        //显示返回的信息
        showToast(this, result.msg.toString())

    }



    /**
     * 输入验证，检查是否已经输入完整
     */
    private fun validateInput(): Boolean {
        // The checks run in order: mismatch, then length, then emptiness. Two empty password
        // fields are equal but have length 0, so they get the "fewer than 6" tip. The dialog
        // branch is reached only when both passwords have 6 or more characters and the auth code
        // is empty; for example, "abc123" twice with no code shows the dialog, while "abc12" twice
        // shows the length tip.
        return if(setting_pw_edt1_pw2.text.toString() != setting_pw_edt2_pw2.text.toString()){
            tv_pw_set_tip_pw2.text = "两次输入的密码不一致"
            linly_setting_tp_pw2.visibility = View.VISIBLE
            false
        }else if(setting_pw_edt1_pw2.text.toString().length < 6 || setting_pw_edt2_pw2.text.toString().length < 6){
            tv_pw_set_tip_pw2.text = "密码少于6位数"
            linly_setting_tp_pw2.visibility = View.VISIBLE
            false
        }else {
            if (setting_pw_edt1_pw2.text.isNullOrEmpty() ||
                    setting_pw_edt2_pw2.text.isNullOrEmpty() ||
                    auth_edt_pw2.text.isNullOrEmpty()) {
                DialogShow2().show(fragmentManager, "请将信息填写完整")
                false
            } else {
                true
            }
        }
    }

    /**
     * Detaching both presenters here stops their callbacks from reaching this finished screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        setUserPassworkPersenter.detachView()
        authcodePresenter.detachView()
        countDownTimer.cancel()
    }




}
