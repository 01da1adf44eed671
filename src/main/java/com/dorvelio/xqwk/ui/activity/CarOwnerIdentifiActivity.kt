/*
 * Collects a car owner's licence plate and a car photo, then submits both as a multipart form
 * through a presenter. onCreate wires the click listener, loads province data, starts location
 * updates, attaches the presenter and finally attaches and shows the popup plate keyboard. The
 * first location callback fills the plate's province character, using the located province or a
 * fixed fallback on error, then hides the keyboard and stops updates. The camera result stores the
 * compressed image path, and submission needs that path plus a completed plate. The presenter
 * reports back through the View callbacks, and a result code of 0 finishes with RESULT_OK.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.orhanobut.logger.Logger
import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.PopupKeyboard
import com.parkingwang.keyboard.view.InputView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.CarProvince
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CarOwnerIdentifiPersenter
import com.dorvelio.xqwk.mvp.vieww.CarOwnerIdentifiView
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.showGoSettingDialog
import com.dorvelio.xqwk.util.showToast
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference

import java.io.File

import kotlinx.android.synthetic.main.activity_car_owner_identifi.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements both the Tencent location listener and the presenter's View, so location fixes and
 * upload results are delivered to this activity.
 */
class CarOwnerIdentifiActivity : BaseActivity(), TencentLocationListener, CarOwnerIdentifiView.View {


    /**
     * One listener is shared by the four clickable views in onCreate and branches on the view id.
     */
    private val mOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_owner_identifi_put ->
                {
                    // imagePath is set only in onActivityResult, so upload starts only after a
                    // photo has been taken and every plate field is filled; otherwise a
                    // DialogShow2 is shown.
                    if (findViewById<InputView>(R.id.input_view).isCompleted && null != imagePath)
                    {
                        //上传认证
                        uploadIdentification()
                    }else
                    {
                        var dialog = DialogShow2()
                        dialog.show(fragmentManager, "请将信息填写完整")
                    }
                }
                R.id.img_car_owner_identi_photo -> {
                    //打开相机拍摄车辆照片
                    val rxPermissions = RxPermissions(this@CarOwnerIdentifiActivity)
                    // requestEachCombined emits one combined result, which is granted only if all
                    // three permissions are granted. A plain denial does nothing, while a denial
                    // marked "don't ask again" offers a route to settings.
                    rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe({
                                if (it.granted) {
                                    //用户已经同意该权限
                                    openCamera2()
                                } else if (!it.shouldShowRequestPermissionRationale) {
                                    //用户拒绝了该权限，并且选中『不再询问』
                                    showGoSettingDialog(this@CarOwnerIdentifiActivity, "是否去设置中打开拍照权限？")
                                }
                            })
                }
                R.id.img_car_owner_identification_back -> finish()
                R.id.relayout_car_owner_identi -> popupKeyboard.dismiss(this@CarOwnerIdentifiActivity)
            }
        }

    }

    /**
     * Assigned in initPopupKeyboard at the end of onCreate; onLocationChanged also uses it to set
     * the local province and to dismiss it.
     */
    private lateinit var popupKeyboard: PopupKeyboard
    /**
     * Holds the compressed photo path from the camera result and stays null until a photo is
     * returned.
     */
    private var imagePath: String? = null
    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var locationManager: TencentLocationManager


    private val carOwnerIdentifiPersenter by lazy {
        CarOwnerIdentifiPersenter()
    }
    /**
     * Backed by Preference under the key "userid" with an empty default, and read when the form is
     * built.
     */
    private var userid: String by Preference<String>(this, "userid", "")
    private lateinit var multipleStatusView: MultipleStatusView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_owner_identifi)
        findViewById<ImageView>(R.id.img_car_owner_identification_back).setOnClickListener(mOnClickListener)
        (findViewById<RelativeLayout>(R.id.relayout_car_owner_identi)).setOnClickListener(mOnClickListener)
        (findViewById<Button>(R.id.btn_owner_identifi_put)).setOnClickListener(mOnClickListener)
        (findViewById<ImageView>(R.id.img_car_owner_identi_photo)).setOnClickListener(mOnClickListener)
        //获取省份数据
        CarProvince.intiAddProvice()
        //初始化定位SDK
        initLocation()
        // The presenter is attached before any submission can call back into showLoading or
        // showSetSuccess.
        carOwnerIdentifiPersenter.attachView(this)
        multipleStatusView = findViewById<View>(R.id.multiple_status_view) as MultipleStatusView
        // Runs last, and binds the btn_car_identifi_change view from the synthetic layout import.
        initPopupKeyboard()
    }

    private fun initPopupKeyboard() {
        popupKeyboard = PopupKeyboard(this)
        popupKeyboard.let {
            it.attach(findViewById<InputView>(R.id.input_view), this)
            // The OK key is hidden, so completion is judged through InputView.isCompleted when the
            // submit button is pressed.
            it.getKeyboardEngine().setHideOKKey(true)
            it.getController().setDebugEnabled(false)
                    .bindLockTypeProxy(object : KeyboardInputController.ButtonProxyImpl(btn_car_identifi_change) {
                        public override fun onNumberTypeChanged(enabled: Boolean) {
                            super.onNumberTypeChanged(enabled)
                            if (enabled) {
                                btn_car_identifi_change.setBackgroundResource(R.drawable.icon_select_yes)
                            } else {
                                btn_car_identifi_change.setBackgroundResource(R.drawable.icon_select_no)
                            }
                        }
                    })
            // The keyboard opens at once, before any location fix has prefilled the province.
            it.show(this)
        }
    }

    private fun initLocation() {
        //创建定位请求
        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
        //获取定位管理器
        locationManager = TencentLocationManager.getInstance(this)
        //开始定位
        locationManager.requestLocationUpdates(locationRequest, this)
    }

    /**
     * Request code 100 must match the branch in onActivityResult, or the photo is never stored.
     */
    fun openCamera2() {
        // 拍照
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())// 打开相机拍照
                .openClickSound(true)// 是否开启点击声音
                .withAspectRatio(4, 3)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .enableCrop(true)// 是否裁剪 true or false
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽 true or false
                .compress(true)// 是否压缩 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .rotateEnabled(true)// 裁剪是否可旋转图片 true or false
                .scaleEnabled(false)// 裁剪是否可放大缩小图片 true or false
                .forResult(100)//结果回调onActivityResult code
    }

    /**
     * Only RESULT_OK with code 100 is handled, so a cancelled camera leaves any earlier imagePath
     * and preview unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                // Only the first selected item is used, and its compressed path is taken because
                // cropping runs before compression.
                100 -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    imagePath = selectList[0].compressPath
                    Logger.d("imgPath" + imagePath)
                    //加载图片
                    Glide.with(this).load(imagePath).into(img_car_owner_identi_photo)
                }
            }
        }
        // super is still called for every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 上传认证资料
     */
    private fun uploadIdentification() {
        var builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The image part is added only when a path exists; the click handler has already required
        // one.
        imagePath?.let {
            val file = File(imagePath)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            builder.addFormDataPart("papersimages", file.name, requestFile)
        }
        // The remaining fields are the stored user id, the fixed option "wx" and the plate number
        // typed into the InputView.
        builder.addFormDataPart("userid", userid)
        builder.addFormDataPart("option", "wx")
        builder.addFormDataPart("carno", (findViewById<InputView>(R.id.input_view)).number)
        // The built parts are handed to the presenter, which reports back through showSetSuccess,
        // showError, showLoading and hideLoading.
        val parts = builder.build().parts()
        carOwnerIdentifiPersenter.submitCarOwnerIdentification(parts)
    }

    //上传认证资料的结果，返回状态码code为0证明认证成功
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // Code 0 means success; any other code shows the server's msg in a DialogShow2 and leaves
        // the screen open for another try.
        when (result.code) {
            0 -> {
                Logger.d("addCarOwnerIdentifiSuccess：$result")
                showToast(this, "添加认证成功!")
                // The caller receives RESULT_OK with an empty Intent as the success signal.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
            else -> {
                var dialog = DialogShow2()
                dialog.show(fragmentManager, result.msg)
            }
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Errors go to the inherited handleHttpError along with their error code.
        handleHttpError(msg, errorCode)
    }

    override fun showLoading() {
        // Loading and content states are both switched on the same MultipleStatusView.
        multipleStatusView.showLoading()
    }

    override fun hideLoading() {
        multipleStatusView.showContent()
    }

    /**
     * Status changes from the location provider are ignored.
     */
    override fun onStatusUpdate(s: String?, code: Int, s1: String?) {

    }

    /**
     * 定位结果通知
     *
     * @param tencentLocation 当前位置信息，可能为null
     * @param error 0表示定位成功，其他表示失败
     * @param reason 描述定位结果的原因
     */
    override fun onLocationChanged(tencentLocation: TencentLocation?, error: Int, reason: String?) {
        // With ERROR_OK but a null location nothing happens and updates keep running until a later
        // callback or onDestroy.
        if (error == TencentLocation.ERROR_OK) {
            //定位成功
            if (tencentLocation != null) {
                popupKeyboard.getKeyboardEngine().setLocalProvinceName(tencentLocation.province)
                // The first field is selected so the province character lands there, and
                // updateSelectedCharAndSelectNext then moves on, so the first field is selected
                // again afterwards.
                findViewById<InputView>(R.id.input_view).performFirstFieldView()
                findViewById<InputView>(R.id.input_view).updateSelectedCharAndSelectNext(CarProvince.getProvince(tencentLocation.province))
                findViewById<InputView>(R.id.input_view).performFirstFieldView()
                popupKeyboard.dismiss(this)
                // Updates are removed after the first usable fix, so the province is filled only
                // once.
                locationManager.removeUpdates(this)
            }
        } else {
            // Any location error falls back to 广东省 for both the keyboard's local province and the
            // first plate character.
            popupKeyboard.getKeyboardEngine().setLocalProvinceName("广东省")
            findViewById<InputView>(R.id.input_view).performFirstFieldView()
            findViewById<InputView>(R.id.input_view).updateSelectedCharAndSelectNext(CarProvince.getProvince("广东省"))
            findViewById<InputView>(R.id.input_view).performFirstFieldView()
            popupKeyboard.dismiss(this)
            locationManager.removeUpdates(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        carOwnerIdentifiPersenter.detachView()
        // Updates are removed here too, which covers the case where no location callback ever
        // arrived.
        locationManager.removeUpdates(this)
    }
}
