/*
 * A splash screen that fades its layout in over two seconds and then chooses where to go. If no
 * stored token or user id exists, it opens MainActivity. Otherwise it asks the presenter to load
 * that user, and the presenter's callbacks do the routing: a loaded profile opens Home_Activity
 * marked as an automatic login, and an error opens MainActivity. The presenter is attached in
 * onCreate and detached in onDestroy, where the animation listener is cleared before the animation
 * is cancelled.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.MyCompilePresenterImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.getVersionName
import kotlinx.android.synthetic.main.activity_start.*

class StartActivity : BaseActivity(),MyCompileAView.View{

    private var animation: AlphaAnimation? = null
    // Both this id and the token below must be non-empty for an automatic login to be attempted.
    private var userid:String by Preference(this@StartActivity, "userid", "")

    private var mtoken by Preference(this@StartActivity, "token", "")

    private val myCompilePresenter: MyCompilePresenterImpl by lazy {
        MyCompilePresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        //获取Tinder类型的Typeface对象
        val typeFaceTinder = Typeface.createFromAsset(assets, "fonts/Lobster-1.4.otf")
        val typefacefzlt = Typeface.createFromAsset(assets, "fonts/FZLanTingHeiS-L-GB-Regular.TTF")
        //设置数字字体
        tv_app_name.typeface = typeFaceTinder
        tv_splash_desc.typeface = typefacefzlt
        // The version name is shown with a "v " prefix.
        tv_version_name.text = "v " + BaseApplication.context.getVersionName()

        //初始化p层
        myCompilePresenter.attachView(this)


        //加载一个渐变动画
        animation = AlphaAnimation(0.1f, 1.0f)
        // Fades from 0.1 to full opacity over 2000 ms, and routing happens only when the fade
        // ends.
        animation?.duration = 2000
        animation?.setAnimationListener(object : Animation.AnimationListener {
            //结束
            override fun onAnimationEnd(animation: Animation) {
                var intent:Intent?
                if(mtoken == ""//token或userid为空就跳到MainActivity，不空就请求服务器
                        ||userid == ""
                        ){
                    intent = Intent(this@StartActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }else{

                    // No navigation happens here; the screen waits for showUserMessage or
                    // showError to leave.
                    myCompilePresenter.loadMyCompile(userid)
                }
            }

            //重复
            override fun onAnimationRepeat(animation: Animation) {}
            //开始
            override fun onAnimationStart(animation: Animation) {}
        })
        //开启动画
        layout_splash.startAnimation(animation)

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling fires onAnimationEnd, which must not route on from a screen the user has left.
        animation?.setAnimationListener(null)
        animation?.cancel()//取消动画
        myCompilePresenter.detachView()
    }

    override fun showLoading() {
        //不需要dialog
    }

    override fun hideLoading() {
        //不需要dialog
    }

    override fun showUserMessage(result: UserMessage) {
        //跳到主页
        val intent = Intent(this@StartActivity, Home_Activity::class.java)
        // The "isStar" value under "loginType" tells Home_Activity that this start came from an
        // automatic login.
        intent.putExtra("loginType","isStar") //自动登录
        startActivity(intent)
        finish()
    }

    // A failed automatic login falls back to MainActivity, the same screen used when there is no
    // token.
    override fun showError(msg: String?, errorCode: Int) {
        startActivity(Intent(this@StartActivity, MainActivity::class.java))
        finish()
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
    }

    // Unlike showError, this callback navigates nowhere, so the splash screen stays open.
    override fun showNetworkError(msg: String?, errorCode: Int) {
    }
}
