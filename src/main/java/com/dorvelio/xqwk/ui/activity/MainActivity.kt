/*
 * Login screen where the user enters a phone number and a code: one button sends a signed request
 * for a code, another logs in, and a text link opens password login. Each request goes through
 * LoginPresenterImpl, which answers through the LoginView.View callbacks below. The presenter is
 * attached in onCreate and detached in onDestroy, so callbacks only reach an active screen. A
 * successful login writes userid, token and username through Preference delegates and then routes
 * by result code. Permissions are requested on creation, but the results change nothing.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.getUuid
import com.dorvelio.xqwk.util.showToast
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), LoginView.View {

    lateinit var statusView: MultipleStatusView
    private lateinit var countDownTimer: MyCountDownTimer
    // Reads and writes go through Preference under the key "token" with an empty-string default;
    // showLoginSuccess assigns this, userid and username.
    private var mtoken by Preference(this, "token", "")
    private var username by Preference(this, "username", "")
    private var userid by Preference(this, "userid", "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        get_auth_btn.setOnClickListener(clickListener)

        login_btn.setOnClickListener(clickListener)

        pasworklogin_text.setOnClickListener(clickListener)
        // Runs for 60 000 ms with a 1000 ms tick, so 60 ticks, and is bound to get_auth_btn; it
        // starts only from showAuthCode and is cancelled in onDestroy.
        countDownTimer = MyCountDownTimer(60 * 1000, 1000, get_auth_btn, "main_get_auto_code")
        // This first access creates the lazy presenter, and attaching here means it has a view
        // before any click can call it.
        loginPresenter.attachView(this)
        statusView = findViewById(R.id.multiple_status_view)


        // requestEach emits one result per permission name; both branches are empty, so a refusal
        // does not block the screen.
        RxPermissions(this)
                .requestEach(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe(Consumer { permission ->
                    if (permission.granted) {
                        //权限同意了
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        //权限拒绝了
                    }
                })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
        countDownTimer.cancel()
    }


    // One map reused by every code request; each click overwrites the same five keys before the
    // call.
    private val params = HashMap<String, String>()
    private val loginPresenter: LoginPresenterImpl by lazy {
        LoginPresenterImpl()
    }

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            //获取验证码
            R.id.get_auth_btn -> if (checkPhoneNumber()) {
                val noncestr: String = IdWorker.getInstance().nextId().toString()
                // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
                val timestamp: String = (System.currentTimeMillis() / 1000).toString()
                val mobile: String = username_edt.text.toString()
                val uuid: String = getUuid()
                // The signature is computed over this exact string, field order included, so it
                // must stay in step with the four values put into params.
                val token: String = "noncestr=$noncestr&timestamp=$timestamp&mobile=$mobile&uuid=$uuid"
                params["noncestr"] = noncestr
                params["timestamp"] = timestamp
                params["mobile"] = mobile
                params["uuid"] = uuid
                params["signature"] = IdTokenMessage.getSignature(token)
                //进行网络的请求
                loginPresenter.getAuthCode(params)
            }
            //登陆
            R.id.login_btn -> {
                //判断信息是否填写完整
                if (!auth_edt.text.isNullOrEmpty()&&!username_edt.text.isNullOrEmpty()){
                    // The second argument is always the fixed string "authcode"; the call runs
                    // only when both fields are non-empty.
                    loginPresenter.login(username_edt.text.toString(),"authcode",auth_edt.text.toString())
                }else {
                    val dialog = DialogShow2()
                    dialog.show(fragmentManager,"请将信息填写完整")
                }

            }
            //进入密码登陆页
            R.id.pasworklogin_text ->
                startActivity(Intent(this, LoginActivityTwo::class.java))


        }
    }

    /**
     * 获取验证码点击
     */
    private fun checkPhoneNumber(): Boolean {
        // Only length is checked: 10 characters fails with a dialog, while 11 or more passes,
        // whatever the characters are.
        return if (username_edt.text.toString().length < 11) {
            val dialog = DialogShow2()
            dialog.show(fragmentManager,"号码格式错误")
            false
        } else {
            true
        }
    }

    /**
     * 请求得到的结果
     */
    override fun showLoginResult(result: LoginResponse) {
    }

    /**
     * 请求失败
     */
    override fun showFailure(s: String?, code: Int) {
    }

    override fun showLoading() {
        loadingDialog.instance.show(fragmentManager, "load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun showLoginSuccess(result: LoginResponse) {
        showToast(this,"登录成功")
        // data is force-unwrapped, so a null data throws here; the three values are saved before
        // the code check and so are kept in both branches.
        userid = result.data!!.userid
        mtoken = result.data!!.token.toString()
        username = username_edt.text.toString()
        if (result.code == 0){
            // Code 0 clears the task, so Back does not return here; any other code opens
            // SettingPasswork on top of this screen.
            startActivity(Intent(this,Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("loginType","isLogin"))
        }else{
            startActivity(Intent(this,SettingPasswork::class.java))
        }
    }

    override fun showError(s: String?, errorCode: Int) {
        val dialog = DialogShow2()
        dialog.show(fragmentManager,s)
    }

    override fun showAuthCode(result: LoginGetAuthCode) {
        // 开始倒计时
        countDownTimer.start()
        // The countdown starts only once the presenter reports a code result, so a failed request
        // leaves the button usable.
        showToast(this,result.msg.toString())
    }

    override fun showNetworkError(str: String?, errorCode: Int) {
        val dialog = DialogShow2()
        dialog.show(fragmentManager,str)
    }
}
