/*
 * Shows house listings that a presenter loads page by page, filtered by criteria gathered in
 * params, in a list with swipe-to-refresh and load-more. The criteria come from three option
 * pickers, the search box's Enter key, the Tencent location SDK and a city picker. The city
 * picker's data is parsed from a bundled province JSON on a worker thread, which reports back
 * through mHandler. Each filter change reloads page 1 with mIsRefresh set, so showRentingMessage
 * replaces the list, while load-more appends the next page; mCurrentPageNumber tracks which page
 * comes next.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.JsonBean
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.mvp.presenter.RentingMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.RentingMessageView
import com.dorvelio.xqwk.ui.adapter.RentingAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showSettingDialog

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.android.synthetic.main.activity_renting.*

import org.json.JSONArray
import org.json.JSONObject

class RentingActivity : BaseActivity(), TencentLocationListener,RentingMessageView.View {

    /**
     * Both are read through the Preference delegate under the keys shown, with an empty string as
     * default. userid goes into every request, and userstatue decides in the add click whether the
     * posting screen opens.
     */
    private var userid by Preference(this,"userid","")
    private var userstatue by Preference(this,"userStatue","")

    /**
     * Rebuilt from params on every request and sent as the searchargs string.
     */
    private lateinit var searchargsObject: JSONObject
    /**
     * Set by every request and read by showRentingMessage, which clears houseList before appending
     * when it is true and then resets it.
     */
    private var mIsRefresh: Boolean = false
    /**
     * Inflated once in onCreate and handed to the adapter as its empty view when a response leaves
     * houseList empty.
     */
    private var notDataView: View? = null
    private lateinit var enptyTip: TextView
    private lateinit var empty: ImageView

    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var mLocationManager: TencentLocationManager
    /**
     * The city-parsing worker; mHandler creates it only while this is null, so parsing starts at
     * most once.
     */
    private var thread: Thread? = null
    /**
     * Turns true on msgParseDone; until then a click on the location row does nothing.
     */
    private var isLoaded: Boolean = false
    /**
     * Both are set by the item click from the listing's dealtype: 1 gives the rent unit and 2 the
     * sale unit.
     */
    private lateinit var typeCostString: String
    private lateinit var dealType: String

    var singlePicker: OptionsPickerView<String>? = null
    var roomPicker: OptionsPickerView<String>? = null
    /**
     * Message codes for mHandler: start the parse thread, parse finished, parse failed.
     */
    private val msgStartParse = 1
    private val msgParseDone = 2
    private val msgParseFailed = 3
    /**
     * Parsed provinces. Of the other three lists, options2Items gets the province names when the
     * city picker opens, options3Items holds the city names of each province and options4Items the
     * areas of each city.
     */
    private var options1Items: ArrayList<JsonBean> = ArrayList()
    private var options2Items = ArrayList<String>()
    private val options3Items = ArrayList<List<String>>()
    private val options4Items = ArrayList<List<List<String>>>()
    /**
     * Option labels for the pickers. Index 0 always means no filter, and for house type and deal
     * type the picked index itself is the value sent.
     */
    private var houseType = listOf("不限","住宅","写字楼","商业店铺","厂房")
    private var dRoom = listOf("不限", "1", "2", "3", "4", "5", "6", "7")
    private var dHall = listOf("不限", "0", "1", "2", "3", "4", "5")
    private var dDealType = listOf("不限","出租","出售")
    private var dCost = listOf("不限","1000以下","2000-3000","3000-5000","5000以上")

    /**
     * Tell the shared singlePicker callback which filter the current selection belongs to.
     */
    private var flagHouse = false
    private var flagDealType = false
    private var flagCost = false
    //选中索引
    private var houseIndex = 0
    private var dRoomIndex = 0
    private var dHallIndex = 0
    private var dToiletIndex = 0
    private var costIndex = 0

    /**
     * The stored indices reopen each picker at the last choice.
     */
    private var dDealTypeIndex = 0
    /**
     * params holds only the search criteria, serialized as JSON; params2 holds the outer request
     * fields, overwritten on each call.
     */
    private var params = HashMap<String, String>()
    private var params2 = HashMap<String, String>()
    private val rentingMessagePersenter by lazy {
        RentingMessagePersenter()
    }

    /**
     * The adapter is built on this same list, so changing houseList and calling
     * notifyDataSetChanged updates the screen.
     */
    private var houseList: MutableList<RentingMessageBean.HouseinfolistBean> = ArrayList()
    /**
     * Next page to request; load-more raises it, a failure lowers it, and a refresh or an empty
     * page resets it to 1.
     */
    private var mCurrentPageNumber = 1
    private val rentingMessageAdapter by lazy {
        RentingAdapter(this, houseList)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renting)
        img_renting_close.setOnClickListener(clickListener)
        line_renting_location.setOnClickListener(clickListener)
        tv_renting_add.setOnClickListener(clickListener)
        line_renting_room_select.setOnClickListener(clickListener)
        line_renting_house_select.setOnClickListener(clickListener)
        line_renting_selltype_select.setOnClickListener(clickListener)
        line_renting_roommoney_select.setOnClickListener(clickListener)

        // Attached before any load so the presenter's callbacks reach this view.
        rentingMessagePersenter.attachView(this)
        rcy_renting.layoutManager = LinearLayoutManager(this)
        rcy_renting.adapter = rentingMessageAdapter
        // Starts the province JSON parse on the worker thread; the city picker stays unavailable
        // until it finishes.
        mHandler.sendEmptyMessage(msgStartParse)
        // Asks for both location permissions one by one. The settings dialog shows only for a
        // denial with no rationale to show, which is a permanent refusal.
        RxPermissions(this)
                .requestEach(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
                .subscribe {
                    if (!it.granted&&!it.shouldShowRequestPermissionRationale) showSettingDialog(this,"是否去设置中打开定位权限？")
                }
        val from = layoutInflater
        val parent = rcy_renting.parent as ViewGroup
        // Inflated against the list's parent but not attached (false), so the adapter can place it
        // later.
        notDataView = from.inflate(R.layout.empty_view, parent, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        // Only the text line of the empty view is shown.
        empty.visibility = View.GONE
        enptyTip.text = "暂无房源信息"
        // Starts the location request; its callback puts a district into params but does not
        // reload, so a late fix only affects later loads.
        initLocation()
        buildRoomPicker()
        buildFilterPicker()

        // First load: page 1 as a refresh.
        getHouseMessageJson("1",true);
        rentingMessageAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, RentingShowActivity::class.java)
            var bundle = Bundle()
            var housetype: String
            // Codes 1 to 4 map to the labels in houseType order; any other code gives an empty
            // string.
            when(houseList[position].housetype){
                1 ->housetype="住宅"
                2 ->housetype="写字楼"
                3 ->housetype="商业店铺"
                4 ->housetype="厂房"
                else->housetype=""
            }
            when(houseList[position].dealtype){
                1 ->{
                    dealType = "出租"
                    typeCostString = "元/月"
                }
                2 ->{
                    dealType = "出售"
                    typeCostString = "万"
                }
            }
            bundle.putString("title", houseList[position].title)
            // Keeps the first ten characters of createtime, so the value must be at least ten
            // characters long or substring throws.
            bundle.putString("createtime", houseList[position].createtime.substring(0,10))
            // For example, cost 2500 with dealtype 1 becomes 2500 followed by the monthly rent
            // unit.
            bundle.putString("cost", houseList[position].cost.toString() + typeCostString)
            // For example, room 2, hall 1, toilet 1 gives "2室1厅1卫".
            bundle.putString("room", houseList[position].room.toString() + "室" + houseList[position].hall.toString() + "厅" + houseList[position].toilet.toString() + "卫")
            bundle.putString("acreage", houseList[position].acreage.toString())
            bundle.putString("housetype", housetype)
            bundle.putString("dealtype", dealType)
            bundle.putString("floor", houseList[position].floor)
            bundle.putString("orientation", houseList[position].orientation)
            bundle.putString("address", houseList[position].address)
            bundle.putString("district", houseList[position].description)
            bundle.putString("mobile", houseList[position].mobile)
            bundle.putString("contacts",houseList[position].contacts)
            bundle.putStringArrayList("images", houseList[position].imagesurl as ArrayList<String>?)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // Raises the page before requesting; showFailure lowers it again if the load fails.
        rentingMessageAdapter.setOnLoadMoreListener({
            mCurrentPageNumber += 1
            getHouseMessageJson(mCurrentPageNumber.toString(), false)
        }, rcy_renting)
        switch_layout_renting.setOnRefreshListener(refreshListener)

    }

    //请求数据
    private fun getHouseMessageJson(pateNum: String, isRefresh: Boolean) {
        // params2 is reused, so each call overwrites the same keys instead of adding new ones.
        params2.put("userid", userid)
        // Snapshot of the current criteria; later changes to params do not alter this request.
        searchargsObject = JSONObject(params)
        params2.put("option", "all")
        params2.put("page", pateNum)
        // Pages hold ten entries.
        params2.put("pagesize", "10")
        params2.put("searchargs", searchargsObject.toString())
        rentingMessagePersenter.loadRentingMessages(params2)
        mIsRefresh = isRefresh
        // A reload from page 1 restarts the paging, so the next load-more asks for page 2.
        if (isRefresh) mCurrentPageNumber = 1
    }

    /**
     * One picker serves three filters. Each click handler sets exactly one flag before showing it
     * (a click first clears all three, so a picker closed without a choice leaves none set), and
     * this callback clears that flag after use, so the flag says which filter the chosen index
     * belongs to.
     */
    fun buildFilterPicker(){
        singlePicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, op3,V ->
            if(flagHouse){
                // Index 0 removes the filter; any other index is sent as the housetype code, e.g.
                // 2 for the third label.
                when(options1){
                    0 -> params.remove("housetype")
                    else -> params.put("housetype",options1.toString())
                }
                houseIndex = options1
                flagHouse = false
            }else if(flagCost){
                // Indexes 1 and 4 send explicit numeric ranges; 2 and 3 send their label text,
                // e.g. "2000-3000".
                when(options1){
                    0 -> params.remove("cost")
                    1 -> params.put("cost", "0-1000")
                    4 -> params.put("cost", "5000-10000000000")
                    else -> params.put("cost",dCost[options1])
                }
                costIndex = options1
                flagCost = false
            }else if(flagDealType){
                when(options1){
                    0 -> params.remove("dealtype")
                    else -> params.put("dealtype",options1.toString())
                }
                dDealTypeIndex = options1
                flagDealType = false
            }
            // Any choice, in any of the three filters, reloads from page 1.
            getHouseMessageJson("1",true)
        }).setLayoutRes(R.layout.dialog_identification_select_building) { v ->
            val click = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
            click.setOnClickListener {
                singlePicker?.returnData()
                singlePicker?.dismiss()
            }
        }.setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build()
    }

    //房屋类型筛选器
    fun buildRoomPicker() {
        //条件选择器初始化，自定义布局

        roomPicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, op3,V ->
            val selections = listOf(options1,options2,op3)
            // Columns map in order to room, hall and toilet. Index 0 removes the key; room takes
            // its value from dRoom, hall and toilet from dHall. For example, selections (2, 1, 0)
            // send room "2" and hall "0" and remove toilet.
            val keys = listOf("room","hall","toilet")
            for((index,i) in selections.withIndex()){
                when(i){
                    0 -> params.remove(keys[index])
                    else -> {
                        if (index==0)
                            params.put(keys[index],dRoom[selections[index]])
                        else params.put(keys[index],dHall[selections[index]])
                    }
                }
            }
            // Stored so the next opening starts at the same three positions.
            dRoomIndex = options1
            dHallIndex = options2
            dToiletIndex = op3
            getHouseMessageJson("1",true)

        }).setLayoutRes(R.layout.dialog_identification_select_building) { v ->
            val click = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
            click.setOnClickListener {
                roomPicker?.returnData()
                roomPicker?.dismiss()
            }
        }.setLabels("室", "厅", "卫")
                .isCenterLabel(true)
                .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build()

    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Enter runs the search with the box text as roomName, once: on the key's release. An empty
        // box drops that filter. Returning true keeps the key from being handled further.
        if (event != null&&event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action != KeyEvent.ACTION_UP) return true
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard before the search runs.
            if (manager.isActive) manager.hideSoftInputFromWindow(currentFocus.windowToken,InputMethodManager.RESULT_UNCHANGED_SHOWN)//隐藏软键盘
            if (edit_renting_search.text.toString()==""){
                params.remove("roomName")
            }else{//搜索条件：小区名字
                params.put("roomName",edit_renting_search.text.toString())
            }
            getHouseMessageJson("1",true)

            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun initLocation() {
        // Admin-area level is requested so the result carries city and district names.
        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
        mLocationManager = TencentLocationManager.getInstance(this)
        val error = mLocationManager.requestLocationUpdates(locationRequest, this)
        // Only return code 3 shows a toast; other codes are not reported here.
        if (error == 3) Toast.makeText(this, "该设备用不了定位系统", Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("NewApi")
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // Updates stop after the first success with a location or after any error, so the label
        // changes at most once from this source.
        if (error == TencentLocation.ERROR_OK) {
            if (location != null) {
                tv_renting_location.text=location.city + location.district
                // The district filter is set here without a reload; the next request carries it.
                params.put("district",location.district)
                mLocationManager.removeUpdates(this)
            }
        } else {
            tv_renting_location.text = "定位失败"
            mLocationManager.removeUpdates(this)
        }
    }

    override fun onStatusUpdate(provider: String?, status: Int, desc: String?) {

    }

    override fun showRentingMessage(result: RentingMessageBean) {
        // A refresh response replaces the list; a load-more response is appended.
        if (mIsRefresh) {
            houseList.clear()
            mIsRefresh = false
        }
        val list = result.houseinfolist
        houseList.addAll(list)
        rentingMessageAdapter.notifyDataSetChanged()
        // An empty page ends load-more and resets paging, so a later load-more starts from page 2
        // again.
        if (list.size < 1) {
            rentingMessageAdapter.loadMoreEnd()
            mCurrentPageNumber = 1
        } else {
            rentingMessageAdapter.loadMoreComplete()
        }
        // The empty view is set only when nothing is left to show at all.
        if (houseList.size == 0) {
            rentingMessageAdapter.setEmptyView(notDataView)
        }
    }

    override fun showFailure(msg: String, code: Int) {
        handleHttpError(msg,code)
        // Only a failed load-more is rolled back; a failed refresh leaves the page counter alone.
        if (rentingMessageAdapter.isLoading()){
            rentingMessageAdapter.loadMoreFail()
            // The page did not come: a retry asks for it again.
            mCurrentPageNumber -= 1
        }
    }

    override fun showLoading() {
        switch_layout_renting.isRefreshing = true
    }

    override fun hideLoading() {
        switch_layout_renting.isRefreshing = false
    }

    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        // Pull-to-refresh reloads page 1 and replaces the list.
        switch_layout_renting.isRefreshing = true
        mCurrentPageNumber = 1
        getHouseMessageJson(mCurrentPageNumber.toString(), true)
    }
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(){
        override fun handleMessage(msg: Message){
            when(msg.what){
                msgStartParse -> {
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = Thread(Runnable { parseCityData() })
                        thread!!.start()
                    }

                }
                // Only now can the location row open the city picker.
                msgParseDone -> {
                    isLoaded = true
                }
                msgParseFailed -> {
                    Toast.makeText(this@RentingActivity, "Parse Failed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    //解析城市数据
    private fun parseCityData() {//解析数据

        // Runs on the worker thread; the results are read on the main thread only after
        // msgParseDone has set isLoaded.
        val JsonData = getJson(this, "province.json")
        val jsonBean = parseCityJson(JsonData)/*用Gson 转成实体*/
        //*****市级联动*****
        options1Items = jsonBean

        for (i in jsonBean.indices) {//遍历省份
            val cityList1 = ArrayList<String>()
            //该省的城市列表（第二级）
            val province_AreaList = ArrayList<List<String>>()
            //该省的所有地区列表（第三极）
            if (jsonBean[i].city!=null){
                val cityLength = jsonBean[i].city.size
                for (c in 0 until cityLength) {//遍历该省份的所有城市
                    val cityName = jsonBean[i].city[c]?.name
                    cityList1.add("$cityName")
                    /**
                     * 添加城市名
                     */
                    val cityAreaList = ArrayList<String>()
                    //该城市的所有地区列表

                    if (jsonBean[i].city[c]?.area != null) {//非空判断

                        // A null or empty area list becomes a single empty-string entry, so the
                        // third column always has at least one row.
                        if (jsonBean[i].city[c]?.area?.size==0){
                            cityAreaList.add("")
                        }else{
                            cityAreaList.addAll(jsonBean[i].city[c]?.area!!)
                        }

                    }else{
                        cityAreaList.add("")
                    }
                    province_AreaList.add(cityAreaList)//添加城市所有地区数据
                }
                //添加城市数据
                options3Items.add(cityList1)
                //添加地区数据
                options4Items.add(province_AreaList)
            }

        }
        // Sent even when parseCityJson reported a failure, so isLoaded turns true with whatever
        // was parsed.
        mHandler.sendEmptyMessage(msgParseDone)
    }
    /**
     * Joins the asset's lines with no separators. A read error is logged and the text read so far
     * is returned; the open call sits outside the try, so a missing asset throws to the caller.
     */
    fun getJson(context: Context, fileName: String): String {
        val assetManager = context.assets
        val bf = BufferedReader(InputStreamReader(
                assetManager.open(fileName)))
        val builder = StringBuilder()

        try {
            var line: String? = bf.readLine()
            while (line != null) {
                builder.append(line)

                line = bf.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bf.close()
        }

        return builder.toString()
    }
    /**
     * Converts each array element to JsonBean with Gson. On the first exception it stops, posts
     * msgParseFailed and returns the entries parsed so far, which may be none.
     */
    fun parseCityJson(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(msgParseFailed)
        }
        return detail
    }
    private fun showCityPicker() {

        // The three indices point into options3Items and options4Items. The label shows city plus
        // area, and the area alone becomes the district filter before a reload from page 1.
        val cityPicker = OptionsPickerBuilder(this, OnOptionsSelectListener{ options1, option2, options3,v ->
            tv_renting_location.text = options3Items[options1][option2]+options4Items[options1][option2][options3]
            params.put("district",options4Items[options1][option2][options3])
            getHouseMessageJson("1",true)

        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<String>()
        // Rebuilt from the province names on every opening so the list does not grow with repeated
        // use.
        options2Items.clear()
        for (i in options1Items.indices){
            options2Items.add(options1Items[i].name.toString())

        }
        // Linked three-level picker: province, then that province's cities, then that city's
        // areas.
        cityPicker?.setPicker(options2Items, options3Items, options4Items)
        cityPicker?.show()
    }
    private val clickListener = View.OnClickListener {
        // Every click clears all three flags first, so only the branch taken below sets one.
        flagHouse = false; flagCost = false; flagDealType = false
        when (it.id) {
            R.id.img_renting_close -> {
                finish()
            }
            R.id.line_renting_location -> {
                // Ignored until the province data is parsed.
                if (isLoaded) {
                    showCityPicker()
                }
            }
            R.id.line_renting_house_select -> {
                singlePicker?.setSelectOptions(houseIndex)
                singlePicker?.setPicker(houseType)
                singlePicker?.show()
                // Set after show; the callback reads it only when the user confirms a choice.
                flagHouse = true
            }
            R.id.line_renting_room_select -> {
                roomPicker?.setSelectOptions(dRoomIndex,dHallIndex,dToiletIndex)
                // Hall and toilet columns share the same dHall labels.
                roomPicker?.setNPicker(dRoom,dHall,dHall)
                roomPicker?.show()
            }
            R.id.line_renting_roommoney_select -> {
                singlePicker?.setSelectOptions(costIndex)
                singlePicker?.setPicker(dCost)
                singlePicker?.show()
                flagCost = true
            }
            R.id.line_renting_selltype_select -> {
                singlePicker?.setSelectOptions(dDealTypeIndex)
                singlePicker?.setPicker(dDealType)
                singlePicker?.show()
                flagDealType = true
            }
            R.id.tv_renting_add -> {
                // Only status "1" opens the posting screen; any other value shows the dialog.
                if (this.userstatue=="1"){
                    val intent = Intent(this,RentingHouseMessageActivity::class.java)
                    startActivity(intent)
                }else{
                    val dialog = DialogShow2()
                    dialog.show(fragmentManager,"您暂无发布权限")
                }
            }
            else -> {
            }

        }

    }
}
