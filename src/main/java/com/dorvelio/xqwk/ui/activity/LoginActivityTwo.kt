/*
 * Password login screen: checks the typed username and password, then asks the presenter to log
 * in. The presenter is attached in onCreate and detached in onDestroy, and it reports back through
 * the LoginView.View callbacks. On success, the user id, token and typed username are written to
 * the Preference-backed properties, and Home_Activity opens as a new task. A single click listener
 * routes the eye button, the back link and the login button by view id.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference

import kotlinx.android.synthetic.main.activity_main_login_two.*

class LoginActivityTwo : BaseActivity(), LoginView.View {

    internal lateinit var statusView: MultipleStatusView

    // Created on first access, which is the attachView call in onCreate.
    private val loginPresenter: LoginPresenterImpl by lazy { LoginPresenterImpl() }

    // Preference delegate under key "token" with "" as default; userid and username below work the
    // same way under their own keys.
    private var mtoken by Preference(this,"token","")

    private var userid by Preference(this,"userid","")

    private var username by Preference(this,"username","")


    override fun showAuthCode(result: LoginGetAuthCode) {
        TODO("not implemented")
    }

    override fun showNetworkError(message: String?, errorCode: Int) {
        TODO("not implemented")
    }

    // The !! on result.data throws if the response carries no data.
    override fun showLoginSuccess(result: LoginResponse) {
        //用户id,token,用户名称
        userid = result.data!!.userid

        mtoken = result.data!!.token.toString()

        // The stored username comes from the edit text, not from the response.
        username = username_edt.text.toString()

        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from Home_Activity
        // does not return here.
        val intent = Intent(this, Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("loginType", "isLogin")
        startActivity(intent)
    }

    override fun showError(message: String?, errorCode: Int) {
        // A null message shows nothing.
        message?.let { DialogShow2().show(fragmentManager, it) }
    }

    override fun showLoginResult(result: LoginResponse) {
        TODO("not implemented")

    }

    override fun showFailure(message: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun showLoading() {
        // Shown and dismissed through the same shared instance, so hideLoading closes the dialog
        // opened here.
        loadingDialog.instance.show(fragmentManager, "load")

    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_login_two)

        // onClickListener is a property initialized during construction, before onCreate runs, so
        // it is non-null here even though it is declared further down.
        login_image_eye_btn.setOnClickListener(onClickListener)

        auth_login_tv.setOnClickListener(onClickListener)

        login_btn2.setOnClickListener(onClickListener)

        //密码只允许输入数字和英文字母
        passwork_edt.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"))
        passwork_edt.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")

        // Attached before the login button can be clicked, so login() always has a view to report
        // to.
        loginPresenter.attachView(this)

        statusView = findViewById(R.id.multiple_status_view)

    }

    //登陆点击
    private val onClickListener = View.OnClickListener { view ->
        when (view.id) {

            R.id.login_image_eye_btn -> {
                if (!password_visible) {
                    login_image_eye_btn.setImageResource(R.drawable.wk_login_eye2)//设置密码为可见
                    passwork_edt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    passwork_edt.setSelection(passwork_edt.text.length)//保持输入光标在结尾
                    password_visible = true
                } else {
                    login_image_eye_btn.setImageResource(R.drawable.wk_login_eye)//设置密码为不可见
                    passwork_edt.transformationMethod = PasswordTransformationMethod.getInstance()
                    passwork_edt.setSelection(passwork_edt.text.length)
                    password_visible = false
                }
            }

            // Finishing returns to whatever screen started this one.
            R.id.auth_login_tv -> super.finish()

            R.id.login_btn2 -> {
                if (validateInput()) {
                    // Runs only when validateInput returns true; the second argument is always the
                    // literal "password".
                    loginPresenter.login(username_edt.text.toString(), "password", passwork_edt.text.toString())
                }
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached so the presenter does not call back into a destroyed activity.
        loginPresenter.detachView()
    }

    // false means the field is masked; only the eye button flips it.
    private var password_visible = false

    // Checks lengths only, username first. For example, "1381234" (7 chars) shows the
    // number-format error, and an 11-character username with password "abc12" (5 chars) shows the
    // password error.
    private fun validateInput(): Boolean {
        val username = username_edt.text.toString()
        val password = passwork_edt.text.toString()
        if (username.length < 11) {
            DialogShow2().show(fragmentManager, "号码格式错误")
            return false
        } else if (password.length < 6) {
            DialogShow2().show(fragmentManager, "密码不能少于6位")
            return false
        }
        return true
    }


}
