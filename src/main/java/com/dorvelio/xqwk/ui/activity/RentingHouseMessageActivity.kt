/*
 * Lists the current user's published listings in a RecyclerView and lets them toggle a listing's
 * status, open its details, edit it or delete it. onCreate attaches both presenters and calls
 * requestHouseList. RentingMessagePersenter answers through showRentingMessage, which refills
 * houseList and redraws the adapter. Status changes and deletions go through
 * RentingHouseMessagePersenter, and the row index and pending data are kept in fields until
 * showSetResult or showSetSuccess applies them. Publishing and editing open RentingHouseActivity
 * for a result with codes 1020 and 1010, and either return reloads the list.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RentingHouseMessagePersenter
import com.dorvelio.xqwk.mvp.presenter.RentingMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.RentingHouseMessageView
import com.dorvelio.xqwk.mvp.vieww.RentingMessageView
import com.dorvelio.xqwk.ui.adapter.RentingHouseMessageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToast
import kotlinx.android.synthetic.main.activity_renting_house_message.*

class RentingHouseMessageActivity : BaseActivity(), RentingHouseMessageView.View, RentingMessageView.View {
    // Shared by every request, so each caller clears it first; otherwise keys from an earlier
    // call, such as option or status, would be sent along with the next request.
    private val params: HashMap<String, String> = HashMap()//请求参数集合
    private val rentingMessagePersenter by lazy { RentingMessagePersenter() }//查询已发房源信息Presenter
    private val rentingHouseMessagePersenter by lazy { RentingHouseMessagePersenter() }//统一接口Presenter
    // Delegated to Preference under the key "userid" with "" as the default, and read each time a
    // request's params are built.
    private var userid: String by Preference(this, "userid", "")
    private lateinit var  notDataView: View//adapter的listView为空时的页面
    private lateinit var  empty: ImageView//adapter的listView为空时的图标
    private lateinit var  enptyTip: TextView//adapter的listView为空时的描述
    // Holds the pending change between updateStatus and showSetResult together with
    // changePosition; a later toggle overwrites both before the earlier result arrives.
    private lateinit var changeMessage: RentingMessageBean.HouseinfolistBean//将要修改上下架状态的房源Bean
    // Assigned, together with dealType, only in the item-click branch and only when dealtype is 1
    // or 2.
    private lateinit var typeCostString: String//房源出租、出售类型和价格单位判断
    private lateinit var dealType: String//房源出租、出售类型判断
    private var changePosition = 0//将要修改上下架状态的房源的position
    private var deletePosition = 0//将要删除的房源position
    // The same list instance is handed to the adapter, so changes made here show up after a notify
    // call.
    private val houseList = mutableListOf<RentingMessageBean.HouseinfolistBean>()//已发布房源信息的list
    //RecyclerView适配器
    private val rentingHouseMessageAdapter by lazy { RentingHouseMessageAdapter(this, houseList) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renting_house_message)
        btn_add_renting_house.setOnClickListener(clickListener)
        // Both presenters are attached before requestHouseList so that its response can reach this
        // view.
        rentingMessagePersenter.attachView(this)
        rentingHouseMessagePersenter.attachView(this)
        requestHouseList()
        img_renting_house_message_close.setOnClickListener(clickListener)
        //将RecyclerView和适配器进行绑定
        rcy_renting_house_message.layoutManager = LinearLayoutManager(this)
        rcy_renting_house_message.adapter = rentingHouseMessageAdapter
        // Inflated with the RecyclerView's parent for layout params but not attached;
        // refreshAdapter installs it on the adapter only when the list is empty.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rcy_renting_house_message.parent as ViewGroup, false)
        empty = notDataView.findViewById(R.id.empty_view_ic)
        enptyTip = notDataView.findViewById(R.id.empty_view_tv)
        // Only the text line of the empty view is shown; its icon stays hidden.
        empty.visibility = View.GONE
        enptyTip.text = "暂无发布的房源信息"
        rentingHouseMessageAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            //子选项点击事件集合
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    //点击下架跟上架时
                    R.id.btn_renting_house_item_type -> {
                        // Status 1 asks for 2, and any other value asks for 1; for example, a row
                        // with status 2 sends status "2"→"1".
                        if (houseList[position].status == 1) updateStatus(position, 2) else updateStatus(position, 1)
                    }
                    //点击条目
                    R.id.content -> {
                        val intent = Intent(this@RentingHouseMessageActivity, RentingShowActivity::class.java)
                        // Maps the numeric house type to its display label; codes outside 1 to 4
                        // give an empty string.
                        val housetype = when (houseList[position].housetype) {
                            1 -> "住宅"
                            2 -> "写字楼"
                            3 -> "商业店铺"
                            4 -> "厂房"
                            else -> ""
                        }
                        when (houseList[position].dealtype) {
                            1 -> {
                                dealType = "出租"
                                typeCostString = "元/月"
                            }
                            2 -> {
                                dealType = "出售"
                                typeCostString = "万"
                            }
                        }
                        val bundle = Bundle()
                        bundle.putString("title", houseList[position].title)
                        // Keeps the first 10 characters, so a value like "2020-01-01 10:00:00"
                        // gives only its date part; a string shorter than 10 makes substring
                        // throw.
                        val createtime = houseList[position].createtime.substring(0, 10)
                        bundle.putString("createtime", createtime)
                        // Cost joined with its unit, for example cost 1500 with dealtype 1 becomes
                        // "1500元/月".
                        bundle.putString("cost", houseList[position].cost.toString() + typeCostString)
                        // Built from the three counts, for example room "2", hall "1", toilet "1"
                        // becomes "2室1厅1卫".
                        bundle.putString("room", houseList[position].room + "室" + houseList[position].hall + "厅" + houseList[position].toilet + "卫")
                        bundle.putString("acreage", houseList[position].acreage.toString())
                        bundle.putString("housetype", housetype)
                        bundle.putString("dealtype", dealType)
                        bundle.putString("floor", houseList[position].floor)
                        bundle.putString("orientation", houseList[position].orientation)
                        bundle.putString("address", houseList[position].address)
                        bundle.putString("district", houseList[position].description)
                        bundle.putString("mobile", houseList[position].mobile)
                        bundle.putString("contacts", houseList[position].contacts)
                        // The cast succeeds only if imagesurl is an ArrayList at runtime.
                        bundle.putStringArrayList("images", houseList[position].imagesurl as ArrayList<String>)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                    //点击编辑
                    R.id.line_renting_house_item_type -> {
                        //必须为已下架状态
                        if (houseList[position].status == 2) {
                            val intent = Intent(this@RentingHouseMessageActivity, RentingHouseActivity::class.java)
                            // The edit page receives a zero-based index as a string, so type 1
                            // becomes "0" and type 4 becomes "3"; unknown codes pass the
                            // placeholder prompt instead.
                            val housetype = when (houseList[position].housetype) {
                                1 -> "0"
                                2 -> "1"
                                3 -> "2"
                                4 -> "3"
                                else -> "请选择房屋类型"
                            }
                            val bundle = Bundle()
                            // "1010" marks edit mode for RentingHouseActivity and matches the
                            // request code checked in onActivityResult.
                            bundle.putString("changStatue", 1010.toString())
                            bundle.putString("roomId", houseList[position].id.toString())
                            bundle.putString("title", houseList[position].title)
                            bundle.putString("roomName", houseList[position].roomName)
                            bundle.putString("roomUuid", houseList[position].roomUuid)
                            bundle.putString("housetype", housetype)
                            bundle.putString("dealtype", houseList[position].dealtype.toString())
                            bundle.putString("cost", houseList[position].cost.toString())
                            bundle.putString("acreage", houseList[position].acreage.toString())
                            bundle.putString("room", houseList[position].room)
                            bundle.putString("hall", houseList[position].hall)
                            bundle.putString("toilet", houseList[position].toilet)
                            bundle.putString("orientation", houseList[position].orientation)
                            bundle.putString("district", houseList[position].description)
                            bundle.putString("contacts", houseList[position].contacts)
                            bundle.putString("mobile", houseList[position].mobile)
                            bundle.putStringArrayList("images", houseList[position].imagesurl as ArrayList<String>)
                            intent.putExtras(bundle)
                            //跳转类中需要用后加有返回值的startActivityForResult
                            startActivityForResult(intent, 1010)
                        } else {
                            //如果不是下架状态则异常提醒
                            val dialog = DialogShow2()
                            // The warning text is passed as the second argument of show.
                            dialog.show(fragmentManager, "需下架后才可编辑")
                        }
                    }
                    //点击删除
                    R.id.tv_house_delde -> {
                        //必须为已下架状态
                        if (houseList[position].status == 2) {
                            val dialog = DialogTip(this@RentingHouseMessageActivity)
                            dialog.setMessage("确认删除房屋信息？")
                            dialog.setYesAction("确定", object : DialogTip.onYesOnclickListener {
                                override fun onYesClick() {
                                    // A deletion sends only userid in params; the listing id is
                                    // passed to deleteMessage separately.
                                    params.clear()
                                    params["userid"] = userid
                                    rentingHouseMessagePersenter.deleteMessage(houseList[position].id.toString(), params)
                                    // Recorded so that showSetSuccess knows which row to remove.
                                    deletePosition = position
                                    dialog.dismiss()
                                }
                            })
                            dialog.setCancelAction("取消", object : DialogTip.onNoOnclickListener {
                                override fun onNoClick() {
                                    dialog.dismiss()
                                }
                            })
                            dialog.show()
                        } else {
                            //如果不是下架状态则异常提醒
                            val dialog = DialogShow2()
                            dialog.show(fragmentManager, "需下架后才可删除")
                        }
                    }
                }
            }
        })
    }

    /**
     * 点击事件的增加
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
        //发布房源按钮发布房源
            R.id.btn_add_renting_house -> {
                // Publish mode carries no listing data; 1020 serves both as the changStatue flag
                // and as the request code.
                val intent = Intent(this@RentingHouseMessageActivity, RentingHouseActivity::class.java)
                val bundle = Bundle()
                //发布跳转设置标记值1020，使用后加有返回值的startActivityForResult进行启动
                bundle.putString("changStatue", 1020.toString())
                intent.putExtras(bundle)
                startActivityForResult(intent, 1020)
            }
            //返回
            R.id.img_renting_house_message_close -> finish()
        }
    }

    /**
     * 请求已发布房源列表
     */
    private fun requestHouseList() {
        // Always asks for page 1 with pagesize 100, so one call returns at most 100 listings, and
        // no further pages are requested here.
        params.clear()
        params["userid"] = userid
        params["option"] = "my"
        params["page"] = "1"
        params["pagesize"] = "100"
        rentingMessagePersenter.loadRentingMessages(params)
    }

    /**
     * 改变房源上下架状态（上架为1、下架为2）
     */
    private fun updateStatus(position: Int, status: Int) {
        // Only userid and the new status go in params; the listing id is passed to
        // changeHouseStatus as its own argument.
        params.clear()
        params["userid"] = userid
        params["status"] = status.toString()
        rentingHouseMessagePersenter.changeHouseStatus(this.houseList[position].id.toString(), params)
        // changeMessage is a copy with the new status; the row keeps its status until
        // showSetResult, on the server's success, hands this copy to the adapter at changePosition.
        changeMessage = houseList[position].copy(status = status)
        changePosition = position
    }

    override fun onResume() {
        super.onResume()
    }

    // Both request codes reload the whole list; resultCode and data are not checked, so a
    // cancelled return also reloads.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //当房源发布或编辑出租房源页面带回返回值时
        if (requestCode == 1020) {
            //当点击发布的时候或编辑出租房源页面点击上传的时候，刷新页面
            requestHouseList()
        } else if (requestCode == 1010) {
            requestHouseList()
        }
    }

    // Replaces the list contents instead of appending, so a reload never duplicates rows.
    override fun showRentingMessage(result: RentingMessageBean) {
        houseList.clear()
        if (result.houseinfolist.isNotEmpty()) {
            houseList.addAll(result.houseinfolist)
        }
        refreshAdapter()
    }

    // Redraws from houseList; the empty view is installed only when the list has no items.
    private fun refreshAdapter() {
        rentingHouseMessageAdapter.notifyDataSetChanged()
        if (this.houseList.size == 0) {
            rentingHouseMessageAdapter.setEmptyView(notDataView)
        }
    }

    // Failures from the listing query are passed to BaseActivity's handleHttpError.
    override fun showFailure(description: String, code: Int) {
        handleHttpError(description, code)
    }

    // Removes the row at the index recorded when the deletion was confirmed, then refreshes so the
    // empty view appears if it was the last item.
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        //删除房源成功
        houseList.removeAt(deletePosition)
        refreshAdapter()
        showToast(this, "删除成功")
    }

    /**
     * 接口调用失败
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        // The error text is passed as the second argument of DialogShow2.show, in the same way as
        // the status warnings.
        val dialog = DialogShow2()
        dialog.show(fragmentManager, errorMsg)
    }

    // Puts the status-updated copy made in updateStatus into the adapter at changePosition, so the
    // row shows its new status only after the server reports success.
    override fun showSetResult(result: UserMessageSetSuccess) {
        rentingHouseMessageAdapter.setData(changePosition, changeMessage)
    }

    /**
     * 接口调用失败
     */
    override fun showNetworkError(errorMsg: String, errorCode: Int) {
        // Network failures show the same dialog as showError.
        val dialog = DialogShow2()
        dialog.show(fragmentManager, errorMsg)
    }

    override fun showLoading() {
        // Uses the shared loadingDialog instance; the presenters pair this call with hideLoading.
        loadingDialog.instance.show(fragmentManager, "dialog")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    // The presenters attached in onCreate are detached here when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        rentingMessagePersenter.detachView()
        rentingHouseMessagePersenter.detachView()
    }
}
