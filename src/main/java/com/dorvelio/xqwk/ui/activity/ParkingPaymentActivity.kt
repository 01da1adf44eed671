/*
 * Lets the user enter a licence plate, or pick a saved one, look up its parking fee, and go to the
 * payment screen when there is a charge. Each time the screen resumes, the presenter is asked for
 * the user's cars. Certified cars fill a RecyclerView, and up to three temporary plates fill three
 * fixed slots. The view callbacks below receive those results, fee lookups and deletion outcomes.
 * A popup plate keyboard is attached to the input view, and a one-shot location request pre-fills
 * the plate's province. Deleting a temporary plate stores its slot in selectedIndex so
 * showSetSuccess knows which slot to hide.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.PopupKeyboard
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.CarProvince
import com.dorvelio.xqwk.bean.PackingPaymentBean
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPresenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentView
import com.dorvelio.xqwk.ui.adapter.PackingPaymentAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_parking_payment.*

class ParkingPaymentActivity : BaseActivity(),
        TencentLocationListener,
        PackingPaymentView.View {

    // Created in setupKeyboard, which onCreate runs before any click listener or location callback
    // can reach it; touching it earlier throws because it is lateinit.
    private lateinit var carKeyboard: PopupKeyboard
    private lateinit var locationManager: TencentLocationManager
    private lateinit var locationRequest: TencentLocationRequest
    // Reused for every temporary-plate deletion: the same three keys are overwritten each time.
    // The same map is also exposed through hashParamsMap.
    private val requestParams: HashMap<String, String> = HashMap()
    // The adapter holds this exact list instance, so showPackingPayment clears and refills it in
    // place instead of assigning a new list.
    private val certifiedList:ArrayList<PackingPaymentBean.DataBean.CertifiedlistBean> = ArrayList()
    // Index matches the slot index 0..2 of the three temporary-plate views, so the delete icon in
    // slot i deletes tempCarList[i].
    private val tempCarList:ArrayList<PackingPaymentBean.DataBean.TemporaryCarBean> = ArrayList()
    private lateinit var statusView:MultipleStatusView
    private lateinit var notDataView:View
    private lateinit var emptyImage:ImageView
    private lateinit var emptyTip:TextView
    // Slot of the most recently confirmed deletion, read by showSetSuccess. If a second delete is
    // confirmed before the first reply arrives, only the later slot is remembered.
    var selectedIndex = 0
    private val presenter: PackingPaymentPresenter by lazy { PackingPaymentPresenter() }

    private val adapter: PackingPaymentAdapter by lazy {
        PackingPaymentAdapter(this@ParkingPaymentActivity,certifiedList)
    }
    // Query parameters for the car-list request issued in onResume.
    private val paramsMap:HashMap<String,String> = HashMap()

    // Backed by Preference under the key "userid", with an empty-string default.
    private var userid: String by Preference(this,"userid","")

    // One listener shared by several views, dispatching on the clicked view's id.
    private val clickListener = View.OnClickListener {view ->
        when (view.id) {
            // Tapping the background or the list area only closes the plate keyboard.
            R.id.linearlayout_pack_payment,
            R.id.relativelayout_parkingpay,
            R.id.rcy_parking_payment ->{
                hideCarKeyboard()
            }
            // The keyboard is closed first. The fee is queried only when every plate field is
            // filled; otherwise a dialog asks the user to complete the input.
            R.id.btn_parking_payment_ok ->{
                carKeyboard.dismiss(this)
                if(input_view_parking_payment.isCompleted()) {
                    presenter.requestPackingMoney(input_view_parking_payment.number)
                }else{
                    DialogShow2().show(fragmentManager,"请将信息补充完整")
                }
            }

            R.id.img_parking_payment_back -> finish()
        }
    }

    // Dismisses only when the keyboard is visible, so it is harmless to call from any tap.
    private fun hideCarKeyboard() {
        if (carKeyboard.isShown()) {
            carKeyboard.dismiss(this)
        }
    }

    // Makes the "【车辆认证】" tail of the tip text open CarIdentifiActivity. updateDrawState sets only
    // the colour and skips super, so the default link underline is not applied.
    private val carIdentifySpan:ClickableSpan = object :ClickableSpan(){
        override fun onClick(widget: View) {
            val mintent = Intent(this@ParkingPaymentActivity, CarIdentifiActivity::class.java)
            startActivity(mintent)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.colorgreen_btn)
        }
    }

    // Order matters here: onLocationChanged uses carKeyboard and the input view, so setupKeyboard
    // must run before the first location result arrives.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_payment)
        img_parking_payment_back.setOnClickListener(clickListener)
        linearlayout_pack_payment.setOnClickListener(clickListener)
        btn_parking_payment_ok.setOnClickListener(clickListener)
        relativelayout_parkingpay.setOnClickListener(clickListener)
        rcy_parking_payment.setOnClickListener(clickListener)
        // Runs before the location lookup, whose callback converts the province name through
        // CarProvince.getProvince.
        CarProvince.intiAddProvice()
        setupLocation()
        setupKeyboard()

        // Inflated with the RecyclerView's parent only for layout params (attach is false). It is
        // handed to the adapter when there are no certified cars. Its icon is hidden and its text
        // blanked, so it shows as an empty area that still closes the keyboard on tap.
        notDataView = layoutInflater.inflate(R.layout.empty_view,rcy_parking_payment.parent as ViewGroup,false)
        emptyImage = notDataView.findViewById<ImageView>(R.id.empty_view_ic)
        emptyImage.visibility = View.GONE
        emptyTip = notDataView.findViewById<TextView>(R.id.empty_view_tv)
        emptyTip.text = "  "

        // The three temporary-plate slots, indexed in step with imageList and tempCarList.
        val buttonList = listOf(tv_uncar_no_first,tv_uncar_no_two,tv_uncar_no_third)
        val imageList = listOf(img_del_unidentifi_car,img_del_unidentifi_car_two,img_del_unidentifi_car_third)
        for (choice in 0 until 3){
            //无牌车选择
            buttonList[choice].setOnClickListener {
                // The chosen plate replaces the input. The toggle icon follows the plate length: a
                // 7-character plate shows icon_select_no, any other length shows icon_select_yes,
                // the same icons the keyboard's lock-type proxy uses.
                input_view_parking_payment.updateNumber(buttonList[choice].text.toString())

                when(buttonList[choice].text.length){
                    7 ->{
                        btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_no)
                    }
                    else ->{
                        btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_yes)
                    }
                }
            }

            //删除无牌照车
            imageList[choice].setOnClickListener {
                // Deletion runs only after the user confirms in this dialog.
                val tipdailog = DialogTip(this)
                tipdailog.setMessage( "确认删除临时车牌号码？")
                tipdailog.setYesAction("确定", object :DialogTip.onYesOnclickListener{
                    override fun onYesClick() {
                        requestParams.put("platform","app")
                        requestParams.put("deltype","2")
                        requestParams.put("userid",userid)
                        // Each branch makes the same call with the slot's id. A null id throws
                        // through !!.
                        when(choice) {
                            0 ->{ presenter.deleteCar(tempCarList[choice].id!!,requestParams)}
                            1 ->{ presenter.deleteCar(tempCarList[choice].id!!,requestParams)}
                            2 ->{ presenter.deleteCar(tempCarList[choice].id!!,requestParams)}
                        }
                        // Set after the request is issued, so showSetSuccess can hide this slot
                        // when the reply succeeds.
                        selectedIndex = choice
                        tipdailog?.dismiss()
                    }
                })
                tipdailog.setCancelAction("取消", object :DialogTip.onNoOnclickListener{
                    override fun onNoClick() {
                        tipdailog?.dismiss()
                    }

                })
                tipdailog.show()
            }
            // Draws the delete icon above the slot's text so it receives taps.
            imageList[choice].bringToFront()
        }

        tv_unidentifi_car_tip.text = SpannableStringUtils.builder("车辆认证通过后的车辆可以使用实时进出通知、实时费用查看、一键锁车等功能，更多功能请点击")
            .append("【车辆认证】")
            .setSpan(carIdentifySpan).build()

        // Without LinkMovementMethod the ClickableSpan would not respond to taps.
        tv_unidentifi_car_tip.movementMethod = LinkMovementMethod.getInstance()

        statusView = findViewById<View>(R.id.multiple_status_view) as MultipleStatusView

        // Attached before onResume sends the first request, so results have a view to reach.
        presenter.attachView(this)

        rcy_parking_payment.layoutManager = LinearLayoutManager(this)
        rcy_parking_payment.adapter = adapter

        // A child-view tap in row i looks up the fee for that certified car's plate.
        adapter.setOnItemChildClickListener { adatpter, view, i ->
            hideCarKeyboard()
            presenter.requestPackingMoney(certifiedList[i].carno)

        }

        adapter.setOnItemClickListener { adapter, view, i ->
            hideCarKeyboard()
        }

        notDataView.setOnClickListener { hideCarKeyboard() }
    }

    // Admin-area precision is enough to get the province. Updates are removed after the first
    // usable result.
    private fun setupLocation() {
        val requestLevel = TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA
        locationRequest = TencentLocationRequest
                .create().setRequestLevel(requestLevel)
        locationManager = TencentLocationManager.getInstance(this)
        locationManager.requestLocationUpdates(locationRequest, this)
    }

    // Refreshes both lists every time the screen returns to the foreground, for example after
    // coming back from the payment or identification screen.
    override fun onResume() {
        super.onResume()
        paramsMap.put("platform","app")
        paramsMap.put("userid",userid)
        presenter.requestPackingPayment(paramsMap)
    }

    // Both lists are cleared before refilling, so stale entries never survive a refresh. With no
    // certified cars, the empty view is installed.
    override fun showPackingPayment(result: PackingPaymentBean) {
        certifiedList.clear()
        tempCarList.clear()
        if (result.data.certifiedlist.isNotEmpty()){
            certifiedList.addAll(result.data.certifiedlist)
            adapter.notifyDataSetChanged()
        }else{
            adapter.notifyDataSetChanged()
            adapter.setEmptyView(notDataView)
        }
        if (result.data.templist.isNotEmpty()){
            tempCarList.addAll(result.data.templist)
            line_unidentifi_carno.visibility =View.VISIBLE
            // Resets all slots to visible first, because showSetSuccess may have set some to GONE.
            // Unused trailing slots are then set INVISIBLE so they keep their space; for example,
            // with two plates only the third slot is hidden.
            listOf(rely_uncar_fist, rely_uncar_two, rely_uncar_third).forEach { it.visibility = View.VISIBLE }
            when{
                result.data.templist.size==1 ->{
                    rely_uncar_two.visibility = View.INVISIBLE
                    rely_uncar_third.visibility = View.INVISIBLE
                    tv_uncar_no_first.text = result.data.templist[0].carno
                }
                result.data.templist.size==2 ->{
                    rely_uncar_third.visibility = View.INVISIBLE
                    tv_uncar_no_first.text = result.data.templist[0].carno
                    tv_uncar_no_two.text = result.data.templist[1].carno
                }
                result.data.templist.size==3 ->{
                    tv_uncar_no_first.text = result.data.templist[0].carno
                    tv_uncar_no_two.text = result.data.templist[1].carno
                    tv_uncar_no_third.text = result.data.templist[2].carno
                }
            }
        }else{
            // With no temporary plates, the whole temporary-plate section is removed from the
            // layout.
            line_unidentifi_carno.visibility = View.GONE
        }
    }

    override fun showError(error: String, errorCode: Int) {
        // Handled by the shared handleHttpError of BaseActivity.
        handleHttpError(error, errorCode)
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // Code 0 hides the slot recorded in selectedIndex. tempCarList itself is only refreshed on
        // the next onResume. Any other code shows the server message.
        if (result.code== 0){
            when(selectedIndex){
                0 ->{
                    rely_uncar_fist.visibility =View.GONE
                }
                1 ->{
                    rely_uncar_two.visibility =View.GONE
                }
                2 ->{
                    rely_uncar_third.visibility =View.GONE
                }
            }

        }else{
            DialogShow2().show(fragmentManager,result.msg)
        }
        Logger.d(result.toString())
    }

    override fun showFailure(s: String, i: Int) {
        DialogShow2().show(fragmentManager, s)
    }

    override fun showPackingMoney(result: PackingPaymentMoneyBean) {

        // The cost is compared as text, so only the exact string "0" counts as nothing to pay; any
        // other value opens the payment screen.
        if (result.data.parkingfee.cost != "0"){
            // Every fee detail is passed to ParkingPaymentPayActivity as a string extra.
            val localintent = Intent(this,ParkingPaymentPayActivity::class.java)
            val bundle = Bundle()
            //把orderid存进去传值
            bundle.putString("orderid",result.data.parkingfee.orderid.toString())
            Logger.d("ParkingPaymentActivity:orderID  "+result.data.parkingfee.orderid.toString())
            bundle.putString("carno",result.data.parkingfee.carno)
            bundle.putString("cost",result.data.parkingfee.cost.toString())
            bundle.putString("duration",result.data.parkingfee.duration)
            bundle.putString("intime",result.data.parkingfee.intime)
            bundle.putString("parkingname",result.data.parkingfee.parkingname)
            localintent.putExtras(bundle)
            startActivity(localintent)
        }else{
            DialogShow2().show(fragmentManager, "暂无费用可缴")
        }
    }

    override fun showNetworkError(s: String, i: Int) {
        DialogShow2().show(fragmentManager, s)
    }

    override fun showLoading() {
        // Uses the shared loadingDialog instance, which hideLoading dismisses.
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    // Returns the live requestParams map, not a copy.
    val hashParamsMap: HashMap<String, String>
        get() = requestParams

    // The OK key is hidden because confirmation goes through btn_parking_payment_ok. The lock-type
    // proxy swaps the change button's icon when the plate type toggles. The keyboard opens
    // immediately, and the location callback later dismisses it.
    private fun setupKeyboard() {
        carKeyboard = PopupKeyboard(this)
        carKeyboard.attach(input_view_parking_payment, this)
        carKeyboard.keyboardEngine.setHideOKKey(true)
        carKeyboard.controller
                .setDebugEnabled(false)
                .bindLockTypeProxy(object : KeyboardInputController.ButtonProxyImpl(btn_parking_payment_change) {
                    override fun onNumberTypeChanged(forEditMode: Boolean) {
                        super.onNumberTypeChanged(forEditMode)
                        if (forEditMode) {
                            btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_yes)
                        } else {
                            btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_no)
                        }
                    }
                })
        carKeyboard.show(this)
    }

    // Status changes are ignored; only location results matter.
    override fun onStatusUpdate(s: String?, i: Int, s1: String?) {
    }

    // On success, the province is set as the keyboard default and written into the first field.
    // performFirstFieldView runs before and after so the first field ends up selected. Updates are
    // then removed, so this runs once. A null location with ERROR_OK changes nothing and keeps
    // listening.
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            // 定位成功
            if (location != null) {
                carKeyboard.keyboardEngine.setLocalProvinceName(location.province) //设置默认省份
                input_view_parking_payment.performFirstFieldView()
                input_view_parking_payment.updateSelectedCharAndSelectNext(CarProvince.getProvince(location.province)) //设置InputView的省份
                input_view_parking_payment.performFirstFieldView()
                carKeyboard.dismiss(this)
                locationManager.removeUpdates(this)
            }
        } else {
            //定位失败
            carKeyboard.keyboardEngine.setLocalProvinceName("广东省") //设置默认省份
            input_view_parking_payment.performFirstFieldView()
            input_view_parking_payment.updateSelectedCharAndSelectNext(CarProvince.getProvince("广东省")) //设置InputView的省份
            input_view_parking_payment.performFirstFieldView()
            carKeyboard.dismiss(this)
            locationManager.removeUpdates(this)
        }
    }

    // Detaches the presenter and stops location updates, in case no result ever arrived.
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        locationManager.removeUpdates(this)
    }
}
