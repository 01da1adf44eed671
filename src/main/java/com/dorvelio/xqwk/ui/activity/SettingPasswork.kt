/*
 * A screen for setting a password with two fields that accept only letters and digits. Both
 * entries are checked locally, then the second one is sent with the stored token to
 * LoginPresenterImpl.setFirstPassword. The activity serves as the presenter's view: attachView in
 * onCreate and detachView in onDestroy mark the span during which callbacks arrive. Loading
 * callbacks show or dismiss a shared loading dialog, failures go to handleHttpError, and
 * showLoginResult stores a new token and userid before restarting into Home_Activity.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_setting_passwork.*

class SettingPasswork :BaseActivity(), LoginView.View {
    // Because it is lazy, the presenter is created on first use, which is the attachView call in
    // onCreate.
    private val loginPresenter: LoginPresenterImpl by lazy { LoginPresenterImpl() }
    // Read when the password is submitted and overwritten from the response in showLoginResult.
    private var token by Preference(this,"token","")
    private var userid by Preference(this,"userid","")

    override fun showAuthCode(result: LoginGetAuthCode) {
        TODO("not implemented")
    }

    override fun showLoginSuccess(result: LoginResponse) {
        TODO("not implemented")
    }

    override fun showError(errorInfo: String, moduleType: Int) {
        TODO("not implemented")
    }

    override fun showFailure(info: String, flag: Int) {
        // The info text and flag are passed to handleHttpError unchanged.
        handleHttpError(info,flag)
    }

    override fun showNetworkError(errorInfo: String, moduleType: Int) {
        TODO("not implemented")
    }

    override fun showLoginResult(result: LoginResponse) {

        // The !! on data throws if the response has no data, before any value is stored or
        // navigation starts.
        token = result.data!!.token.toString()
        userid = result.data!!.userid
        // These flags make Home_Activity the root of a fresh task, so this screen and earlier ones
        // are gone from the back stack.
        val intent = Intent(this,Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("loginType","isLogin")
        startActivity(intent)
    }

    override fun showLoading() {
        // Show and hide both go through the same loadingDialog.instance, so hideLoading dismisses
        // whatever showLoading displayed.
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    private val onClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {

            R.id.img_setting_passowrk_back -> {

                finish()
            }

            R.id.setting_ok_edt -> {

                if(validatePasswords()){
                    // After validation both fields are equal, so sending the second field's text
                    // sends the agreed password.
                    loginPresenter.setFirstPassword(token,setting_pw_edt2.text.toString())

                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_passwork)

        setting_ok_edt.setOnClickListener(onClickListener)

        img_setting_passowrk_back.setOnClickListener(onClickListener)

        // Only letters and digits can be typed into the password fields
        setting_pw_edt1.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        setting_pw_edt2.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")

        // The presenter is attached last, after the views and listeners are set up.
        loginPresenter.attachView(this)

    }

    // Checks run in order and stop at the first failure: a mismatch first, then a length under 6.
    // For example, "abc123"/"abc124" shows the mismatch tip, "abc12"/"abc12" shows the length tip,
    // and "abc123"/"abc123" returns true.
    private fun validatePasswords(): Boolean {
        val password1 = setting_pw_edt1.text.toString()
        val password2 = setting_pw_edt2.text.toString()
        if(password1 != password2){
            tv_pw_set_tip.text="两次输入的密码不一致"
            // The tip text and its row's visibility are set together, so the row always shows the
            // reason for the latest rejection.
            linly_setting_tp.visibility = View.VISIBLE

            return false
        }else{
            if(password1.length<6||password2.length<6){
                tv_pw_set_tip.text="密码少于6位数"
                linly_setting_tp.visibility = View.VISIBLE

                return false
            }
            if(password1.isEmpty()|| password2.isEmpty()){

                val dialog = DialogShow2()
                dialog.show(this.fragmentManager,"请将信息填写完整")

                return false
            }else{
                return true
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here ends the view's registration with the presenter when the activity is
        // destroyed.
        loginPresenter.detachView()
    }

}
