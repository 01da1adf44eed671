/*
 * A login screen that signs a user in by phone number plus SMS code or through WeChat
 * authorization. It hands network work to a lazily created LoginPresenterImpl and gets results
 * back through the LoginView.View callbacks. Session values such as token, user id and phone sit
 * in Preference-delegated properties, and the success callbacks write them. On first launch an
 * agreement dialog and then a permission dialog must both be accepted before the WeChat API,
 * MobSDK and Bugly are initialized. A WeChat result is picked up in onResume, and a code-2 reply
 * switches the screen into a bind-phone mode where the login button calls wxBindPhone instead of
 * Login.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.mob.MobSDK
import com.tencent.bugly.Bugly
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.bean.LoginResponseBean
import com.dorvelio.xqwk.bean.wxInfoBean
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.ui.activity.notification.WebViewPage
import com.dorvelio.xqwk.ui.activity.setting.SettingPasswork
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.dlround.AgreementDialog
import com.dorvelio.xqwk.util.dlround.QMUITouchableSpan
import com.dorvelio.xqwk.util.getUniquePsuedoID
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), LoginView.View {
    // Backed by the Preference delegate under key "token" with default ""; loginSuccess,
    // psdLoginWXSuccess and wxBindPhoneSuccess assign it.
    private var mtoken: String by Preference("token", "")
    private var pushToken: String by Preference("push_token_key", "")
    private var username: String by Preference("username_phone", "")
    private var userid: String by Preference("userid", "")
    // Read in onResume, where a non-empty value is sent to psdLoginWX and then reset to "" so the
    // same payload is not sent twice.
    var  responseInfo:String by Preference("responseInfo", "")
    var  hasWxApi = false
    // Assigned in onCreate before any listener can fire, started by getAuthcodeSuccess and
    // cancelled in onDestroy.
    lateinit var countDownTimer: MyCountDownTimer
    private var wxApiSecondary: IWXAPI? = null
    // Reused for every code request; each click overwrites the same five keys, so entries from an
    // earlier request are replaced rather than added to.
    private var getAuthCode = HashMap<String, String>()
    // Stays null until the user accepts the first-use permission dialog or taps the WeChat button,
    // which creates it on demand.
    var wxApi:IWXAPI?=null
    // Set by the WeChat button and cleared in onResume, so a stored WeChat result is only
    // processed after that button was used.
    private var isWeiXinLogin = false//是否微信登录
    // Filled only when psdLoginWXSuccess receives code 2; the bind branch of login_btn reads its
    // wx_userinfo fields.
    private var wxInfo:wxInfoBean?=null
    // "user_login" routes login_btn to the SMS-code Login; psdLoginWXSuccess sets "wx_login", and
    // any value other than "user_login" takes the wxBindPhone branch.
    var STATUS:String? = "user_login"
    // Loaded in onCreate from its own "isFirstUse" preferences file, defaulting to true when the
    // key is absent.
    var isFirstUse:Boolean = false//是否第一次使用
    var tipDialog: DialogTip? = null
    var tokkken: Boolean = false

    // Only the length is checked: "1380013800" (10 characters) shows the toast and fails, while
    // any text of 11 or more characters passes, digits or not.
    private fun isPhoneNumberValid(): Boolean {
        val mobile = username_edt.text.toString()
        if (mobile.length < 11) {
            showToastCenter(this, "号码格式错误")
            return false
        }
        return true
    }

    // One listener is shared by the three views registered in onCreate, and the branch is chosen
    // by view id.
    val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.pasworklogin_text -> {
                val intent = Intent(this, LoginActivityTwo::class.java)
                // Hands the typed number to LoginActivityTwo under "phone", the same extra key
                // onCreate reads to prefill this screen.
                intent.putExtra("phone",username_edt.text.toString())
                startActivity(intent)
            }
            R.id.get_auth_btn -> {
                if (isPhoneNumberValid()) {
                    var nonce_str = IdWorker.getFlowIdWorkerInstance().nextId().toString()
                    // Seconds since the epoch, using integer division, so 12345678 ms becomes
                    // "12345".
                    var timestamp_str = (System.currentTimeMillis() / 1000).toString()
                    var phone = username_edt.text.toString()
                    var uuid =  getUniquePsuedoID()
                    // The signature covers this exact string in the order noncestr, timestamp,
                    // mobile, uuid, while the map carries the same four values separately, so both
                    // must change together.
                    var paramsStr = "noncestr=" + nonce_str + "&timestamp=" + timestamp_str + "&mobile=" + phone + "&uuid=" + uuid
                    getAuthCode.put("noncestr", nonce_str)
                    getAuthCode.put("timestamp", timestamp_str)
                    getAuthCode.put("mobile", phone)
                    getAuthCode.put("uuid", uuid)
                    getAuthCode.put("signature",  IdTokenMessage.getAuthcodeSignature(paramsStr))
                    // On success the presenter calls getAuthcodeSuccess, which starts the
                    // countdown on this button.
                    loginPresenter.getAuthcode(getAuthCode)
                }

            }
            R.id.login_btn -> {
                // Both fields must be non-empty here; the phone length rule is applied only when
                // requesting a code.
                if (auth_edt.text.isNullOrEmpty() || username_edt.text.isNullOrEmpty()) {//填写提示
                    showToastCenter(this, getString(R.string.error_msg_tip))
                    return@OnClickListener
                }
                if (STATUS == "user_login") {
                    // The second argument is the literal "authcode", so this path always logs in
                    // with the SMS code.
                    loginPresenter.Login(
                        username_edt.text.toString(),
                        "authcode",
                        auth_edt.text.toString()
                    )
                }else {
                    // In bind mode the phone and code are combined with the WeChat profile saved
                    // by psdLoginWXSuccess; sex is turned into a string because every map value is
                    // a String.
                    var params = mutableMapOf(
                        "mobile" to username_edt.text.toString(),
                        "authcode" to auth_edt.text.toString(),
                        "openid" to wxInfo!!.wx_userinfo.openid,
                        "nickname" to wxInfo!!.wx_userinfo.nickname,
                        "sex" to wxInfo!!.wx_userinfo.sex.toString(),
                        "headimgurl" to wxInfo!!.wx_userinfo.headimgurl,
                        "unionid" to wxInfo!!.wx_userinfo.unionid
                    )
                    loginPresenter.wxBindPhone(params)
                }
            }
        }
    }

    //为《用户协议》和《隐私政策》添加可点击的链接
    private fun buildAgreementText(agreementTwoString: String): SpannableString? {
        // Every occurrence of each title gets its own clickable span, so a title that appears
        // twice is linked twice.
        val spannableString = SpannableString(agreementTwoString)
        val key1 = "《用户协议》"
        var hasKey1 = true
        var start = 0
        while (hasKey1) {
            // Each search starts just past the previous match: a match at index 60 with the
            // 6-character key spans [60, 66) and the next search begins at 66, until indexOf
            // returns -1.
            val key1Start: Int = agreementTwoString.indexOf(key1, start)
            if (key1Start > -1) {
                start = key1Start + key1.length
                // QMUITouchableSpan is given R.color.color_yzm, and onSpanClick below decides what
                // a tap does.
                spannableString.setSpan(object : QMUITouchableSpan(R.color.color_yzm, 0, 0, 0) {
                    override fun onSpanClick(widget: View) {
                        // The page depends on the running package name; if none of the listed
                        // names match, the tap does nothing.
                        if (packageName == "cn.miwo.deepcity") {
                            openWebPage("https://docs-one.example/doc/app-a/service.htm","软件许可及服务协议")
                        } else if (packageName == "com.dorvelio.xqwk"){
                            openWebPage("https://www.docs-two.example/doc/app-b/service.htm","软件许可及服务协议")
                        } else if (packageName == "cn.miwo.yingde"){
                            openWebPage("https://docs-one.example/doc/app-a/service.htm","软件许可及服务协议")
                        } else if (packageName == "cn.miwo.shunde"){
                            openWebPage("https://docs-one.example/doc/app-a/service.htm","软件许可及服务协议")
                        } else if (packageName == "cn.miwo.fanghua"){
                            openWebPage("https://www.docs-one.example/doc/build-domain/service.htm","软件许可及服务协议")
                        } else if (packageName == "com.dorvelio.xqwk.association"){
                            openWebPage("https://www.docs-one.example/doc/business-club/service.htm","软件许可及服务协议")
                        }
                    }
                }, key1Start, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                hasKey1 = false
            }
        }
        val key2 = "《隐私政策》"
        var hasKey2 = true
        var resumeIndex = 0
        while (hasKey2) {
            // Same scan as for key1, with resumeIndex in place of start.
            val key2Start: Int = agreementTwoString.indexOf(key2, resumeIndex)
            if (key2Start > -1) {
                resumeIndex = key2Start + key2.length
                // The two titles are different strings, so the spans from this loop and from the
                // first one never cover the same characters.
                spannableString.setSpan(object : QMUITouchableSpan(R.color.color_yzm, 0, 0, 0) {
                    override fun onSpanClick(widget: View) {
                        if (packageName == "cn.miwo.deepcity"){
                            openWebPage("https://docs-one.example/doc/app-a/privacy.htm","隐私保护指引")
                        } else if (packageName == "com.dorvelio.xqwk"){
                            openWebPage("https://www.docs-two.example/doc/app-b/privacy.htm","隐私保护指引")
                        } else if (packageName == "cn.miwo.yingde"){
                            openWebPage("https://docs-one.example/doc/app-a/privacy.htm","隐私保护指引")
                        } else if (packageName == "cn.miwo.shunde"){
                            openWebPage("https://docs-one.example/doc/app-a/privacy.htm","隐私保护指引")
                        } else if (packageName == "cn.miwo.fanghua"){
                            openWebPage("https://www.docs-one.example/doc/build-domain/privacy.htm","隐私保护指引")
                        } else if (packageName == "com.dorvelio.xqwk.association"){
                            openWebPage("https://www.docs-one.example/doc/business-club/privacy.htm","隐私保护指引")
                        }
                    }
                }, key2Start, resumeIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                hasKey2 = false
            }
        }
        // Declared nullable, but this method always returns the built SpannableString.
        return spannableString
    }


    /**
     * 服务协议相关
     */
    private fun openWebPage(url: String,title: String) {
        // WebViewPage receives the page title and address as the "title" and "url" extras.
        val intent = Intent(this, WebViewPage::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url",  url)
        startActivity(intent)
    }
    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        // Starts the 60-second, 1-second-tick countdown built in onCreate on get_auth_btn.
        countDownTimer.start()
        Toasts(this, result.msg.toString())
    }

    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,errorMessage)
    }

    // The user id, token and typed phone are saved before the destination is chosen. Code 0 opens
    // Home_Activity with NEW_TASK and CLEAR_TASK, so Back cannot return here. Any other code opens
    // SettingPasswork on top of this screen.
    override fun loginSuccess(result: LoginResponse) {
        Toasts(this, "登录成功")
        userid = result.data!!.userid
        mtoken = result.data!!.token.toString()
        username = username_edt.text.toString()
        if (result.code == 0) {
            startActivity(Intent(this@MainActivity, Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        } else {
            startActivity(Intent(this@MainActivity, SettingPasswork::class.java))
        }
    }

    override fun loginFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,errorMessage)
    }

    override fun SettingPWSuccessView(result: LoginResponse) {
    }

    override fun SettingPWFailedView(errorMessage: String?, errorCode: Int) {
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        get_auth_btn.setOnClickListener(clickListener)
        login_btn.setOnClickListener(clickListener)
        pasworklogin_text.setOnClickListener(clickListener)
        imageVied.setImageResource(R.mipmap.wk_icon)
        // A missing "phone" extra gives null, which leaves the field empty.
        username_edt.setText(intent.getStringExtra("phone"))
        // 60000 ms total with 1000 ms ticks, driving get_auth_btn under the "main_get_auto_code"
        // key.
        countDownTimer = MyCountDownTimer(60000, 1000, get_auth_btn,"main_get_auto_code")
        // The presenter calls back into this view, so it must be attached before any request can
        // start.
        loginPresenter.attachView(this)
        // The flag changes to false only when the second dialog is accepted, so declining either
        // dialog brings both back on the next launch.
        val firstUsePrefs: SharedPreferences = getSharedPreferences("isFirstUse", MODE_PRIVATE)
        isFirstUse = firstUsePrefs.getBoolean("isFirstUse",true)
        if(isFirstUse){
            val agreementTwoString = "请你务必审慎阅读、充分理解'服务协议'和'隐私政策'各条款，包括但不限于:为了向你提供即时通讯，内容分享等服务，我们需要收集你的设备信息、操作日志等各人信息。你可以在'设置'中查找、变更、删除各人信息并管理你的授权。\n你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击'同意'开始接受我们的服务。"
            val dialog = AgreementDialog(this, buildAgreementText(agreementTwoString), null, "服务协议和隐私政策")
            dialog.setBtName("同意","暂不使用")
            dialog.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    when(v!!.id){
                        R.id.tv_dialog_ok->{
                            tipDialog = DialogTip(this@MainActivity)
                            tipDialog?.setMessage("\n本应用会收集手机一些硬件信息用于APP安全防护机制的使用，例如会收集手机IMEI及MAC地址信息。\n是否允许APP获取该信息？")
                            tipDialog?.setYesOnclickListener("允许",object :DialogTip.onYesOnclickListener{
                                override fun onYesClick() {
                                    // The third-party SDKs start only after consent; Bugly runs in
                                    // debug mode whenever Constant.IS_RELEASE is false.
                                    wxApi = WXAPIFactory.createWXAPI(this@MainActivity, this@MainActivity.resources.getString(R.string.wei_xin_app_id), false)
                                    wxApi!!.registerApp(this@MainActivity.resources.getString(R.string.wei_xin_app_id))
                                    MobSDK.init(this@MainActivity)
                                    val context = BaseApplication.context
                                    Bugly.init(context, context.getString(R.string.BuglyAppId), !Constant.IS_RELEASE)
                                    val editor :SharedPreferences.Editor = firstUsePrefs.edit()
                                    editor.putBoolean("isFirstUse",false)
                                    // commit writes synchronously, so the flag is stored before
                                    // the dialog closes.
                                    editor.commit()
                                    tipDialog?.dismiss()
                                }
                            })
                            tipDialog?.setNoOnclickListener("取消",object :DialogTip.onNoOnclickListener{
                                override fun onNoClick() {
                                    finish()
                                    tipDialog?.dismiss()
                                }

                            })
                            tipDialog?.show()
                        }
                        R.id.tv_dialog_no->{
                            // Declining the agreement closes the screen without initializing
                            // anything.
                            finish()
                        }
                    }
                }
            })
            dialog.show()
        }
        //微信第三方登录
        lien_weixin_login.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // 非首次使用时尚未创建微信接口
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(this@MainActivity, this@MainActivity.resources.getString(R.string.wei_xin_app_id), false)
                    wxApi!!.registerApp(this@MainActivity.resources.getString(R.string.wei_xin_app_id))
                }
                // With the client installed, an auth request with scope snsapi_userinfo is sent to
                // it.
                if (!wxApi!!.isWXAppInstalled()) {
                    Toast.makeText(this@MainActivity, "您的设备未安装微信客户端",Toast.LENGTH_SHORT).show()
                } else {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    wxApi!!.sendReq(req)
                }
                isWeiXinLogin = true
            }
        })


    }


    // Detaching the presenter and cancelling the timer keep late callbacks and ticks from reaching
    // a destroyed screen.
    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
        countDownTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Both conditions are needed: a leftover responseInfo is ignored unless the WeChat button
        // was pressed during this screen's life.
        if (responseInfo != "" && isWeiXinLogin) {
            isWeiXinLogin = false
            loginPresenter.psdLoginWX(responseInfo)
            responseInfo = ""
        }
    }


    //微信登录
    override fun psdLoginWXSuccess(result: BaseMsgBean) {
        // Code 0 means logged in, code 2 means the WeChat account still needs a phone number, and
        // any other code goes to showError.
        when(result.code){
            0->{ //微信登录成功，退出
                // result.data is turned back into JSON and parsed again to convert the untyped
                // payload into a LoginResponseBean.
                val resultJson = Gson().toJson(result.data)
                val loginResponse = Gson().fromJson(resultJson,LoginResponseBean::class.java)
                Log.e(TAG,loginResponse.userid.toString())
                userid = loginResponse.userid.toString()
                mtoken = loginResponse.token
                startActivity(Intent(this@MainActivity, Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            2->{ //进入注册流程
                // Switches login_btn to the bind branch and reshapes the screen: the password link
                // and WeChat entries are hidden, another image is shown and the button reads "注册".
                STATUS = "wx_login"
                val json = Gson().toJson(result.data)
                wxInfo =  Gson().fromJson(json,wxInfoBean::class.java)
                Log.e(TAG,result.data.toString())
                //微信登陆
                pasworklogin_text.visibility = View.INVISIBLE
                lien_weixin_login.visibility = View.INVISIBLE
                lien_weixin_login_top.visibility = View.INVISIBLE
                imageVied.visibility = View.INVISIBLE
                img_monitor_detail_top.visibility = View.VISIBLE
                login_btn.text = "注册"
                showToastCenter(this,"请绑定手机号码")
            }
            else->{ //数据错误
                showError(result.msg.toString(), result.code)
            }
        }
    }
    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }
    //微信绑定手机号码成功返回
    override fun wxBindPhoneSuccess(result: LoginResponse) {
        // Stores the same session values as loginSuccess, but on code 0 it also passes loginType
        // "isLogin" to Home_Activity and shows no success toast.
        userid = result.data!!.userid
        mtoken = result.data!!.token.toString()
        username = username_edt.text.toString()
        if (result.code == 0) {
            val intent =  Intent(this@MainActivity, Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("loginType", "isLogin")
            startActivity(intent)
        } else {
            startActivity(Intent(this@MainActivity, SettingPasswork::class.java))
        }
    }

    // Lazy creation means the presenter is built on first use, which is the attachView call in
    // onCreate.
    private val loginPresenter: LoginPresenterImpl by lazy { LoginPresenterImpl() }
}
