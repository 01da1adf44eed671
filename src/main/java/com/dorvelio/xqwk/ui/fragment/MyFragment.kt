/*
 * Shows the user's profile page: account and nickname labels, an avatar, and menu rows that either
 * open screens or show dialogs. Profile data comes from the lazily created MyCompilePresenterImpl,
 * which is attached and asked to load in onActivityCreated and reports back through
 * showUserMessage. The visitor flag gates rows in the click listener and openActivity, and it
 * changes only when a sticky EvenVisitorPermissions event arrives. An EvenMyCompileMessage event
 * triggers a reload, and onDestroyView undoes both the presenter attachment and the EventBus
 * registration.
 */
package com.dorvelio.xqwk.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.message.EvenMyCompileMessage
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.mvp.presenter.MyCompilePresenterImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.ui.activity.AboutActivity
import com.dorvelio.xqwk.ui.activity.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.MyCollectActivity
import com.dorvelio.xqwk.ui.activity.MyCompileActivity
import com.dorvelio.xqwk.ui.activity.MyWalletActivity
import com.dorvelio.xqwk.ui.activity.SettingActivity
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.Preference
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Des: 我的
 */
class MyFragment : BaseFragment(),MyCompileAView.View {

    /**
     * Created on first access, which is the attachView call in onActivityCreated. The same
     * instance is kept across view recreations, so detachView in onDestroyView reaches the
     * presenter that was attached.
     */
    private val myCompilePresenter by lazy {
        MyCompilePresenterImpl()
    }

    /**
     * Starts true, so gated rows show the permission dialog until an EvenVisitorPermissions event
     * arrives; that event's permitted value is stored here inverted.
     */
    private var visitor=true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragement_my, container, false)
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {

    }

    /**
     * The nickname falls back to fixed placeholder text when it is null or empty. The avatar is
     * requested only when the icon URL is non-empty; otherwise the image view is left as it is.
     */
    override fun showUserMessage(result: UserMessage) {
        val userName= result.data.userinfo.nick
        if (userName!=null&&userName!=""){
            val textView = requireView().findViewById<TextView>(R.id.tv_my_username)
            textView.text="昵称："+userName
        }
        else{
            val textView = requireView().findViewById<TextView>(R.id.tv_my_username)
            textView.text="昵称：暂无数据"
        }

        val icon= result.data.userinfo.icon

        if (!icon.isNullOrEmpty()){
            // The same drawable serves as both placeholder and error image. resize(500,500) with
            // centerCrop fills a square and crops the overflow, and noFade skips the fade-in.
            Picasso.get()
                .load(result.data.userinfo.icon)
                .placeholder(R.drawable.wk_my15)
                .error(R.drawable.wk_my15)
                .resize(500,500)
                .centerCrop().noFade() .into(requireView().findViewById<CircleImageView>(R.id.img_user_my_ic))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read through the Preference delegate under key "userid" and passed to loadMyCompile
        // below.
        val userid by Preference(activity!!, "userid", "")
        //显示手机号
        showUserPhone()
        requireView().findViewById<LinearLayout>(R.id.line_my_compile).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_setting).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_about).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_shop_order).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_collect).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_room).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_room_trading).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_call_).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.line_my_money).setOnClickListener(clickListener)
        // attachView comes before loadMyCompile, so the view is attached when the load starts.
        // EventBus registration happens last, after all click listeners are set, because a sticky
        // event is delivered at registration time.
        myCompilePresenter.attachView(this)
        myCompilePresenter.loadMyCompile(userid)
        EventBus.getDefault().register(this)
    }

    /**
     * Because it is sticky, the most recently posted permission event is delivered right after
     * register, even if it was posted before this fragment existed. For example, permitted = true
     * sets visitor to false and unlocks the gated rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun undaptes(even: EvenVisitorPermissions){
        visitor=!even.permitted
    }

    /**
     * 获取手机号
     */
    private fun showUserPhone() {
        // Read through the Preference delegate under key "username".
        val userNum by Preference(activity!!, "username", "")
        val textView = requireView().findViewById<TextView>(R.id.tv_my_userphon)
        textView.text="账号："+userNum
    }

    private val clickListener = View.OnClickListener {
        when(it.id){
            R.id.line_my_compile->{
                // This is the only row launched for a result, with request code 1.
                startActivityForResult(Intent(activity, MyCompileActivity::class.java),1)
            }
            R.id.line_my_setting->{
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.line_my_about->{
                startActivity(Intent(activity, AboutActivity::class.java))

            }
            // These three rows never open a screen. Both branches show the same dialog type and
            // differ only in the message.
            R.id.line_my_shop_order, R.id.line_my_call_, R.id.line_my_room_trading->{
                // Visitors are asked to verify; verified users see that the feature is not open yet
                if (visitor) {
                    if (activity != null && !activity!!.isFinishing) {
                        DialogShow2().show(
                            activity!!.fragmentManager,"您暂无权限，请认证"
                        )
                    }
                } else {
                    if (activity != null && !activity!!.isFinishing) {
                        DialogShow2().show(
                            activity!!.fragmentManager,"该功能暂未开放"
                        )
                    }
                }
            }
            R.id.line_my_collect->{
                openActivity(MyCollectActivity())
            }
            R.id.line_my_room->{
                openActivity(IdentificationRecordActivity())
            }
            R.id.line_my_money->{
                openActivity( MyWalletActivity())
            }
        }
    }

    /***
     * 权限判断
     */
    private fun openActivity(activity: Activity){
        if (visitor) {
            if (this.activity != null) {
                DialogShow2().show(
                    this.activity!!.fragmentManager,"您暂无权限，请认证"
                )
            }
        } else {
            startActivity(Intent(this.activity, activity.javaClass))
        }
    }

    /**
     * 编辑资料成功回调后更新信息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun undapte(changboolean: EvenMyCompileMessage){
        val userid by Preference(activity!!, "userid", "")
        if (changboolean.changeSuccess){
            //请求网络
            myCompilePresenter.loadMyCompile(userid)
        }
    }

    /**
     * The presenter's loading and error callbacks leave the screen unchanged.
     */
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showNetworkError(message: String, code: Int) {

    }

    override fun showError(message: String, code: Int) {

    }

    override fun releaseViews() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching and unregistering here pair with onActivityCreated, which runs again each
        // time the view is made anew.
        myCompilePresenter.detachView()
        EventBus.getDefault().unregister(this)
    }
}
