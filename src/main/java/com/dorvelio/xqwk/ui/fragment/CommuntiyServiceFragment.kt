/*
 * Builds a community-service home screen with a grid of eight service shortcuts, an image banner
 * and a paged message list inside a pull-to-refresh layout. onActivityCreated wires the views,
 * attaches both presenters and sends the first list and banner requests. The presenters answer
 * through the View callbacks, which fill the shared lists and tell the adapters to redraw. A
 * sticky EventBus event sets needAuth, and needAuth decides whether a tapped shortcut opens its
 * screen or shows a permission dialog. The page counter is shared by refresh, scroll-to-bottom
 * loading and showHomeMessageResult, which increments it after each result.
 */
package com.dorvelio.xqwk.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.squareup.picasso.Picasso
import com.stx.xhb.xbanner.XBanner
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.GridViewItemBean
import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.bean.NotificationCountBean
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.mvp.presenter.CommuntiyServicePersenter
import com.dorvelio.xqwk.mvp.presenter.HomeMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.CommuntiyServiceView
import com.dorvelio.xqwk.mvp.vieww.HomeMessageView
import com.dorvelio.xqwk.ui.activity.HouseKingActivity
import com.dorvelio.xqwk.ui.activity.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.LivingPayActivity
import com.dorvelio.xqwk.ui.activity.MoreIconActivity
import com.dorvelio.xqwk.ui.activity.NetworkItemShowActivity
import com.dorvelio.xqwk.ui.activity.NotificationActivity
import com.dorvelio.xqwk.ui.activity.RepairMessageActivity
import com.dorvelio.xqwk.ui.activity.VisitorPassActivity
import com.dorvelio.xqwk.ui.adapter.GridViewItemAdapter
import com.dorvelio.xqwk.ui.adapter.message.HomeMessageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.Preference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommuntiyServiceFragment : BaseFragment(),
    CommuntiyServiceView.View, HomeMessageView.View {
    private val dataList = ArrayList<HashMap<String, Any>>()
    private val gridItems = mutableListOf<GridViewItemBean>()
    /**
     * iconGrid, nameGrid and isGone are parallel lists indexed by grid position. refreshGrid zips
     * them into gridItems, so all three must keep the same length and the same order as the when
     * branches in serviceItemClickListener.
     */
    private lateinit var iconGrid: ArrayList<Int>
    private lateinit var nameGrid: ArrayList<String>
    private val bannerImages = mutableListOf<String>()
    /**
     * Holds the beans behind the banner images in the same order as bannerImages, so a banner
     * click at position n reads bannerList[n].
     */
    private val bannerList = mutableListOf<HomeMessageBean.BannerlistBean>()
    /**
     * Handed to HomeMessageAdapter when it is created. Here it is only cleared or appended to, and
     * then notifyDataSetChanged is called.
     */
    private val messageList = mutableListOf<HomeMessageBean.BannerlistBean>()
    /**
     * Holds one flag per grid item. showNotificationCount rewrites index 3, the notification
     * shortcut.
     */
    private lateinit var isGone: ArrayList<Boolean>
    /**
     * pageParams feeds loadHomeMessage with pagesize 5 and a changing page number. userParams
     * feeds loadBannerMessage with page fixed at 1 and pagesize 6.
     */
    private val pageParams = hashMapOf<String, String>()
    private val userParams = hashMapOf<String, String>()
    /**
     * Holds the next page to request. It starts at 1, the refresh listener resets it to 1, and
     * showHomeMessageResult increments it after every result.
     */
    private var page = 1
    /**
     * Starts true, so until an EvenVisitorPermissions event arrives, shortcuts 1 to 6 show the
     * permission dialog.
     */
    private var needAuth = true
    /**
     * Both lazy adapters use activity!!, so they must first be read while the fragment is
     * attached, as initGrid and onActivityCreated do.
     */
    private val gridViewAdapter by lazy {
        GridViewItemAdapter(
            activity!!,
            gridItems
        )
    }
    private val homeMessageAdapter by lazy {
        HomeMessageAdapter(
            activity!!,
            messageList
        )
    }
    private val communtiyServicePersenter by lazy { CommuntiyServicePersenter() }
    private val homeMessagePersenter by lazy { HomeMessagePersenter() }
    private var extraParams = HashMap<String, String>()
    /**
     * Shows the spinner and resets page to 1 before loadPage, so the coming result clears
     * messageList instead of appending to it. It then sends the banner request again with a
     * freshly read userid.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_home)
            .apply { isRefreshing = true }
        val userid: String by Preference(activity!!, "userid", "")
        page = 1
        loadPage(page)
        with(userParams) {
            put("userid", userid)
            put("page", "1")
            put("pagesize", "6")
        }
        homeMessagePersenter.loadBannerMessage(userParams)
    }
    /**
     * Positions follow nameGrid order. Positions 0 and 7 open their screens without checking
     * needAuth, position 1 only shows a dialog, and positions 2 to 6 go through openIfPermitted.
     */
    private val serviceItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        when (position) {
            //认证
            0 -> {
                startActivity(Intent(activity, IdentificationRecordActivity::class.java))
            }
            //智能开门
            1 -> {
                showFeatureUnavailable()
            }
            //访客通行证
            2 -> {
               // The Activity instance is only used for its class; openIfPermitted starts a new
               // instance through an Intent.
               openIfPermitted(VisitorPassActivity())
            }
            //通知
            3 -> {
                openIfPermitted(NotificationActivity())
            }
            //物业缴费
            4 -> {
                openIfPermitted(LivingPayActivity())
            }
            //物业报修
            5 -> {
                openIfPermitted(RepairMessageActivity())
            }
            //家政服务
            6 -> {
                openIfPermitted(HouseKingActivity())
            }
            //更多
            7 -> {
                startActivity(Intent(activity, MoreIconActivity::class.java))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_community_service, container, false)
    }

    /**
     * The presenters are attached before loadPage and loadBannerMessage, so their callbacks find a
     * view to update.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val userid: String by Preference(activity!!,"userid", "")
        requireView().findViewById<GridView>(R.id.service_grid_view).onItemClickListener =
            serviceItemClickListener

        requireView().findViewById<RecyclerView>(R.id.rcy_home_message).apply {
            isNestedScrollingEnabled = false
        }
        requireView().findViewById<RecyclerView>(R.id.rcy_home_message).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcy_home_message).adapter =
            homeMessageAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_home)
            .setOnRefreshListener(
                refreshListener
            )
        // initGrid must run before showNotificationCount can write isGone, because isGone is
        // lateinit. The count request is sent from onResume, which comes after this.
        initGrid()
        communtiyServicePersenter.attachView(this)
        homeMessagePersenter.attachView(this)
        intiBanner()
        // Starts the refresh spinner for the first load. hideLoading stops it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_home)
            .apply { isRefreshing = true }
        loadPage(page)
        with(userParams) {
            put("userid", userid)
            put("page", "1")
            put("pagesize", "6")
        }
        homeMessagePersenter.loadBannerMessage(userParams)
        // Reads messageList at the clicked adapter position, so the list must match what the
        // adapter shows.
        homeMessageAdapter.setOnItemClickListener { _, _, position ->
            val link = messageList[position].weburl
            openWebPage(link, messageList[position].title)
        }
        homeMessageAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
        }, requireView().findViewById<RecyclerView>(R.id.rcy_home_message))
        requireView().findViewById<NestedScrollView>(R.id.scorllview_home)
            .setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                val view = v!!.getChildAt(0)

                // diff is the largest possible scroll offset: content height minus viewport
                // height. For example, content 2400 and viewport 1800 give diff 600, and the next
                // page is requested only when scrollY is exactly 600.
                val diff: Int = view.measuredHeight - v.measuredHeight

                //这里的scrollY就是ScrollView滚动的距离
                if (scrollY == diff) {
                    loadPage(page)
                }
            }
        // The subscription is sticky, so registering here also delivers the last posted
        // EvenVisitorPermissions event at once and sets needAuth.
        EventBus.getDefault().register(this)
    }

    private fun intiBanner() {
        // A banner model is either a URL String taken from the server beans or an Int drawable id
        // from the fallback lists. Both kinds load through Picasso with the same placeholder and
        // error image.
        requireView().findViewById<XBanner>(R.id.home_banner).loadImage { banner, model, view, position ->
            if (model is String) {
                Picasso
                    .get()
                    .load(model)
                    .placeholder(R.mipmap.dw_home_top1)
                    .error(R.mipmap.dw_home_top1)
                    .into(view as ImageView)
            } else if (model is Int) {
                Picasso
                    .get()
                    .load(model)
                    .placeholder(R.mipmap.dw_home_top1)
                    .error(R.mipmap.dw_home_top1)
                    .into(view as ImageView)
            }
        }
        requireView().findViewById<XBanner>(R.id.home_banner).setOnItemClickListener { banner, model, view, position ->
            if (bannerList.isNotEmpty()) {
                val link = bannerList[position].weburl
                openWebPage(link, bannerList[position].title)
            }
        }
    }

    /**
     * Overwrites the same three keys on each call, so pageParams always carries only the latest
     * page number.
     */
    private fun loadPage(pageNumber: Int) {
        val userid: String by Preference(activity!!,"userid", "")
        with(pageParams) {
            put("userid", userid)
            put("page", pageNumber.toString())
            put("pagesize", "5")
        }
        homeMessagePersenter.loadHomeMessage(pageParams)
    }

    /**
     * Runs on every resume, so the notification badge is fetched again each time the screen
     * returns. Autoplay resumes here and is paused in onStop.
     */
    override fun onResume() {
        super.onResume()
        val userid: String by Preference(activity!!,"userid", "")
        communtiyServicePersenter.requestNotificationCount(userid)
        requireView().findViewById<XBanner>(R.id.home_banner).startAutoPlay()
    }

    /**
     * The target screen receives the URL and the title as the "link" and "title" extras.
     */
    private fun openWebPage(link: String, title: String) {
        val intent = Intent(activity, NetworkItemShowActivity::class.java)
        val bundle = Bundle()
        bundle.putString("link", link)
        bundle.putString("title", title)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun initGrid() {
        iconGrid = arrayListOf(
            R.mipmap.dw_identifi,
            R.mipmap.dw_phone_open_room,
            R.mipmap.dw_visitor_pass,
            R.mipmap.dw_inotification,
            R.mipmap.dw_living_pay,
            R.mipmap.dw_repair,
            R.mipmap.dw_home_clean,
            R.mipmap.dw_more_ic
        )
        nameGrid = arrayListOf(
            "认证",
            "智能开门",
            "访客通行证",
            "通知",
            "物业缴费",
            "物业报修",
            "家政服务",
            "更多"
        )
        // All eight flags start true. Only index 3 is ever changed afterwards, by
        // showNotificationCount.
        isGone = arrayListOf(true, true, true, true, true, true, true, true)

        refreshGrid()
        requireView().findViewById<GridView>(R.id.service_grid_view).adapter = gridViewAdapter
    }

    /**
     * Clears gridItems first so that rebuilding after each count result does not add duplicates.
     * Values are read by index from the three parallel lists.
     */
    private fun refreshGrid() {
        gridItems.clear()
        iconGrid.forEachIndexed { index, i ->
            gridItems.add(GridViewItemBean(nameGrid[index], iconGrid[index], isGone[index]))
        }
        gridViewAdapter.notifyDataSetChanged()
    }

    /**
     * When needAuth is set, the dialog is shown only if the host activity exists and is not
     * finishing. Otherwise a fresh instance of target's class is started.
     */
    private fun openIfPermitted(target: Activity) {
        if (this.needAuth) {
            if (activity != null && !activity!!.isFinishing) {
                DialogShow2().show(activity!!.fragmentManager, "您暂无权限，请认证")
            }
        } else {
            val intent = Intent(activity, target::class.java)
            startActivity(intent)
        }
    }

    /**
     * Both branches show a dialog: the permission message while needAuth is set, and the
     * not-yet-available message after authorization.
     */
    private fun showFeatureUnavailable() {
        if (this.needAuth) {
            if (activity != null && !activity!!.isFinishing) {
                DialogShow2().show(activity!!.fragmentManager, "您暂无权限，请认证")
            }
        } else {
            if (activity != null && !activity!!.isFinishing) {
                DialogShow2().show(activity!!.fragmentManager, "该功能暂未开放")
            }
        }
    }

    /**
     * Runs on the main thread. needAuth is the inverse of permitted, so permitted = true unlocks
     * shortcuts 2 to 6.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun undaptes(even: EvenVisitorPermissions) {
        this.needAuth = !even.permitted
    }

    override fun showNotificationCount(result: NotificationCountBean) {
        // For example, a count of 0 sets isGone[3] to true, and a count of 4 sets it to false.
        // refreshGrid then pushes the change to the grid.
        isGone[3] = result.count == 0
        refreshGrid()
    }

    override fun showLoading() {
    }

    override fun showError(message: String, code: Int) {
    }

    override fun hideLoading() {
        // Stops the spinner that was started by the refresh listener and by onActivityCreated.
        requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_home).isRefreshing = false
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<XBanner>(R.id.home_banner).stopAutoPlay()
    }

    /**
     * Undoes what onActivityCreated set up: both presenters are detached and the EventBus
     * subscription is removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        communtiyServicePersenter.detachView()
        homeMessagePersenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Rebuilds the banner from scratch on every call. An empty bannerlist falls back to two
     * bundled drawables and leaves bannerList empty.
     */
    override fun showHomeMessage(bean: HomeMessageBean) {
        requireView().findViewById<XBanner>(R.id.home_banner).startAutoPlay()
        bannerImages.clear()
        bannerList.clear()
        if (bean.bannerlist.isNotEmpty()) {
            bean.bannerlist.apply {
                bannerList.addAll(this)
                this.forEachIndexed { _, b ->
                    bannerImages.add(b.imageurl)
                }
            }
            requireView().findViewById<XBanner>(R.id.home_banner).setData(bannerImages, null)
        } else {
            requireView().findViewById<XBanner>(R.id.home_banner).setData(
                mutableListOf(
                    R.mipmap.dw_home_top2,
                    R.mipmap.dw_home_top1
                ), null
            )
        }
    }

    /**
     * A network error shows the same two fallback drawables as an empty banner list.
     */
    override fun showNetworkError(message: String, code: Int) {
        requireView().findViewById<XBanner>(R.id.home_banner).startAutoPlay()
        requireView().findViewById<XBanner>(R.id.home_banner).setData(
            mutableListOf(
                R.mipmap.dw_home_top2,
                R.mipmap.dw_home_top1
            ), null
        )
    }

    override fun showFailure(message: String, code: Int) {
    }

    /**
     * page 1 replaces the list and any later page appends to it. For example, after a refresh page
     * is 1, the result clears and adds 5 items, and page becomes 2, so the next bottom scroll
     * requests page 2.
     */
    override fun showHomeMessageResult(result: HomeMessageBean) {
        if (page == 1) {
            messageList.clear()
        }
        messageList.addAll(result.bannerlist)
        homeMessageAdapter.notifyDataSetChanged()
        // An empty page tells the adapter there is nothing more to load. page is still incremented
        // after an empty page.
        if (result.bannerlist.isEmpty()) {
            homeMessageAdapter.loadMoreEnd()
        } else {
            homeMessageAdapter.loadMoreComplete()
        }
        page++
    }

    override fun releaseViews() {
    }
}
