/*
 * Lets the user view and edit their profile. onCreate attaches the presenter and asks it to load
 * the profile for the stored userid, and showUserMessage then fills the avatar, nickname, sex,
 * job, interest and marital fields. Tapping the avatar row asks for permissions and opens the
 * picture selector, and onActivityResult keeps the compressed image path and previews it. The sex
 * and marital popups write the chosen text into their rows, and the marital popup also records the
 * list index. Save builds a multipart form from these values, and showSetSuccess posts an event,
 * clears the selector cache and closes the screen.
 */
package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.message.EvenMyCompileMessage
import com.dorvelio.xqwk.mvp.presenter.MyCompilePresenterImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.ui.dialog.DialogSelectPhoto
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showTip
import com.dorvelio.xqwk.util.showToast

import java.io.File

import kotlinx.android.synthetic.main.activity_my_compile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class MyCompileActivity : BaseActivity(), MyCompileAView.View {
    /**
     * Shows the shared loadingDialog instance under the tag "load". hideLoading dismisses that
     * same instance.
     */
    override fun showLoading() {
        loadingDialog.instance.show(fragmentManager,"load")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }


    /**
     * These fields are delegated to Preference, each under its key with an empty default. mtoken
     * becomes the "token" form part, and userid picks which profile is loaded and saved.
     */
    private var mtoken: String by Preference(this, "token", "")
    private var userphon: String by Preference(this, "username", "")
    private var myIconPath: String by Preference(this, "myicon", "")
    private var username: String by Preference(this, "myusername", "")
    private val myCompilePresenter by lazy { MyCompilePresenterImpl() }
    private var userid: String by Preference(this, "userid", "")
    lateinit  var multipleStatusView: MultipleStatusView
    private var popupWindow: RankingPopupWindow? = null
    /**
     * Index into maritalStatuses. It comes from the server value or the popup and is sent as the
     * "marital" part. For example, picking the third entry stores 2 and sends "2".
     */
    private var maritalIndex: Int = 0
    /**
     * Compressed path of the picked image. It stays null until the selector returns a result, and
     * while it is null, save adds no "icon" part.
     */
    private var selectedImagePath: String? = null
    private var iconPath: String? = null

    //婚姻选择列表
    private val maritalStatuses = listOf("保密","单身","恋爱中","已婚")
    /**
     * Popup positions index this list directly, so position 1 shows its second entry.
     */
    private val genders = listOf("男","女")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_my_compile)
        multipleStatusView = findViewById(R.id.multiple_status_view)
        img_my_compile_close.setOnClickListener(clickListener)
        btn_mycompile_save.setOnClickListener(clickListener)
        line_my_ic.setOnClickListener(clickListener)
        line_user_sex.setOnClickListener(clickListener)
        line_user_love.setOnClickListener(clickListener)
        // Moves the cursor to the end of whatever text the name field holds at this point.
        edit_user_name.setSelection(edit_user_name.text.length)
        tv_user_mobile.text = userphon
        // The view is attached before loadMyCompile so that the presenter has somewhere to deliver
        // showUserMessage or the error callbacks.
        myCompilePresenter.attachView(this)
        myCompilePresenter.loadMyCompile(userid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored, and the previous selectedImagePath is kept.
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                Constant.CAMERA_REQUEST_CODE->{
                    //拍照，返回的是一张图片
                    val media = PictureSelector.obtainMultipleResult(data)[0]
                    // compressPath is used because both selector modes are opened with
                    // compress(true).
                    selectedImagePath = media.compressPath
                    Logger.d("imgPath" + selectedImagePath)
                    Glide.with(this)
                            .load(selectedImagePath)
                            .into(img_user_ic)
                    Logger.d("加载了Glide")
                }
                Constant.GALLERY_REQUEST_CODE->{
                    //相册选择，取第一张图片
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Single selection mode is used, so index 0 is the only pick. The loop below
                    // only logs each entry's details.
                    selectedImagePath = selectList[0].compressPath
                    for (i in selectList.indices) {
                        Logger.d(" selectList.size:  "+ selectList.size)
                        Logger.d("图片路径:  "+ selectList[i].cutPath)
                        Logger.d("media.isCut():  "+ selectList[i].isCut)
                    }
                    Glide.with(this)
                            .load(selectedImagePath)
                            .into(img_user_ic)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Picasso loads the server icon resized to 500x500 and centre-cropped. It shows wk_my15 while
     * loading and if the load fails.
     */
    override fun showUserMessage(result: UserMessage) {
        Picasso.get()
                .load(result.data.userinfo.icon)
                .resize(500,500)
                .placeholder(R.drawable.wk_my15)
                .error(R.drawable.wk_my15)
                .centerCrop()
                .noFade()
                .into(img_user_ic)
        edit_user_name.setText(result.data.userinfo.nick)
        tv_user_sex.setText(result.data.userinfo.sex)
        edit_user_job.setText(result.data.userinfo.jobs)
        edit_user_like.setText(result.data.userinfo.interest)
        // A null or empty value shows the first entry and leaves maritalIndex unchanged, which is
        // 0 on first load.
        if (result.data.userinfo.marital.isNullOrEmpty()){
            tv_user_love.text = maritalStatuses[0]
        } else {
            // The stored string is parsed as a list index, so "3" selects the fourth entry.
            maritalIndex = result.data.userinfo.marital?.toInt()!!
            tv_user_love.text = maritalStatuses[maritalIndex]
        }

    }

    /**
     * Passes the message and code to handleHttpError.
     */
    override fun showError(s: String, i: Int) {
        handleHttpError(s, i)
    }

    /**
     * Runs after the presenter reports a successful update. It notifies listeners through EventBus
     * with true, deletes the picture selector's cache files, stores the edited nickname in the
     * username preference, and then finishes.
     */
    override fun showSetSuccess(result: UserMessageSetSuccess) {

        if (iconPath != null){
            myIconPath = iconPath.toString()
            Log.i("TAG", "用户图片信息myIconPath：" + myIconPath)
        }
        EventBus.getDefault().post(EvenMyCompileMessage(true))
        PictureFileUtils.deleteCacheDirFile(this)
        username = edit_user_name.text.toString()
        showToast(this, "保存成功 ")
        // Returns RESULT_OK to the caller, with an intent aimed at Home_Activity, before the
        // activity closes.
        setResult(Activity.RESULT_OK, Intent(this, Home_Activity::class.java))
        finish()
    }

    override fun showNetworkError(s: String, i: Int) {
        val dialogShow2 = DialogShow2()
        // The error text doubles as the fragment tag for the dialog.
        dialogShow2.show(fragmentManager, s)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view attached in onCreate.
        myCompilePresenter.detachView()
        Logger.d("MyCompileActivity-onDestroy")
    }

    private val clickListener = View.OnClickListener { v: View ->
        when (v.id) {
            R.id.img_my_compile_close -> finish()
            R.id.btn_mycompile_save -> {
                // A FORM multipart body. All fields are added as parts and then handed over as a
                // list rather than as a built body.
                val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                // The avatar file is attached only when the user picked a new image in this
                // session.
                selectedImagePath?.let {
                    val file = File(selectedImagePath)
                    val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    requestBody.addFormDataPart("icon", file.name, body)
                }
                requestBody.addFormDataPart("token",  mtoken)
                requestBody.addFormDataPart("nick", edit_user_name.text.toString())
                // The sex value is read back from the label, which the sex popup or the loaded
                // profile sets.
                requestBody.addFormDataPart("sex", tv_user_sex.text.toString())
                requestBody.addFormDataPart("jobs", edit_user_job.text.toString())
                requestBody.addFormDataPart("interest", edit_user_like.text.toString())
                requestBody.addFormDataPart("marital", maritalIndex.toString())
                // The presenter receives the userid and the separate parts.
                val parts = requestBody.build().parts()
                myCompilePresenter.updateMyCompile(userid,parts)
            }
            R.id.line_my_ic -> {
                // 手动选择和拍照
                var dialog = DialogSelectPhoto(this)
                // The gallery option requests both storage permissions. requestEachCombined
                // reports granted only when every permission is granted. If a permission is denied
                // and the system will no longer show a rationale, a tip asks about opening
                // settings instead.
                dialog.setSelectAction("从相册中选择",object : DialogSelectPhoto.onPhotoGraphOnclickListener{
                    override fun onGraphClick() {
                        RxPermissions(this@MyCompileActivity).requestEachCombined(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { p ->
                            if (p.granted) {
                                openPictureSelector(0)
                            } else if (!p.shouldShowRequestPermissionRationale) {
                                showTip(this@MyCompileActivity, "是否去设置中打开权限？")
                            }
                        }
                        // The dialog closes right away, without waiting for the permission result.
                        dialog.dismiss()
                    }
                })
                dialog.setGetAction("拍照",object : DialogSelectPhoto.onPhotoOnclickListener{
                    override fun onPhotoClick() {
                        // The camera option also needs CAMERA on top of the storage permissions.
                        RxPermissions(this@MyCompileActivity).requestEachCombined(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { p ->
                            if (p.granted) {
                                openPictureSelector(1)
                            } else if (!p.shouldShowRequestPermissionRationale) {
                                showTip(this@MyCompileActivity, "是否去设置中打开权限？")
                            }
                        }
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            R.id.line_user_sex -> {
                // Passes the current label so the popup knows the existing choice, and anchors the
                // popup to the tapped row.
                popupWindow = RankingPopupWindow(this, genders, tv_user_sex.text.toString(), sexSelectListener, line_user_sex, 0.9, 40)
            }
            R.id.line_user_love -> {
                popupWindow = RankingPopupWindow(this, maritalStatuses, tv_user_love.text.toString(), maritalSelectListener, line_user_love, 0.9, 40)
            }
        }
    }

    /**
     * Updates both the label and maritalIndex, which keeps what is shown and what is saved in
     * step.
     */
    private val maritalSelectListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {}
        override fun onItemSelected(position: Int) {
            tv_user_love.text = maritalStatuses[position]
            maritalIndex = position
        }
    }

    private val sexSelectListener : RankingPopupWindow.Listener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {}
        // Only the label changes. Save reads the sex from this text, not from an index.
        override fun onItemSelected(position: Int) {
            tv_user_sex.text = genders[position]

        }
    }

    /**
     * Mode 0 opens the gallery for one image, with no camera tile, a 1:1 crop and compression.
     * Mode 1 opens the camera with the same crop and compression. Any other value does nothing.
     * Results come back to onActivityResult under GALLERY_REQUEST_CODE or CAMERA_REQUEST_CODE.
     */
    fun openPictureSelector(selectType: Int) {
        when (selectType) {
            0 ->
                //相册单选
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .imageSpanCount(3)
                        .isZoomAnim(true)
                        .enableCrop(true)
                        .isCamera(false)
                        .withAspectRatio(1, 1)
                        .hideBottomControls(true)
                        .compress(true)
                        .isGif(false)
                        .circleDimmedLayer(false)
                        .showCropFrame(true)
                        // 是否打开点击声音
                        .openClickSound(true)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .forResult(Constant.GALLERY_REQUEST_CODE)
            1 -> {
                // 单独拍照
                PictureSelector
                        .create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .openClickSound(true)
                        .withAspectRatio(1, 1)
                        .enableCrop(true)
                        .compress(true)
                        .circleDimmedLayer(false)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .forResult(Constant.CAMERA_REQUEST_CODE)
            }
        }
    }
}
