/*
 * Lets the user replace the account phone number. Both presenters are attached in onCreate and
 * detached in onDestroy. The get-code button sends a signed request for an SMS code; the server's
 * success reply starts a 60-second countdown on that button. The finish button sends the stored
 * user id and token along with the code and new number. On success the app returns to MainActivity
 * in a fresh task.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.AuthcodePersenter
import com.dorvelio.xqwk.mvp.presenter.SetUserPhonePersenter
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.BtnToEditListenerUtils
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToast
import com.dorvelio.xqwk.util.uuid
import kotlinx.android.synthetic.main.activity_change_phone.*
import java.util.HashMap

/**
 * * 修改用户手机的View层
 **/
class ChangePhoneActivity : BaseActivity(), AuthcodeView.View, SetUserPhonePassworkView.viewPhone {

    /**
     * The three properties are backed by Preference under the keys "username", "token" and
     * "userid", each defaulting to an empty string. userphon fills the original-number label, and
     * userid and mtoken are sent to changePhone.
     */
    private var userphon by Preference(this@ChangePhoneActivity, "username", "")
    private var mtoken by Preference(this@ChangePhoneActivity, "token", "")
    private var userid by Preference(this@ChangePhoneActivity, "userid", "")
    /**
     * It is assigned only in onCreate, so showAuthCode and onDestroy rely on onCreate having run
     * first.
     */
    private lateinit var countDownTimer: MyCountDownTimer
    /**
     * One map is reused for every code request, and each click overwrites the same five keys.
     */
    private val params: HashMap<String, String> = HashMap()
    private val setUserPonePersenter: SetUserPhonePersenter by lazy { SetUserPhonePersenter() }
    private val authcodePresenter: AuthcodePersenter by lazy { AuthcodePersenter() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        setUserPonePersenter.attachView(this)
        authcodePresenter.attachView(this)
        img_change_phone_back.setOnClickListener(clickListener)
        get_auth_btn_changephone.setOnClickListener(clickListener)
        btn_changephone_finish.setOnClickListener(clickListener)
        tv_change_phone_original.text = "原手机号码：$userphon"
        // The countdown runs 60 * 1000 = 60000 ms with a tick every 1000 ms, so 60 ticks, and it
        // is bound to the get-code button.
        countDownTimer = MyCountDownTimer(60 * 1000L, 1000L, get_auth_btn_changephone, "main_get_auto_code")
        // Ties the finish button to both input fields through the util's builder chain, and
        // start() completes that setup.
        BtnToEditListenerUtils(this).copy()
                .setButton(btn_changephone_finish)
                .addEditText(edit_changephone_number)
                .addEditText(auth_edt_changephone).start()
    }

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
        //获取验证码
            R.id.get_auth_btn_changephone -> if (isPhoneFormatValid()) {
                params["noncestr"] = IdWorker.getInstance().nextId().toString()
                // Whole seconds: for example 12345678 ms divided by 1000 gives "12345".
                params["timestamp"] = (System.currentTimeMillis() / 1000).toString()
                params["mobile"] = edit_changephone_number.text.toString()
                params["uuid"] = uuid()
                // The signature is computed from the typed phone number alone.
                params["signature"] = IdTokenMessage.getSignature(edit_changephone_number.text.toString())
                //发送请求（获取验证码）
                authcodePresenter.requestAuthCode(params)
            }

        //返回
            R.id.img_change_phone_back -> finish()
        //提交新手机号码
            R.id.btn_changephone_finish -> {
                // Submitting only needs both fields to be non-empty; the phone length check is not
                // repeated here.
                if (edit_changephone_number.text == null || edit_changephone_number.text!!.isEmpty() || auth_edt_changephone
                                .text == null || auth_edt_changephone.text!!.isEmpty()) {
                    DialogShow2().show(fragmentManager, "请将信息填写完整")
                } else {
                    setUserPonePersenter.changePhone(userid, mtoken, auth_edt_changephone.text.toString(),
                            edit_changephone_number.text.toString())
                }
            }
        }
    }

    /**网络请求错误 */
    override fun showNetworkError(message: String, code: Int) {
        handleHttpError(message, code)
    }

    /**手机号修改成功 */
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        showToast(this@ChangePhoneActivity, "修改成功")
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a new task, so this
        // screen and everything beneath it leave the back stack.
        startActivity(Intent(this@ChangePhoneActivity, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**验证码成功 */
    override fun showAuthCode(result: LoginGetAuthCode) {
        // The countdown starts on the server's success reply, not on the click itself.
        countDownTimer.start()
        showToast(this@ChangePhoneActivity, "发送验证码成功")
    }

    /**显示错误信息 */
    override fun showError(message: String, code: Int) {
        DialogShow2().show(fragmentManager, message)
    }


    override fun showLoading() {
        // The same shared instance is shown here and dismissed in hideLoading.
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    private fun isPhoneFormatValid(): Boolean {
        // Only a minimum length of 11 characters is checked, so "12345" (5 characters) is rejected
        // while longer input or non-digit input passes.
        if (edit_changephone_number.text.toString().length < 11) {
            DialogShow2().show(fragmentManager, "号码格式错误！")
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching both presenters and cancelling the timer reverses the attach and countdown set
        // up earlier.
        setUserPonePersenter.detachView()
        authcodePresenter.detachView()
        countDownTimer.cancel()
    }
}
