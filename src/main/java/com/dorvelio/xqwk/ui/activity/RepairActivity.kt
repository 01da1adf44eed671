/*
 * Lets a user file a new repair order, or open an existing one to edit, follow or rate it.
 * onCreate reads the launching intent: a style of 1011 loads a passed order into the form and
 * locks parts of it by the order's status, and any other style asks GetRoomMessagePresenter for
 * the user's rooms. All taps go through one click listener, which checks the form and sends it to
 * RepairPresenter as an add, a change or a rating; the success callbacks then close the screen.
 * Photos come from PictureSelector and are compressed with Luban, a voice note comes from
 * DialogVoice, and buildRequestParts packs both into one multipart form.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.RepairPresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.RepairView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogVoice
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.MediaManager
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToast

import io.reactivex.functions.Consumer

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_repair.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Serves as the view for both presenters and as the listener DialogVoice reports to. The style
 * field picks the mode: "1011" means an existing order is shown, anything else means a new one.
 */
class RepairActivity : BaseActivity(),GetRoomMessageView.View,RepairView.View,DialogVoice.VoicePathListener{
    /**
     * Read from and written to preferences under the key "userid", with "" when nothing is stored;
     * it is sent with every add, change and rating.
     */
    private var userid by Preference<String>(this,"userid","")
    /**
     * Must be non-empty before submitting. It is filled from the first room in
     * showImpowerIdentifi, from the popup choice, or from the passed order.
     */
    private var roomUuid = ""

    /**
     * Set only in bindRepairData, from the intent's "style" int turned into text, so it is always
     * set before any click can read it.
     */
    private lateinit var style:String
    /**
     * Initialised only when style is "1011". Every read (lockViews, initImageGrid,
     * openImagePicker) sits behind that check, or runs only from inside the 1011 branch.
     */
    private lateinit var repairMessage:RepairMessageBean.MyRepairsListBean

    /**
     * The id of the passed order, used as the key for changeRepairMessage and
     * appraiseRepairMessage; it stays empty for a new order.
     */
    private var repairOrderId = ""
    //房间弹出框
    private var roomPopup:RankingPopupWindow?=null
    // 图片适配器
    private var imageAdapter: GridImageAdapter?=null
    //选择工单 时间的弹框
    private var timePicker: OptionsPickerView<String>?=null
    //语音路径
    private var voicePath = ""
    /**
     * 0f means no recording, which is the check in onVoiceDismissed.
     */
    private var voiceSeconds = 0f
    //维修人员电话 用来打电话
    private var workerMobile = ""
    //是否有录好的语音
    private var hasVoice = false
    //是否有历史的报修语音
    private var hasVoiceFile = false
    /**
     * The remote voice clip of a passed order, streamed by startVoicePlayback while hasVoiceFile
     * is true.
     */
    private var voiceUrl = ""

    /**
     * Holds the rating form (userid, reportStar, reportContent), refilled on every tap before
     * appraiseRepairMessage is called.
     */
    private val reportParams = HashMap<String, String>()
    /**
     * Kept in step with the rating bar as a whole number; 0 means no stars, which blocks
     * submitting a rating.
     */
    private var reportStar = 0
    /**
     * True only when a finished order (status "3" or "5") has a reportStar of "0". It sends the
     * submit button down the rating path instead of the change path.
     */
    private var appraiseNeeded=false
    private val repairPresenter by lazy { RepairPresenter() }
    //房间号
    private var roomNames = mutableListOf<String>()
    //房间信息  为显示不同号的房间
    private var rooms=mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()

    /**
     * Lazy, so both presenters are created at their first attachView in onCreate.
     */
    private val roomMessagePresenter by lazy { GetRoomMessagePresenter() }
    //图片最大选择数
    private val maxPicCount=3
    //添加的图片
    private var selectedMedia = mutableListOf<LocalMedia>()
    /**
     * Refilled each time the time picker opens; the select listener reads an entry by the chosen
     * index, so both lists must still hold what the picker shows.
     */
    private var startTimes: List<String> = ArrayList()
    private var endTimes: List<String> = ArrayList()
    private var orderId:String?=null
    private var imageUrls = mutableListOf<String>()

    /**
     * Runs when the voice dialog closes. A recording counts only if onVoiceRecorded set a non-zero
     * length, so closing without recording leaves the earlier voice state as it was.
     */
    override fun onVoiceDismissed() {
        if (voiceSeconds != 0f){
            hasVoice = true
            // The new recording is what the play button plays from now on, not the order's clip.
            hasVoiceFile = false
            line_voice_show.visibility=View.VISIBLE
            // Shows whole seconds followed by two quote marks, e.g. 4.7 seconds shows as 4''.
            tv_repair_voice_second.text = "${voiceSeconds.toInt()}''"
        }
    }

    /**
     * Like the two callbacks below it, this returns RESULT_OK to the starting activity and closes
     * the screen.
     */
    override fun showSetSuccess(result: UserMessageSetSuccess) {
        Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showSetResult(result: UserMessageSetSuccess) {
        Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showSetOutcome(result: UserMessageSetSuccess) {
        // Locks the rating controls and hides the button before finishing, so no second rating can
        // be sent while the activity closes.
        edit_repair_other.isEnabled=false
        ratingbar_repair.setIsIndicator(true)
        Toast.makeText(this,"评价成功",Toast.LENGTH_SHORT).show()
        btn_add_repair.visibility = View.INVISIBLE
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * An empty list leaves the room text and roomUuid untouched, so the form cannot pass the
     * roomUuid check.
     */
    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
       if (!result.myroomlist.isEmpty()){
           val myroomlist = result.myroomlist
           // rooms and roomNames are appended in the same order, which keeps a popup position
           // pointing at the matching room in both lists.
           rooms.addAll(myroomlist)
           for (i in 0 until myroomlist.size){
               Logger.d("myroomlist: $myroomlist")
                roomNames.add(myroomlist[i].roomname)
           }
           // The first room is chosen by default.
           tv_repair_room_message.text = roomNames[0]
           roomUuid = rooms[0].roomuuid
       }
    }

    override fun showNetworkError(error: String?, errorCode: Int) {
        handleHttpError(error ?: "", errorCode)
    }

    override fun showFailure(error: String?, errorCode: Int) {
        DialogShow2().show(fragmentManager,error)
    }

    override fun showLoading() {
        loadingDialog.instance.show(fragmentManager, null)
    }
    override fun hideLoading() {
      loadingDialog.instance.dismiss()
    }

    /**
     * Left empty, so errors sent here show nothing to the user.
     */
    override fun showError(error: String?, errorCode: Int) {
    }
    override fun showWarning(error: String?, errorCode: Int) {
        DialogShow2().show(fragmentManager,error)
    }

    /**
     * onVoiceDismissed checks voiceSeconds, so the path and length must be set here first, or the
     * recording is ignored.
     */
    override fun onVoiceRecorded(path: String, seconds: Float) {
        voicePath = path
        voiceSeconds = seconds
    }

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_repair_close -> finish()
            R.id.img_repair_voice -> {
               // requestEachCombined emits one result for all three permissions, and it is granted
               // only if each one is. The toast appears only after a denial where the system will
               // no longer show its own prompt.
               RxPermissions(this@RepairActivity).requestEachCombined(android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(Consumer {
                            if (it.granted){
                                showVoiceDialog()
                            }else if(!it.shouldShowRequestPermissionRationale){
                                showToast(this,"是否去设置中打开权限？")
                            }
                        })

            }
            R.id.img_repair_voice_show ->{
              // A passed order's clip is streamed from voiceUrl by a fresh MediaPlayer; a new
              // local recording is played from voicePath through MediaManager, which onPause and
              // onResume also control.
              if (hasVoiceFile){
                  startVoicePlayback(voiceUrl)
              }else{
                      // 加载语音播放动画
                      val ani = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
                      img_repair_voice_show.background=ani     // 加载动画资源
                      ani.start()          // 开始动画
                      MediaManager.playSound(voicePath, MediaPlayer.OnCompletionListener {
                          // 播放完成，停止动画
                          ani.stop()
                      })
                  }
            }
           R.id.img_repair_show_tellphone ->{
               // Opening the dialer needs no permission, so the tap opens it without asking.
               callPhone(workerMobile)
            }
            R.id.btn_add_repair -> {
                // Every mode must pass the same check: description, time, room, contact name and
                // phone must all be present. Rating a passed order passes too, because
                // bindRepairData filled those fields.
                if (edit_repair_message.text!= null && edit_repair_message.text.isNotEmpty()&&
                        tv_repair_time_show.text.isNotEmpty()&& roomUuid.isNotEmpty()
                &&!edit_repair_user_name.text.isNullOrEmpty()&&!edit_repair_user_phone.text.isNullOrEmpty()){

                    // This picks one of three calls. For a passed order, either a rating (when
                    // appraiseNeeded is set) or a change keyed by repairOrderId; otherwise the
                    // form is added as a new order.
                    if (style == 1011.toString()){
                        if (appraiseNeeded){
                            if (reportStar == 0){
                               DialogShow2().show(fragmentManager,"请正确评价星级")
                                return@OnClickListener
                            }
                            reportParams["userid"] = userid
                            reportParams["reportStar"] = "$reportStar"
                            reportParams["reportContent"] = edit_repair_other.text.toString()
                            repairPresenter.appraiseRepairMessage(repairOrderId,reportParams)
                        }else {
                            repairPresenter.changeRepairMessage(repairOrderId,buildRequestParts())
                        }
                    }else {
                        repairPresenter.addRepairMessage(buildRequestParts())
                    }
                } else {
                   DialogShow2().show(fragmentManager,"请将信息补充完整")
                }

            }
           R.id.line_repair_room_message_show -> {

               // With one room or none there is nothing to switch to, so a notice appears instead
               // of the popup.
               if (roomNames.size<=1){
                   DialogShow2().show(fragmentManager,"暂无多余的房间可选择")
                   return@OnClickListener
               }
                roomPopup=  RankingPopupWindow(this@RepairActivity, roomNames, tv_repair_room_message.text.toString(),roomListener,line_repair_room_message_show,1.13,40)
           }

            R.id.line_appoint_repair ->{
                // Both lists are rebuilt before the picker is filled, so the listener indexes the
                // same lists the picker shows.
                startTimes = DateUtils.getNextWeekDates()
                endTimes = DateUtils.getTimeSlots()
                timePicker?.setNPicker(startTimes,endTimes,null)
                timePicker?.setSelectOptions(0,18)
                timePicker?.show()

            }
            else -> {
            }
        }
    }

    /**
     * Changes the shown room name and roomUuid together, so the text that is submitted and the
     * uuid stay matched.
     */
    private val roomListener = object : RankingPopupWindow.Listener{
        override fun onItemSelected(position: Int) {
            tv_repair_room_message.text = roomNames[position]
            // roomNames and rooms are filled together in showImpowerIdentifi, so a position
            // indexes both.
            roomUuid = rooms[position].roomuuid
        }
        override fun onDismiss() {

        }
    }

    //图片选择器监听
    private var addPicListener = object : GridImageAdapter.onAddPicClickListener {
        // Asks for camera and storage permissions together and opens the gallery only if all of
        // them are granted.
        override fun onAddPicClick() {
            //动态获取权限
            RxPermissions(this@RepairActivity).requestEachCombined(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe(Consumer {
                if (it.granted){
                    openImagePicker()
                }else if(!it.shouldShowRequestPermissionRationale){
                    showToast(this@RepairActivity,"是否去设置中打开权限？")
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        // Both views are attached before bindRepairData, which may request the room list at once.
        roomMessagePresenter.attachView(this)
        repairPresenter.attachView(this)

        img_repair_close.setOnClickListener(clickListener)
        line_repair_room_message_show.setOnClickListener(clickListener)
        line_appoint_repair.setOnClickListener(clickListener)
        btn_add_repair.setOnClickListener(clickListener)
        img_repair_voice.setOnClickListener(clickListener)
        img_repair_voice_show.setOnClickListener(clickListener)
        img_repair_show_tellphone.setOnClickListener(clickListener)

        // 星级评级部分
        ratingbar_repair.setOnRatingBarChangeListener { _, rating, _ ->
            reportStar = rating.toInt()
        }
        // This must run before initImageGrid, which reads style, repairMessage and the images
        // loaded here.
        bindRepairData()
        initImageGrid()
        initTimePicker()
    }


    /**
     * Fills the form for mode 1011 and then applies the order's status: "1" stays editable with a
     * "修改" button; "2" and "4" show the assigned worker and lock the form; "3" and "5" show the
     * rating area, editable only when no stars are stored. Any other style loads the user's rooms
     * instead.
     */
    private fun bindRepairData(){
        val extras = intent.extras
         // With no extras this gives "null", and a missing key gives "0"; both take the new-order
         // branch.
         style = extras?.getInt("style").toString()
        when(style){
            1011.toString() -> {
                repairMessage = extras?.getSerializable("repairMessage") as RepairMessageBean.MyRepairsListBean
                orderId = repairMessage.orderid
                roomUuid = repairMessage.roomUuid
                tv_repair_room_message.text = repairMessage.roomName
                edit_repair_message.text= Editable.Factory.getInstance().newEditable(repairMessage.content)
                edit_repair_user_name.text= Editable.Factory.getInstance().newEditable(repairMessage.contacts)
                edit_repair_user_phone.text= Editable.Factory.getInstance().newEditable(repairMessage.mobile)
                // Drops the last three characters of the stored begin time, the same length that
                // buildRequestParts adds back as ":00".
                tv_repair_time_show.text = repairMessage.beginTime.substring(0,repairMessage.beginTime.length-3)
                img_repair_status.visibility = View.VISIBLE
                // An order with an empty voice string shows no play row and keeps hasVoiceFile
                // false.
                if (repairMessage.voice != "") {
                    line_voice_show.visibility = View.VISIBLE
                    voiceUrl = repairMessage.voice
                    hasVoiceFile = true
                }
                repairOrderId=repairMessage.orderid
                imageUrls.addAll(repairMessage.imagesUrl)
                // Remote images are stored with only path set, with no compressPath.
                // buildRequestParts depends on that difference to send them back as URLs rather
                // than as files.
                for (i in 0 until imageUrls.size) {
                    val localMedia = LocalMedia()
                    localMedia.path=imageUrls[i]
                    selectedMedia.add(localMedia)
                }
                when(repairMessage.status){
                    "1" ->{
                        btn_add_repair.text = "修改"
                        edit_repair_message.requestFocus()
                    }
                    "2","4" ->{
                        btn_add_repair.visibility = View.INVISIBLE
                        img_repair_status.setImageResource(R.drawable.dw_repair_wait_visit)
                        line_repair_wait_people.visibility = View.VISIBLE
                        workerMobile = repairMessage.worker.workerMobile
                        tv_repair_people_name.text = "维修人员：${repairMessage.worker.workerName}"
                        tv_repair_people_phone.text = "联系电话：$workerMobile"
                        lockViews()
                    }
                    "3","5" ->{
                        img_repair_status.setImageResource(R.drawable.dw_repair_finish)
                        line_repair_appraise.visibility = View.VISIBLE
                        if (repairMessage.report.reportStar == "0"){
                            btn_add_repair.visibility = View.VISIBLE
                            // The scroll is posted so it runs after onCreate returns and the
                            // layout exists, letting fullScroll reach the rating area at the
                            // bottom.
                            Handler().post{ scroll_repair.fullScroll(ScrollView.FOCUS_DOWN) }
                            appraiseNeeded = true
                        }else {
                            btn_add_repair.visibility = View.INVISIBLE
                            ratingbar_repair.rating = repairMessage.report.reportStar.toFloat()
                            edit_repair_other.text=Editable.Factory.getInstance().newEditable(repairMessage.report.reportContent)
                            ratingbar_repair.setIsIndicator(true)
                            edit_repair_other.isEnabled=false
                        }
                        lockViews()
                    }
                }

            }
            else ->{
                roomMessagePresenter.requestRoomMessage(userid)
            }
        }
    }
    /**
     * Called only from the status branches of a passed order, so repairMessage is set here. It
     * turns off the controls that could change the order and greys the room and time text.
     */
    private fun lockViews() {
        rcy_repair.isClickable = false
        img_repair_voice.isClickable = false
        line_repair_room_message_show.isClickable = false
        line_appoint_repair.isClickable = false
        // Rewrites the room text from the order itself, not from what the form shows.
        tv_repair_room_message.text = SpannableStringUtils.getBuilder(repairMessage.roomName).setForegroundColor(BaseApplication.context.resources.getColor(R.color.colorhui_btn)).create()
        tv_repair_time_show.text = SpannableStringUtils.getBuilder(repairMessage.beginTime).setForegroundColor(BaseApplication.context.resources.getColor(R.color.colorhui_btn)).create()
        line_appoint_repair.setBackgroundResource(R.color.color_translucence_all)
        line_repair_room_message_show.setBackgroundResource(R.color.color_translucence_all)
        edit_repair_user_name.setBackgroundResource(R.color.color_translucence_all)
        edit_repair_user_phone.setBackgroundResource(R.color.color_translucence_all)
        img_repair_show2.visibility = View.GONE
        img_repair_show1.visibility = View.GONE
        edit_repair_message.isEnabled=false
        edit_repair_user_name.isEnabled=false
        edit_repair_user_phone.isEnabled=false
    }


    /**
     * The pick limit depends on the mode: maxPicCount for new orders and for status "1", and the
     * current image count together with read-only mode for the other statuses.
     */
    private fun initImageGrid(){
        val manager = FullyGridLayoutManager(this@RepairActivity, 3, GridLayoutManager.VERTICAL, false)
        imageAdapter = GridImageAdapter(this@RepairActivity, addPicListener)
        imageAdapter?.setList(selectedMedia)//更新数据
        if (style == 1011.toString()){
            when(repairMessage.status){
                "1" -> {
                    imageAdapter?.setSelectMax(maxPicCount)
                }
                "2","3","4","5" -> {
                    imageAdapter?.setSelectMax(selectedMedia.size)
                    imageAdapter?.setReadOnly(true)
                }
            }

        }else {
            imageAdapter?.setSelectMax(maxPicCount)
        }

        rcy_repair.layoutManager = manager
        rcy_repair.adapter = imageAdapter
        imageAdapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // This guard keeps the selectedMedia lookup from running while the list is empty.
                if (selectedMedia.size > 0) {
                    val media = selectedMedia[position]
                    // Chooses the preview by media type; images open in a gallery preview that
                    // starts at the tapped position.
                    when (PictureMimeType.pictureToVideo(media.pictureType)) {
                        PictureConfig.TYPE_IMAGE ->
                            // 预览图片
                            PictureSelector.create(this@RepairActivity)
                                    .themeStyle(R.style.picture_default_style)
                                    .openExternalPreview(position, selectedMedia)
                        PictureConfig.TYPE_VIDEO ->
                            // 预览视频
                            PictureSelector.create(this@RepairActivity).externalPictureVideo(media.path)
                        PictureConfig.TYPE_AUDIO ->
                            // 预览音频
                            PictureSelector.create(this@RepairActivity).externalPictureAudio(media.path)
                        else -> {
                        }
                    }
                }
            }
        })
    }
    /**
     * The select listener joins the first space-separated part of the chosen start entry with the
     * chosen slot from endTimes, and that text is what buildRequestParts sends as beginTime. The
     * custom layout's finish button calls returnData, which fires the listener, and then dismisses
     * the picker.
     */
    fun initTimePicker() {
        timePicker = OptionsPickerBuilder(this,OnOptionsSelectListener{ options1: Int, option2: Int, _: Int, _: View ->
            //返回的分别是三个级别的选中位置
            val startTime = startTimes[options1].split(" ")
                if (!startTime.isEmpty()) {
                    //更新工单的开始时间
                    tv_repair_time_show.text = "${startTime[0]} ${endTimes[option2]}"
                }
        }).setLayoutRes(R.layout.dialog_identification_select_building, CustomListener {
            (it?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView).setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn)).isDialog(true)
                .build()

    }



    /**
     * Media with a compressPath are uploaded as "images" file parts. Media without one are joined
     * into the "imagesurl" text. The voice file and its length are added only when a new recording
     * exists.
     */
    private fun buildRequestParts():List<MultipartBody.Part>{
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        var imageUrl = ""
        if (selectedMedia.isNotEmpty()) {
            for (i in 0 until  selectedMedia.size) {
                if (selectedMedia[i].compressPath.isNullOrEmpty()) {
                    // Each path is put in front, so the order is reversed and a comma is left at
                    // the end. For example, paths a then b give "a," and then "b,a,".
                    imageUrl = selectedMedia[i].path + "," + imageUrl
                }else {
                    Logger.d("imagePath[i].isCompressed  :: ${selectedMedia[i].compressPath}")
                    val file = File(selectedMedia[i].compressPath)
                    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    builder.addFormDataPart("images", file.name, requestFile)
                }
            }
        }
        if (imageUrl != "") {
            // Removes the trailing comma, so "b,a," becomes "b,a".
            imageUrl = imageUrl.substring(0,imageUrl.length - 1)
            builder.addFormDataPart("imagesurl",imageUrl)
        }
        if (hasVoice) {
            val vocFile = File(voicePath)
            val reqVocFile = RequestBody.create(MediaType.parse("multipart/form-data"), vocFile)
            builder.addFormDataPart("voice", vocFile.name, reqVocFile)
            builder.addFormDataPart("voiceLength","${voiceSeconds.toInt()}")
        }
        builder.addFormDataPart("userid",userid)
        builder.addFormDataPart("roomUuid",roomUuid)
        builder.addFormDataPart("roomName",tv_repair_room_message.text.toString())
        // Adds seconds to the picked time, the opposite of the three-character cut in
        // bindRepairData.
        builder.addFormDataPart("beginTime",tv_repair_time_show.text.toString()+":00")
        builder.addFormDataPart("content",edit_repair_message.text.toString())
        builder.addFormDataPart("contacts",edit_repair_user_name.text.toString())
        builder.addFormDataPart("mobile",edit_repair_user_phone.text.toString())
        return builder.build().parts()
    }


    // 播放录音文件
    private fun startVoicePlayback(path: String) {
        // Loads a new animation for every playback and stops it when playback ends.
        var animation = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
        img_repair_voice_show.background=animation     // 加载动画资源
        animation.start()          // 开始动画
        //获取 MediaPlayer 对象
        try {
            // prepareAsync returns at once, and the player starts only in the prepared callback.
            MediaPlayer().run {
                setDataSource(path)    // 设置音频文件路径
                prepareAsync()      // 异步方式准备播放
                setOnPreparedListener {          // 异步准备完成监听
                    // 播放时进行的操作
                    it.start()         // 开始播放
                }
                setOnCompletionListener {        // 播放完毕的监听
                    // 播放完毕，停止动画
                    animation.stop()
                    animation = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
                    // Each tap makes its own player, so it is released once its clip has played.
                    it.release()
                }
            }
        } catch (e : IOException) {
            // Only IOException from setDataSource is caught and reported; playback then does not
            // start.
            CrashReport.postCatchedException(e)       // 捕获异常上报
        }
    }



    /**
     * The recorded path and length come back later through onVoiceRecorded and onVoiceDismissed.
     */
    fun showVoiceDialog(){
        DialogVoice().show(fragmentManager,"")
    }

    //选择图片
    fun openImagePicker() {
        // Lets the user pick only the slots still free, e.g. with one image already chosen, 3 - 1
        // = 2.
        var maxSelectNum = maxPicCount - selectedMedia.size
        if (style ==1011.toString()&& repairMessage.status !="1"){
            maxSelectNum = 3 - maxPicCount
        }
        PictureSelector.create(this@RepairActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片
                .imageSpanCount(3)// 每行显示个数
                .previewVideo(false)// 是否可预览视频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .withAspectRatio(1, 1)// 裁剪比例
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .compress(true)// 是否压缩
                .isGif(false)// 是否显示gif图片
                .showCropFrame(false)  // 是否显示剪裁框
                .openClickSound(true)// 是否开启点击声音
                .minimumCompressSize(100)
                .forResult(101)
    }




    /**
     * Pauses and resumes MediaManager with the activity; onDestroy releases it and detaches both
     * presenters.
     */
    override fun onPause() {
        super.onPause()
        MediaManager.pause()
    }

    override fun onResume() {
        super.onResume()
        MediaManager.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaManager.release()
        roomMessagePresenter.detachView()
        repairPresenter.detachView()
    }

    //回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 选择回调
        super.onActivityResult(requestCode, resultCode, intent)
        // Handles only request code 101, the one openImagePicker uses. Each picked image goes
        // through Luban, starting from the picker's compressed file when there is one.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    val selectList : MutableList<LocalMedia> = mutableListOf()
                    val pickedList = PictureSelector.obtainMultipleResult(intent)
                    for ((i,media) in pickedList.withIndex()){
                        if (media.isCompressed){
                            // 图片路径 可能是压缩后路径，需要判断是否压缩
                            Luban.with(this).load(File(pickedList[i].compressPath)).ignoreBy(100)
                                    .setTargetDir(getCompressDir())
                                    .setCompressListener(object : OnCompressListener {
                                        // Each result is appended to selectedMedia and the grid is
                                        // refreshed, so images show up one at a time as
                                        // compression finishes.
                                        override fun onSuccess(file: File?) {
                                            val localMedia=LocalMedia()
                                            localMedia.path=file?.path
                                            localMedia.compressPath=file?.path
                                            selectedMedia.add(localMedia)
                                            imageAdapter?.notifyDataSetChanged()
                                        }

                                        // If compression fails, the original picked file is kept
                                        // as both path and compressPath, so it is still uploaded
                                        // as a file.
                                        override fun onError(e: Throwable?) {
                                            val localMedia=LocalMedia()
                                            localMedia.path=pickedList[i].path
                                            localMedia.compressPath=pickedList[i].path
                                            selectedMedia.add(localMedia)
                                            imageAdapter?.notifyDataSetChanged()
                                        }

                                        override fun onStart() {
                                        }

                                    }).launch()
                        }else {
                            Luban.with(this).load(File(pickedList[i].path)).ignoreBy(100)
                                    .setTargetDir(getCompressDir())
                                    .setCompressListener(object : OnCompressListener {
                                        override fun onSuccess(file: File?) {
                                            val localMedia=LocalMedia()
                                            localMedia.compressPath=file?.path
                                            selectedMedia.add(localMedia)
                                            imageAdapter?.notifyDataSetChanged()
                                        }

                                        override fun onError(e: Throwable?) {
                                            val localMedia=LocalMedia()
                                             localMedia.compressPath=pickedList[i].path
                                            selectedMedia.add(localMedia)
                                            imageAdapter?.notifyDataSetChanged()
                                        }

                                        override fun onStart() {
                                        }

                                    }).launch()
                        }
                    }
                    // Gives the adapter the shared selectedMedia list, which the compression
                    // callbacks keep appending to.
                    imageAdapter?.setList(selectedMedia)
                }
            }
        }
    }


    @SuppressLint("MissingPermission")
    fun callPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum))
        startActivity(intent)
    }

    //压缩后 图片的目录指定
    fun getCompressDir(): String {
        // Returns a folder under external storage and creates it if it does not exist; the result
        // of mkdirs is not checked.
        val compress= Environment.getExternalStorageDirectory().toString() + "/Xqwk/image/"
        val file = File(compress)
        file.mkdirs()
        return compress
    }
}
