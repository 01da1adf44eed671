/*
 * Walks the user through choosing a city, community, building unit and room, then submits the
 * chosen room with the user's details as multipart form parts. onCreate wires the shared click
 * listener, builds both option pickers, reads the intent extras, attaches the presenter and starts
 * a one-shot Tencent location fix that can fill in the city. Each step is gated on the one before
 * it: a community comes back through onActivityResult, the building and floor data come back
 * through showBuilding and showFloors, and picker selections set the IDs used by the next request.
 * Picking at a higher level clears the IDs below it. Submission needs a room ID, and success opens
 * IdentificationRecordActivity.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.IdentifaicationBuildingsBean
import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.IdentificationGetFoorsBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IndentificationRequestPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.IndentificationRequestView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showGoSettingDialog
import com.dorvelio.xqwk.util.showToast
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocateState
import com.zaaach.citypicker.model.LocatedCity

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_identification_register_secind.*

import okhttp3.MultipartBody

/**
 * Acts as both the Tencent location listener and the presenter's view, so location fixes and
 * server replies all come back through callbacks on this activity.
 */
class IdentificationRegisterSecindActivity : BaseActivity(),
        TencentLocationListener,
        IndentificationRequestView.View {


    /**
     * Read through the Preference delegate under the "userid" key, with an empty default; it is
     * sent as the "userid" form field on submit.
     */
    private var userid by Preference(this, "userid", "")

    /**
     * Set in readIntentExtras; userType decides whether the owner name and phone fields are added
     * to the submitted form.
     */
    private lateinit var userType: String
    private lateinit var typeName: String
    /**
     * Assigned only when userType is "1" or "2", which is also the only case in which the submit
     * branch reads them.
     */
    private lateinit var householdName: String
    private lateinit var householdPhone: String


    /**
     * Three parallel lists: index i in each refers to the same building, so the picker's first
     * index can be used on the raw beans, the building names and the per-building unit names
     * alike.
     */
    private lateinit var identificathionBudingMessage: MutableList<IdentifaicationBuildingsBean>
    private lateinit var identificathionBuding: MutableList<String>
    private lateinit var identificathionBudingBean: MutableList<MutableList<String>>

    /**
     * Same parallel layout as the building lists, keyed by floor index, with room names as the
     * inner lists.
     */
    private lateinit var identificathionFloorsMessage: MutableList<IdentificationGetFoorsBean>
    private lateinit var identificathionFloors: MutableList<String>
    private lateinit var identificathionFloorsBean: MutableList<MutableList<String>>


    /**
     * Becomes true once a city is shown, from either a location fix or a pick; the community step
     * refuses to open until then.
     */
    private var cityClick: Boolean = false
    /**
     * True only while CityPicker is waiting on a relocation started from onLocate, so
     * onLocationChanged reports back to the picker only in that case.
     */
    private var nowCity: Boolean = false
    /**
     * Selection IDs used by the later requests; a new community clears the other three, and a new
     * building unit clears roomid.
     */
    private var CommunityId: String? = null
    private var BuildingId: String? = null
    private var unitId: String? = null
    private var roomid: String? = null

    /**
     * Built once in onCreate and refilled with new data each time showBuilding or showFloors runs.
     */
    private var buildingPicker: OptionsPickerView<String>? = null
    private var floorPicker: OptionsPickerView<String>? = null

    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var mLocationManager: TencentLocationManager
    /**
     * Stays null until the first successful fix; it is passed to CityPicker as the located entry.
     */
    private var locatedCity: LocatedCity? = null

    fun getBuildingPicker(): OptionsPickerView<String>? {
        return buildingPicker
    }

    fun getFloorPicker(): OptionsPickerView<String>? {
        return floorPicker
    }


    private val indentificationRequestPresenter by lazy { IndentificationRequestPresenterImpl() }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }

    /**
     * Writes the fixed city into the city field and enables the community step, and forwards the
     * result to CityPicker if it asked for one. A failed fix only reaches the picker; the initial
     * automatic fix failing leaves the field empty and cityClick false.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            if (location != null) {
                locatedCity = LocatedCity(location.city, location.city, "")
                tv_identifi_second_city_select.text = colorText(location.city, "#000000")
                cityClick = true
                if (nowCity) {
                    CityPicker.getInstance().locateComplete(LocatedCity(location.city, location.city, ""), LocateState.SUCCESS)
                    nowCity = false
                }
            }
        }else{
            if (nowCity) {
                CityPicker.getInstance().locateComplete(LocatedCity("定位失败","定位失败", ""), LocateState.FAILURE)
                nowCity = false
            }
        }
        // Stops updates after every callback, so each request yields one result; onLocate has to
        // request again.
        mLocationManager.removeUpdates(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_identification_register_secind)
        img_identification_back.setOnClickListener(clickListener)
        line_identifi_second_city.setOnClickListener(clickListener)
        line_identifi_second_community.setOnClickListener(clickListener)
        line_identifi_second_building.setOnClickListener(clickListener)
        line_identifi_second_floor.setOnClickListener(clickListener)
        btn_identification_second_put.setOnClickListener(clickListener)

        // The pickers are built before the presenter is attached, so they already exist whenever
        // showBuilding or showFloors fills them.
        initBuildingPicker()
        initFloorPicker()
        readIntentExtras()
        indentificationRequestPresenter.attachView(this)

        // 动态权限申请
        RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(Consumer<Permission> { permission ->
                    if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        showGoSettingDialog(this, "是否去设置中打开定位权限？")
                    }
                })
        //获取腾讯定位
        startLocating()
    }

    private fun startLocating() {


        // The admin-area request level is what supplies location.city, which is the only field
        // read in onLocationChanged.
        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)

        // 创建定位管理器
        mLocationManager = TencentLocationManager.getInstance(this)

        // The results are delivered to onLocationChanged on this activity.
        val error: Int = mLocationManager.requestLocationUpdates(locationRequest, this)

        if (error == 3) {
            Toast.makeText(this, "该设备用不了定位系统", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 获取传递过来的参数
     */
    private fun readIntentExtras() {
        val extras = intent.extras
        userType = extras.get("identifitype").toString()
        // Type "0" reads only the name, while types "1" and "2" also read the household owner's
        // name and phone.
        if (userType == "0") {
            typeName = extras.get("").toString()
        } else if (userType == "1" || userType == "2") {
            typeName = extras.get("").toString()
            householdName = extras.get("householdname").toString()
            householdPhone = extras.get("householdphone").toString()
        }
    }


    /**
     * 城市选择器
     */

    private fun showCityPicker() {
        //设置热门城市
        val hotCities = ArrayList<HotCity>()
        hotCities.add(HotCity("广州", "广东", "101280101"))
        hotCities.add(HotCity("深圳", "广东", "101280101"))

        // The CityPicker singleton is reconfigured every time it opens, so it always gets the
        // latest locatedCity, which may still be null.
        CityPicker.getInstance().setFragmentManager(supportFragmentManager)
                .enableAnimation(true)
                .setAnimationStyle(R.style.CustomAnim)
                .setLocatedCity(locatedCity)
                .setHotCities(hotCities)
                .setOnPickListener(object : OnPickListener {

                    override fun onPick(position: Int, city: City?) {
                        // Ignores a null pick and the failure entry that onLocationChanged posts
                        // to the picker.
                        if (city != null && city.name != "定位失败") {
                            //城市名补全“市”后缀
                            if (city.name.substring(city.name.length - 1, city.name.length) == "市") {
                                tv_identifi_second_city_select!!.text = colorText(city.name, "#000000")
                            } else {
                                tv_identifi_second_city_select.text = colorText(city.name + "市", "#000000")
                            }
                            cityClick = true
                        }

                    }

                    // Marks the activity as waiting before it re-requests, so the resulting
                    // onLocationChanged call answers the picker with locateComplete.
                    override fun onLocate() {
                        nowCity = true
                        mLocationManager.requestLocationUpdates(locationRequest, this@IdentificationRegisterSecindActivity)
                    }
                }).show()
    }


    /**
     * 楼栋单元数据返回，填充选择器
     */
    override fun showBuilding(result: IdentificathionBuding) {

        // Like the floor lists, these are always reset, so a response without buildings clears
        // earlier ones.
        identificathionBuding = ArrayList<String>()
        identificathionBudingBean = ArrayList<MutableList<String>>()
        identificathionBudingMessage = ArrayList<IdentifaicationBuildingsBean>()
        // A null building list is treated as empty and leads to the not-found dialog below.
        if (result.data.buildings != null) {
            identificathionBudingMessage.addAll(result.data.buildings!!)
        }

        if (!identificathionBudingMessage.isEmpty()) {
            for (i in 0 until identificathionBudingMessage.size) {
                // For each building, its name goes into the outer list and its unit names into one
                // inner list. A building with no units gets a single placeholder entry so the
                // second column is never empty. For example, A with units [1, 2] and B with none
                // gives [A, B] and [[1, 2], [placeholder]].
                identificathionBuding.add(identificathionBudingMessage[i].name!!)  //获取父级
                val unitList = ArrayList<String>()
                if (!identificathionBudingMessage[i].units!!.isEmpty()) {
                    for (k in 0 until identificathionBudingMessage[i].units!!.size) {  //添加单元
                        unitList.add(identificathionBudingMessage[i].units!![k].name!!)
                    }
                } else {
                    unitList.add("暂无信息")
                }
                identificathionBudingBean.add(unitList)
            }
            // The outer and inner lists are passed together, so picker index pairs map straight
            // back into them.
            buildingPicker?.setPicker(identificathionBuding, identificathionBudingBean)
            buildingPicker?.show()
        } else {
            val show = DialogShow2()
            show.show(fragmentManager, "未找到该小区楼栋单元")
        }
    }


    /**
     * 错误提示
     */
    override fun showError(msg: String?, errorCode: Int) {
        val show = DialogShow2()
        show.show(fragmentManager, msg)
    }

    /**
     * 页面显示 楼层房间
     */

    override fun showFloors(result: IdentificationGetFoors) {

        identificathionFloorsMessage = ArrayList<IdentificationGetFoorsBean>()
        identificathionFloors = ArrayList<String>()
        identificathionFloorsBean = ArrayList<MutableList<String>>()

        // Unlike showBuilding, this asserts data is non-null; a null floor list is still treated
        // as empty.
        if (result.data!!.floors != null) {
            identificathionFloorsMessage.addAll(result.data!!.floors!!)
        }
        if (!identificathionFloorsMessage.isEmpty()) {
            // Built the same way as the building lists. Rooms supply only their names for display,
            // and the selection listener later reads the room's uuid from the bean at the same
            // index.
            for (i in 0 until identificathionFloorsMessage.size) {
                identificathionFloors.add(identificathionFloorsMessage[i].floorname!!)  //获取楼层
                var roomList = ArrayList<String>()
                if (!identificathionFloorsMessage[i].rooms!!.isEmpty()) {
                    for (k in 0 until identificathionFloorsMessage[i].rooms!!.size) {  //添加房间
                        roomList.add(identificathionFloorsMessage[i].rooms!![k].name!!)
                    }
                } else {
                    roomList.add("暂无数据")
                }
                identificathionFloorsBean.add(roomList)
            }
            floorPicker?.setPicker(identificathionFloors, identificathionFloorsBean)
            floorPicker?.show()
        } else {
            val show = DialogShow2()
            show.show(fragmentManager, "未找到该小区楼层房间")
        }

    }

    /**
     * 错误接收
     */
    override fun showNetworkError(msg: String?, errorCode: Int) {
        val show = DialogShow2()
        show.show(fragmentManager, msg)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if the record activity is already in the task, the
     * activities above it, this one included, are finished.
     */
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        showToast(this@IdentificationRegisterSecindActivity, "提交成功")
        var intent =Intent(this , IdentificationRecordActivity::class.java)
        intent.flags =Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun showFailure(msg: String?, errorCode: Int) {
        // A null message is passed on as an empty string.
        handleHttpError(msg ?: "", errorCode)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }






    /**
     * 初始化楼栋单元选择器
     */

    fun initBuildingPicker() {
        // options1 indexes the building and options2 the unit, within the parallel lists that
        // showBuilding filled.
        buildingPicker = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                try {
                    // Picking the placeholder unit shows a prompt and sets no IDs.
                    if (identificathionBudingBean[options1][options2] == "暂无信息") {
                        val show = DialogShow2()
                        show.show(fragmentManager, "请选择正确信息")
                    } else {
                        tv_buildings.text = colorText(identificathionBuding[options1] + identificathionBudingBean[options1][options2], "#000000")  //显示的是父级的name
                        //赋值
                        val selectedBuilding = identificathionBudingMessage[options1]
                        // BuildingId comes from the building bean and unitId from the unit at the
                        // same index. roomid is cleared because any earlier room belonged to
                        // another unit.
                        BuildingId = selectedBuilding?.building.toString()
                        unitId = selectedBuilding?.units?.get(options2)?.id.toString()//赋值
                        roomid = null

                    }
                } catch (e: Exception) {
                    // Any exception here, such as an index that does not match the current lists,
                    // is reported to Bugly rather than crashing the activity.
                    CrashReport.postCatchedException(e)
                }

            }
        }).setLayoutRes(R.layout.dialog_identification_select_building,
                object : CustomListener {
                    override fun customLayout(v: View?) {
                        // The custom layout's finish button calls returnData, which delivers the
                        // current wheel positions to the listener above, and then closes the
                        // dialog.
                        val finish = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
                        finish.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                buildingPicker?.returnData()
                                buildingPicker?.dismiss()
                            }
                        })
                    }
                }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .setLabels("", "", "")
                .isDialog(true)
                .build()


    }

    fun initFloorPicker() {
        // options1 indexes the floor and options2 the room, within the lists that showFloors
        // filled.
        floorPicker = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                try {
                    if (identificathionFloorsBean[options1][options2] == "暂无数据") {
                        val show = DialogShow2()
                        show.show(fragmentManager, "请选择正确信息")
                    } else {
                        // Shows the floor and room with their unit characters, so floor "3" and
                        // room "301" display as "3层301房".
                        tv_floors.text = colorText(identificathionFloors[options1] + "层" + identificathionFloorsBean[options1][options2] + "房", "#000000")  //显示的是父级的name

                        val selectedFloor = identificathionFloorsMessage[options1]
                        // Only the room's uuid is stored; it is the value submitted as "roomuuid".
                        roomid = selectedFloor?.rooms?.get(options2)?.uuid//赋值

                    }
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }

            }
        }).setLayoutRes(R.layout.dialog_identification_select_building,
                object : CustomListener {
                    override fun customLayout(v: View?) {
                        val finish = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
                        finish.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                floorPicker?.returnData()
                                floorPicker?.dismiss()
                            }
                        })
                    }
                }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isCenterLabel(false)
                .isDialog(true)
                .build()
    }

    /**
     * 小区选择结果返回
     */
    @SuppressLint("ResourceAsColor")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the community search started from the click listener.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                CommunityId = data?.getStringExtra("CommunityID")
                // A new community drops the building, unit and room picked under the previous one.
                BuildingId = null; unitId = null; roomid = null
                tv_buildings.text = ""; tv_floors.text = ""
                tv_community_name.text = colorText(data?.getStringExtra("CommunityName")!!, "#000000")
            }
        }
    }

    /**
     * Colours the whole string with the parsed colour. SPAN_INCLUSIVE_INCLUSIVE makes text later
     * inserted at either end take the same colour.
     */
    private fun colorText(str: String, color: String): SpannableStringBuilder {
        val textAnimateStrBuilder = SpannableStringBuilder(str)
        val ss = ForegroundColorSpan(Color.parseColor(color))
        textAnimateStrBuilder.setSpan(ss, 0, textAnimateStrBuilder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return textAnimateStrBuilder
    }


    /**
     * Enforces the order of steps: the community needs a city, the building needs a community, the
     * floor needs community, building and unit IDs, and submit needs a room ID. Each failed check
     * shows a prompt instead.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.getId()) {
            R.id.img_identification_back -> finish()

            R.id.line_identifi_second_city -> showCityPicker()

            R.id.line_identifi_second_community -> if (cityClick) {
                val intent = Intent(this, IdentificationRegisterSearchActivity::class.java)
                val bundle = Bundle()
                // The displayed city text is what gets sent, including any suffix added in onPick.
                val city = tv_identifi_second_city_select!!.text.toString()
                bundle.putString("city", city)
                intent.putExtras(bundle)
                startActivityForResult(intent, 1)
            } else {
                val show = DialogShow2()
                show.show(fragmentManager, "请选择城市信息")
            }

            R.id.line_identifi_second_building ->
                if (CommunityId != null) {
                    indentificationRequestPresenter.loadBuildings(CommunityId!!)
                } else {
                    val show = DialogShow2()
                    show.show(fragmentManager, "请选择小区信息")
                }

            R.id.line_identifi_second_floor ->
                if (BuildingId != null && unitId != null && CommunityId != null) {
                    indentificationRequestPresenter.loadFloors(BuildingId!!, unitId!!, CommunityId!!)
                }else{
                    val show = DialogShow2()
                    show.show(fragmentManager, "请选择楼栋信息")
                }


            R.id.btn_identification_second_put ->
                if (!roomid.isNullOrEmpty()) {
                    val builder = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                    // Owner fields are added only for types "1" and "2". The built body's parts,
                    // rather than the body itself, are handed to the presenter.
                    builder.addFormDataPart("userid", userid)
                    builder.addFormDataPart("type", userType)
                    if (userType == "1" || userType == "2"){
                        builder.addFormDataPart("ownername", householdName)
                        builder.addFormDataPart("ownermobile", householdPhone)
                    }
                    builder.addFormDataPart("username", typeName)
                    builder.addFormDataPart("roomuuid", roomid!!)
                    //提交数据
                    val parts = builder.build().parts()
                    indentificationRequestPresenter.putIdentificationMessage(parts)
                } else {
                    val show = DialogShow2()
                    show.show(fragmentManager, "请将信息填写完整")
                }

        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the view passed to attachView in onCreate.
        indentificationRequestPresenter.detachView()
        // Also removes any location request still pending, for example one started from onLocate
        // with no result yet.
        mLocationManager.removeUpdates(this)
    }

}
