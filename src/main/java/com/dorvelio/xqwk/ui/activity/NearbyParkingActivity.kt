/*
 * Shows parking lots near the user: one fix from the Tencent location SDK supplies longitude and
 * latitude, the presenter loads lots around that point, and the result fills a list with a header
 * row. A search field sends each non-empty text change to the presenter and shows the returned
 * names in an overlay list. Picking a name reloads the lots around that name's coordinates. Both
 * requests share one parameter map, and the refreshing flag links a picked name to the next list
 * result. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.mvp.presenter.NearbyParkingPersenter
import com.dorvelio.xqwk.mvp.vieww.NearbyParkingView
import com.dorvelio.xqwk.ui.adapter.NearbyParkingAdapter
import com.dorvelio.xqwk.ui.adapter.NearbyParkingSearchAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.enableGps
import com.dorvelio.xqwk.util.isLocationEnabled
import com.dorvelio.xqwk.util.showGoToSettingDialog
import kotlinx.android.synthetic.main.activity_nearby_parking.*

/**
 *
 * 附近车场
 */
class NearbyParkingActivity : BaseActivity(), TencentLocationListener, NearbyParkingView.View {


    // The adapter gets this list once, so it is cleared and refilled in place, never replaced.
    private val nearbyParkingList: MutableList<NearbyParkingBean.ParkinglistBean> = ArrayList()
    private var locationRequested: Boolean = false
    // Set when a search suggestion is picked; the next successful list result clears the
    // suggestions and resets it.
    private var refreshing: Boolean = false
    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var mLocationManager: TencentLocationManager
    private val mNearbyParkingPersenter by lazy {
        NearbyParkingPersenter()
    }
    // Shared by every request; after a fix it holds lng and lat, and typing adds keywords beside
    // them.
    private val requestParams: HashMap<String, String> = HashMap()
    private val nearbyParkingAdapter by lazy {
        NearbyParkingAdapter(this, nearbyParkingList)
    }
    private val searchNameList: MutableList<NearbyParkingSearchBean.ParkingnamelistBean> = ArrayList()
    private val nearbyParkingSearchAdapter by lazy {
        NearbyParkingSearchAdapter(this, searchNameList)
    }
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_parking)
        img_nearbypacking_back.setOnClickListener(onClickListener)
        tv_nearby_parking_search_text.setOnClickListener(onClickListener)

        // Attached before location starts because a location callback calls the presenter.
        mNearbyParkingPersenter.attachView(this)

        // Updates start here before any permission result, and requestLocation registers the same
        // listener again once permission is granted.
        initLocation()

        // requestEach emits one result per permission, so this branch runs separately for location
        // and for storage.
        RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permissionInfo ->
                    if (permissionInfo.granted) {
                        requestLocation()
                    } else {
                        //是否有提示框未禁止
                        if (!permissionInfo.shouldShowRequestPermissionRationale) {
                            showGoToSettingDialog(this, "是否去设置中打开定位权限？")
                        }
                    }
                }

        enableGps(this)
        nearbyParkingAdapter.addHeaderView(createHeadView())
        rcy_nearby_packing.layoutManager = LinearLayoutManager(this)
        rcy_nearby_packing.adapter = nearbyParkingAdapter

        // The parent is passed only for layout params; false keeps the view detached until the
        // adapter shows it.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rcy_nearby_packing.parent as ViewGroup, false)
        empty = notDataView!!.findViewById(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById(R.id.empty_view_tv)
        empty.visibility = View.GONE
        enptyTip.text = "附近暂无车场信息"
        val linearLayoutManage = LinearLayoutManager(this)
        // Raised so the suggestion overlay draws above the parking list.
        rcy_edit_nearby_packing.bringToFront()
        rcy_edit_nearby_packing.layoutManager = linearLayoutManage
        rcy_edit_nearby_packing.adapter = nearbyParkingSearchAdapter
        nearbyParkingSearchAdapter.setOnItemClickListener(onItemClickListener)
        // Suggestions are visible only while the search field has focus.
        edit_search_parking_name.onFocusChangeListener = View.OnFocusChangeListener { v, hasFoucs ->
            if (hasFoucs) {
                rcy_edit_nearby_packing.visibility = View.VISIBLE
            } else {
                rcy_edit_nearby_packing.visibility = View.GONE
            }
        }
        edit_search_parking_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the field clears old suggestions; onTextChanged sends no request for
                // empty text.
                if (s.toString().isEmpty()) {
                    searchNameList.clear()
                    nearbyParkingSearchAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // A search request is sent on every text change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) return
                requestParams.put("keywords", s.toString())
                mNearbyParkingPersenter.searchNearbyParking(requestParams)
            }

        })
    }

    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_nearbypacking_back -> {
                finish()
            }
            R.id.tv_nearby_parking_search_text -> {
                val dialog = DialogShow2()
                dialog.show(fragmentManager, "请在搜索框中选择车场")
            }
        }
    }

    private fun initLocation() {
        locationRequest = TencentLocationRequest.create()
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO)
                .setInterval(3000)
        mLocationManager = TencentLocationManager.getInstance(this)
        mLocationManager.requestLocationUpdates(locationRequest, this)

    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    // Updates are removed after the first callback, whether it succeeds or fails, so the 3000 ms
    // interval never produces a second fix; on error no list is loaded.
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            requestParams.put("lng", location?.longitude.toString())
            requestParams.put("lat", location?.latitude.toString())
            mNearbyParkingPersenter.loadNearbyParking(requestParams)
            mLocationManager.removeUpdates(this)
        } else {
            mLocationManager.removeUpdates(this)
        }
    }

    private fun createHeadView(): View {
        return layoutInflater.inflate(R.layout.item_nearby_parking_head, rcy_nearby_packing.parent as ViewGroup, false)
    }

    // Results with any code other than 0 change nothing on screen.
    override fun showNearbyParking(result: NearbyParkingBean) {
        if (result.code == 0) {
            // For example, after a picked suggestion the overlay is emptied here before the new
            // lots are shown.
            if (refreshing) {
                searchNameList.clear()
                nearbyParkingSearchAdapter.notifyDataSetChanged()
                refreshing = false
            }
            nearbyParkingList.clear()
            val parkinglist = result.parkinglist
            nearbyParkingList.addAll(parkinglist)
            refreshListView()

        }
    }

    private fun refreshListView() {
        nearbyParkingAdapter.notifyDataSetChanged()
        // The empty view, with its icon hidden and only the tip text shown, is set only once the
        // list turns out to be empty.
        if (nearbyParkingList.size == 0) {
            nearbyParkingAdapter.setEmptyView(notDataView)
        }
    }

    override fun showParkingSearch(result: NearbyParkingSearchBean) {
        // Cleared first so an empty result leaves no stale names from an earlier search.
        searchNameList.clear()
        if (!result.parkingnamelist.isEmpty()) {
            val parkingnamelist = result.parkingnamelist
            searchNameList.addAll(parkingnamelist)
        }
        nearbyParkingSearchAdapter.notifyDataSetChanged()
    }

    // Position indexes searchNameList directly, and clearing the map drops keywords, so this load
    // sends only the suggestion's lng and lat.
    private val onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
        requestParams.clear()
        requestParams.put("lng", searchNameList.get(position).lng)
        requestParams.put("lat", searchNameList.get(position).lat)
        mNearbyParkingPersenter.loadNearbyParking(requestParams)
        refreshing=true
    }

    // A null message is passed on as an empty string.
    override fun showError(errorMsg: String?, errorCode: Int) {
        handleHttpError(errorMsg ?: "", errorCode)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showNetworkError(msg: String?, errorCode: Int) {
    }

    // GPS is only prompted for; updates are registered whether or not location is then enabled.
    fun requestLocation() {
        if (!isLocationEnabled(this)) {
            enableGps(this)
        }
        locationRequested = true
        mLocationManager.requestLocationUpdates(locationRequest, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener in case no fix ever arrived, and detachView pairs with attachView
        // in onCreate.
        mLocationManager.removeUpdates(this)
        mNearbyParkingPersenter.detachView()
    }

}
