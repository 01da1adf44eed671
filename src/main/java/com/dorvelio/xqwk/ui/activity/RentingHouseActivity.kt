/*
 * Screen for creating or editing a property listing for rent or sale. It collects a title, price,
 * area, type, layout, orientation, contact details, one of the user's rooms and up to four
 * pictures, and sends them as multipart form parts through RentingHousePersenter. onCreate points
 * most controls at one shared click listener, attaches the presenter and asks it for the user's
 * rooms. When the intent's changStatue is 1010, it switches to edit mode and fills the form from
 * the extras. Picker callbacks, the rent/sale toggle and picture results write into mutable fields
 * that the submit branch later reads, and the presenter answers through the RentingHouseView.View
 * callbacks.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RentingHousePersenter
import com.dorvelio.xqwk.mvp.vieww.RentingHouseView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showSuccessToast
import com.dorvelio.xqwk.util.showToast
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_renting_house.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RentingHouseActivity : BaseActivity(),RentingHouseView.View{

    /**
     * Delegated to Preference under the key "userid"; it is sent with every submission and passed
     * to loadImpowerMessage.
     */
    private var userid: String by Preference(this,"userid","")

    /**
     * API 23 is required because the type picker's callback calls the Context getColor(int)
     * overload.
     */
    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renting_house)
        img_renting_house_close.setOnClickListener { finish() }
        img_renting_house_sell.setOnClickListener (clickListener)
        tv_renting_house_sell.setOnClickListener(clickListener)
        img_renting_house_renting.setOnClickListener (clickListener)
        tv_renting_house_renting.setOnClickListener(clickListener)
        line_renting_home_type_select.setOnClickListener (clickListener)
        line_renting_room_select.setOnClickListener (clickListener)
        line_renting_house_direction_select.setOnClickListener (clickListener)
        line_renting_house_room_select.setOnClickListener (clickListener)
        btn_renting_house_put.setOnClickListener (clickListener)
        // The view must be attached before loadImpowerMessage, so the room list result has a view
        // to reach showImpowerIdentifi.
        rentingHousePersenter.attachView(this)
        rentingHousePersenter.loadImpowerMessage(userid)
        val bundle=intent.extras
        // Extras are only read for edit mode; any bundle whose changStatue is not 1010 leaves the
        // default new-listing mode 1020. changStatue must be numeric text for parseInt.
        if (!bundle.isEmpty){
            val changStatue=bundle.getString("changStatue")
            if (Integer.parseInt(changStatue) == 1010 ) {
                submitMode = 1010        //修改模式
                // roomId is lateinit and only set here, so it exists only in mode 1010, the only
                // mode whose submit path reads it.
                roomId = bundle.getString("roomId")

                edit_renting_house_title.setText(Editable.Factory.getInstance().newEditable(bundle.getString("title").toString()))

                tv_renting_house_user_room.text = bundle.getString("roomName")
                roomUuid = bundle.getString("roomUuid")

                // housetype is read as a zero-based index into homeTypes, and homeType is sent as
                // index + 1. For example, "1" shows the second entry and stores 2, the same code
                // the type picker's when gives that entry.
                homeTypeIndex = Integer.parseInt(bundle.getString("housetype"))
                tv_renting_home_type_show.text = homeTypes[homeTypeIndex]
                homeType = homeTypeIndex + 1

                val dealtypeCode=bundle.getString("dealtype")
                // "1" keeps the default rent state and icons; "2" switches the icons, sets the
                // price unit and stores dealType 2. Any other code leaves the defaults (renting,
                // dealType 1).
                when(dealtypeCode){
                    "1"  -> {
                        isRenting = true
                        dealType = 1
                    }
                    "2"  ->{
                        isRenting=false
                        img_renting_house_renting.isClickable=true
                        dealType=2
                        img_renting_house_sell.setImageResource(R.drawable.dw_renting_house_choose_true)
                        img_renting_house_renting.setImageResource(R.drawable.dw_renting_house_choose)
                        tv_renting_money.text="万"
                    }
                }
                edit_renting_house_cost.setText(Editable.Factory.getInstance().newEditable(bundle.getString("cost")))
                edit_renting_house_area.setText(Editable.Factory.getInstance().newEditable(bundle.getString("acreage")))
                // The counts are restored as text because the submit path reads room, hall and
                // toilet from these TextViews, not from hallCount or toiletCount.
                tv_renting_room_one.text=bundle.getString("room")
                hallCount=Integer.parseInt(bundle.getString("hall"))
                tv_renting_room_two.text=bundle.getString("hall")
                toiletCount=Integer.parseInt(bundle.getString("toilet"))
                tv_renting_room_third.text=bundle.getString("toilet")
                tv_renting_house_direction.text=bundle.getString("orientation")

                // The "district" extra fills the description field, which is submitted as
                // "description".
                edit_renting_house_describe.setText(Editable.Factory.getInstance().newEditable(bundle.getString("district")))
                edit_renting_house_master.setText(Editable.Factory.getInstance().newEditable(bundle.getString("contacts")))
                edit_renting_house_telephone.setText(Editable.Factory.getInstance().newEditable(bundle.getString("mobile")))

                // Existing pictures arrive as path strings. Each is wrapped in a LocalMedia with
                // only its path set, so buildRequestBody sends them as URLs in "imagesurl" instead
                // of uploading them as files.
                val stringArrayList=bundle.getStringArrayList("images")
                imageUrls.addAll(stringArrayList)
                for (i in 0 until imageUrls.size){
                    val media=LocalMedia()
                    media.path=imageUrls[i]
                    selectedMedia.add(media)
                }
            }
        }
        //添加文字上标
        textSquare = SpannableStringUtils.getBuilder("M").append("2").setProportion(0.8f).setSuperscript().create()
        // Area unit label: an "M" followed by a "2" scaled to 0.8 and raised as a superscript.
        tv_square.text = textSquare

        //建立选择器
        initTypePicker()
        // Both pickers must exist before any click, because the click listener only calls them
        // through safe calls and does nothing if they are null.
        initRoomPicker()

        //建立RV管理器
        val mgr=FullyGridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
        imageAdapter = GridImageAdapter(this, addPicListener)
        imageAdapter?.setList(selectedMedia)
        // The adapter is capped at the same maxPictures that openPictureSelector uses to size each
        // pick.
        imageAdapter?.setSelectMax(maxPictures)
        rcy_renting_house_picture.setLayoutManager(mgr)
        rcy_renting_house_picture.setAdapter(imageAdapter)
        imageAdapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener{
                override fun onItemClick(position: Int, v: View?) {
                    // The three mime codes choose image preview over the whole list, video
                    // playback or audio playback for the tapped item.
                    if (selectedMedia.size > 0){
                        val media=selectedMedia[position]
                        val mineType=PictureMimeType.pictureToVideo(media.pictureType)
                        when(mineType){
                            1 -> PictureSelector.create(this@RentingHouseActivity).externalPicturePreview(position,selectedMedia)
                            2 -> PictureSelector.create(this@RentingHouseActivity).externalPictureVideo(media.path)
                            3 -> PictureSelector.create(this@RentingHouseActivity).externalPictureAudio(media.path)
                        }
                    }
                }
        })
    }


    /**
     * Builds the edit-mode form. Media with a compressPath were picked in this session and are
     * uploaded as "images" file parts. The rest are earlier server pictures and are joined into
     * "imagesurl". ifshelf becomes the "status" part.
     */
    private fun buildRequestBody(ifshelf:String):MultipartBody.Builder{

        val builder=MultipartBody.Builder().setType(MultipartBody.FORM)
        //将图片转化成文件
        var imagesUrl=""
        if (selectedMedia.isNotEmpty()){
            for (i in selectedMedia.indices){
                val compressPath = selectedMedia[i].compressPath
                if( ! compressPath.isNullOrEmpty()) {
                    val file = File(selectedMedia[i].compressPath)
                    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    builder.addFormDataPart("images", file.name, requestFile)
                }else{
                    // Each path is put in front with a trailing comma. For paths A then B this
                    // gives "A," and then "B,A,", so the URLs end up in reverse order.
                    imagesUrl=selectedMedia[i].path+","+imagesUrl
                }
            }
        }
        // Strips the single trailing comma ("B,A," becomes "B,A"). The part is left out entirely
        // when every picture was uploaded as a file.
        if (imagesUrl!=""){
            imagesUrl=imagesUrl.substring(0,imagesUrl.length-1)
            builder.addFormDataPart("imagesurl",imagesUrl)
        }
        builder.addFormDataPart("userid",userid)
        builder.addFormDataPart("title" ,edit_renting_house_title.text.toString())

        // In edit mode the room parts use the keys "roomUuid" and "roomName". The new-listing
        // branch in clickListener writes "roomuuid" and "roomname".
        builder.addFormDataPart("roomUuid"  , roomUuid.toString())
        builder.addFormDataPart("roomName"  , tv_renting_house_user_room.text.toString())
        builder.addFormDataPart("housetype" , homeType.toString())
        builder.addFormDataPart("dealtype"  , dealType.toString())     //1-2
        builder.addFormDataPart("cost"      , edit_renting_house_cost.text.toString())
        builder.addFormDataPart("acreage"   , edit_renting_house_area.text.toString())
        builder.addFormDataPart("orientation",tv_renting_house_direction.text.toString())
        builder.addFormDataPart("room"      , tv_renting_room_one.text.toString())
        builder.addFormDataPart("hall"      , tv_renting_room_two.text.toString())
        builder.addFormDataPart("toilet"    , tv_renting_room_third.text.toString())
        builder.addFormDataPart("description",edit_renting_house_describe.text.toString())
        builder.addFormDataPart("contacts"  ,edit_renting_house_master.text.toString())
        builder.addFormDataPart("mobile"    ,edit_renting_house_telephone.text.toString())

        builder.addFormDataPart("status"  ,ifshelf)        //1:上架   2：下架

        return builder
    }


    /**
     * 有两个选择器
     */
    var typePicker: OptionsPickerView<String>?=null
        private set
    var roomPicker: OptionsPickerView<String>?=null
        private set


    /**
     * 自定图片适配器
     */
    private var imageAdapter: GridImageAdapter?=null

    /**
     * The selecting* flags record which list the shared typePicker is showing, so its callback
     * knows which field receives the choice.
     */
    private var selectingHomeType = false
    /**
     * Listing type code 1 to 4 following homeTypes order; 0 means none chosen.
     */
    private var homeType=0
    private var isRenting = true
    /**
     * Deal type sent to the server: 1 for rent (price unit per month), 2 for sale. isRenting is
     * kept in step with it.
     */
    private var dealType=1
    private var homeTypeIndex=0

    private var hallCount=0
    private var toiletCount=0
    private lateinit var roomId:String

    private var selectingDirection = false
    private var selectingRoom = false
    private lateinit var textSquare: SpannableStringBuilder

    private var myRooms= mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()
    private var roomNames= mutableListOf<String>()
    private var roomUuid:String?=null
    /**
     * Submission mode: 1020 posts a new listing, 1010 edits the listing identified by roomId.
     */
    private var submitMode=1020
    /**
     * Pictures shown in the grid and submitted. New entries come from the selector result; entries
     * restored in edit mode carry only a path.
     */
    private var selectedMedia = mutableListOf<LocalMedia>()
    private var imageUrls= mutableListOf<String>()

    /**
     * The order of these entries fixes the codes 1 to 4 that homeType sends and that edit mode
     * restores by index.
     */
    private var homeTypes = listOf("住宅", "写字楼", "商业店铺", "厂房")
    /**
     * Choices for the first ("室") column of the layout picker; roomCounts feeds both the hall and
     * toilet columns.
     */
    private var floors = listOf("1", "2", "3", "4", "5", "6", "7")
    private var roomCounts = listOf("0", "1", "2", "3", "4", "5")
    private var directions = listOf("东", "南", "西", "北", "东南", "西南", "东北", "西北", "南北", "东西")
    private var params = HashMap<String, String>()

    @RequiresApi(23)
    fun initTypePicker(){
        // One picker serves three lists (home types, directions, room names). The selecting* flag
        // set when it was opened decides which field gets the choice, checked in that order. Every
        // click clears the three first, so a picker closed without a choice leaves none set.
        typePicker=OptionsPickerBuilder(this,OnOptionsSelectListener { options1, _, _, _ ->
            if (selectingHomeType){
                // getColor(int) here is the reason for the API 23 requirement on this method and
                // onCreate.
                tv_renting_home_type_show.text= SpannableStringUtils.getBuilder(homeTypes[options1]).setForegroundColor(getColor(R.color.color_original)).create()
                homeType=when(homeTypes[options1]){
                    "住宅" -> 1
                    "写字楼" -> 2
                    "商业店铺" -> 3
                    "厂房" -> 4
                    else -> 0
                }
                selectingHomeType = false
            }else if (selectingDirection){
                tv_renting_house_direction.text= SpannableStringUtils.getBuilder(directions[options1]).setForegroundColor(getColor(R.color.color_original)).create()
                selectingDirection = false
            }else if(selectingRoom){
                tv_renting_house_user_room.text=roomNames[options1]
                // roomNames and myRooms are filled in step by showImpowerIdentifi, so the same
                // index gives a room's name and uuid.
                roomUuid=myRooms[options1].roomuuid
            }
        }).setLayoutRes(R.layout.dialog_identification_select_building, CustomListener {v ->
            val tvSubmit=v?.findViewById(R.id.tv_dialog_select_finish) as TextView
            tvSubmit.setOnClickListener {
                // returnData makes the picker deliver the current wheel positions to the
                // OnOptionsSelectListener above, and dismiss then closes the dialog.
                typePicker?.returnData()
                typePicker?.dismiss()
            }
        }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn)).isDialog(true).build()
    }

    /**
     * 选择室 厅 卫
     */
    fun initRoomPicker(){
        // Each wheel position indexes its own list. For example, positions (2, 1, 0) show "3"
        // rooms, "1" hall and "0" toilets, and those texts are what the form submits.
        roomPicker=OptionsPickerBuilder(this,OnOptionsSelectListener { options1, options2, options3, v ->
            tv_renting_room_one.text=floors[options1]
            tv_renting_room_two.text=roomCounts[options2]
            tv_renting_room_third.text=roomCounts[options3]

        }).setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { v ->
            val tvSubmit = v?.findViewById(R.id.tv_dialog_select_finish) as TextView
            tvSubmit.setOnClickListener {
                roomPicker?.returnData()
                roomPicker?.dismiss()}
        }).setLabels("室","厅","卫").isCenterLabel(true).setTextColorCenter(resources.getColor(R.color.colorgreen_btn)).isDialog(true).build()
    }

    override fun showImpowerIdentifi(result: ImpowerIdentifiBean) {
        // An empty room list leaves roomUuid null for a new listing, so the submit check then
        // fails with the incomplete-information dialog.
        if (result.myroomlist.isNotEmpty()){
            val roomList=result.myroomlist
            myRooms.addAll(roomList)
            for (i in roomList.indices){
                Logger.d("myroomlist: $roomList")
                roomNames.add(roomList[i].roomname)
            }
            // A new listing gets the first room preselected so roomUuid is set and passes the submit
            // check without opening the picker; an edited listing keeps its own room.
            if (roomUuid.isNullOrEmpty()) {
                tv_renting_house_user_room.text=roomNames[0]
                roomUuid=myRooms[0].roomuuid
            }
        }
    }
    /**
     * Failures go to the shared handleHttpError from BaseActivity.
     */
    override fun showFailure(errormsg: String, errorcode: Int) {
        handleHttpError(errormsg, errorcode)
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        // Clears the selector's cache directory only after the server accepted the listing,
        // because the compressed files are read during upload.
        PictureFileUtils.deleteCacheDirFile(this)
        showSuccessToast(this,"发布成功")
        finish()
    }

    override fun showError(errormsg: String, errorcode: Int) {
        // The error text is passed as the tag argument of show.
        val dialog=DialogShow2()
        dialog.show(fragmentManager,errormsg)
    }


    override fun showSetResult(result: UserMessageSetSuccess) {
        finish()
    }
    override fun showNetworkError(errormsg: String, errorcode: Int) {
        val dialog=DialogShow2()
        dialog.show(fragmentManager,errormsg)
    }

    /**
     * Both methods use the single loadingDialog.instance, so a show must be followed by a hide on
     * the same instance.
     */
    override fun showLoading() = loadingDialog.instance.show(fragmentManager,"load")

    override fun hideLoading() = loadingDialog.instance.dismiss()



    private val maxPictures=4
    private val clickListener = View.OnClickListener { v ->
        selectingHomeType = false; selectingDirection = false; selectingRoom = false
        when (v.id) {
            R.id.btn_renting_house_put -> {
                // Required fields: title, cost, area, contact name, phone, a room, at least one
                // picture, a listing type, the room count and an orientation. The description,
                // hall and toilet fields are not checked.
                if(edit_renting_house_title.text.isNullOrEmpty()||   edit_renting_house_cost.text.isNullOrEmpty() ||   edit_renting_house_area.text.isNullOrEmpty()
                        ||edit_renting_house_master.text.isNullOrEmpty()||edit_renting_house_telephone.text.isNullOrEmpty()||roomUuid.isNullOrEmpty()||selectedMedia.isEmpty()
                        ||tv_renting_home_type_show.text.isNullOrEmpty()||tv_renting_room_one.text.isNullOrEmpty()||tv_renting_house_direction.text.isNullOrEmpty()){
                    val dialog=DialogShow2()
                    dialog.show(fragmentManager,"请将信息填写完整")

                }else{            //判断是哪一种修改模式  1020是处于发布新的模式，  1010是处于修改模式
                    // New listing: every picture is uploaded from its compressPath, which the
                    // selector fills because compress(true) is set. No status part is added.
                    if (submitMode==1020){
                        val builder=MultipartBody.Builder().setType(MultipartBody.FORM)
                        if (selectedMedia.isNotEmpty()){
                            for (i in selectedMedia.indices){
                                val file = File(selectedMedia[i].compressPath)
                                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                                builder.addFormDataPart("images", file.name, requestFile)
                            }
                        }
                        builder.addFormDataPart("userid",userid)
                        builder.addFormDataPart("title" ,edit_renting_house_title.text.toString())
                        builder.addFormDataPart("roomuuid"  , roomUuid.toString())
                        builder.addFormDataPart("roomname"  , tv_renting_house_user_room.text.toString())
                        builder.addFormDataPart("housetype" , homeType.toString())
                        builder.addFormDataPart("dealtype"  , dealType.toString())
                        builder.addFormDataPart("cost"      , edit_renting_house_cost.text.toString())
                        builder.addFormDataPart("acreage"   , edit_renting_house_area.text.toString())
                        builder.addFormDataPart("orientation",tv_renting_house_direction.text.toString())
                        builder.addFormDataPart("room"      , tv_renting_room_one.text.toString())
                        builder.addFormDataPart("hall"      , tv_renting_room_two.text.toString())
                        builder.addFormDataPart("toilet"    , tv_renting_room_third.text.toString())
                        builder.addFormDataPart("description",edit_renting_house_describe.text.toString())
                        builder.addFormDataPart("contacts"  ,edit_renting_house_master.text.toString())
                        builder.addFormDataPart("mobile"    ,edit_renting_house_telephone.text.toString())
                        val parts=builder.build().parts()

                        // parts() hands the presenter the individual form parts rather than one
                        // request body.
                        rentingHousePersenter.addRentingMessage2(parts)
                    }else if(submitMode==1010){
                        // In edit mode the dialog chooses the listing status. "上架" submits status
                        // "1", while the cancel button still submits the edit, with status "2".
                        val dialog= DialogTip(this)
                        dialog.setMessage("是否上架房屋信息？")
                        dialog.setYesAction("上架") {
                            rentingHousePersenter.changeRentingMessage2(roomId,buildRequestBody("1").build().parts())
                            dialog.dismiss()
                        }
                        dialog.setCancelAction("取消") {
                            rentingHousePersenter.changeRentingMessage2(roomId,buildRequestBody("2").build().parts())
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            }
            // The image and its label share one branch, so tapping either switches to rent mode,
            // the per-month price unit and dealType 1.
            R.id.img_renting_house_renting,R.id.tv_renting_house_renting -> {         //点击是否出租
                img_renting_house_renting.setImageResource(R.drawable.dw_renting_house_choose_true)                      //将是否出租的图样更换
                img_renting_house_sell.setImageResource(R.drawable.dw_renting_house_choose)
                tv_renting_money.text="元/月"
                dealType=1
                isRenting = true
            }
            // Sale mode: swaps the icons, shows the sale price unit and sets dealType 2.
            R.id.img_renting_house_sell,R.id.tv_renting_house_sell -> {              //点击是否出售
                img_renting_house_sell.setImageResource(R.drawable.dw_renting_house_choose_true)
                img_renting_house_renting.setImageResource(R.drawable.dw_renting_house_choose)

                tv_renting_money.text="万"
                dealType=2
                isRenting = false
            }
            R.id.line_renting_home_type_select -> {         //点击选择住宿类型
                typePicker?.setPicker(homeTypes)
                typePicker?.show()
                // Setting the flag after show() still works because the selection callback only
                // runs later, when the finish button is tapped.
                selectingHomeType = true
            }
            R.id.line_renting_house_direction_select -> {   //点击选择房间朝向
                typePicker?.setPicker(directions)
                typePicker?.show()
                selectingDirection = true
            }
            R.id.line_renting_house_room_select -> { //选择房间所属楼栋楼层

                // With one room or none there is nothing to choose, since showImpowerIdentifi
                // already preselects the first room.
                if (roomNames.size<=1){
                    val showdialog=DialogShow2()
                    showdialog.show(fragmentManager,"暂无多余的房间可选择")
                }else{
                    typePicker?.setPicker(roomNames)
                    typePicker?.show()
                    selectingRoom = true
                }
            }
            R.id.line_renting_room_select -> {
                roomPicker?.setNPicker(floors,roomCounts,roomCounts)
                // The wheels reset to the first entries on each opening and do not reflect the
                // current values.
                roomPicker?.setSelectOptions(0,0,0)
                roomPicker?.show()
            }
        }
    }

    /**
     * 图片选择点击事件,首先检查权限（申请），然后启动选择界面
     */
    private var addPicListener = object : GridImageAdapter.onAddPicClickListener{
        override fun onAddPicClick() {
            // requestEachCombined emits one combined result, which is granted only when camera,
            // read and write storage are all granted. A denial with no rationale to show (the user
            // chose not to be asked again) only shows a toast.
            RxPermissions(this@RentingHouseActivity).requestEachCombined(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(Consumer<Permission> {
                        if (it.granted) {
                            openPictureSelector()
                        } else if (!it.shouldShowRequestPermissionRationale) {
                            showToast(this@RentingHouseActivity,"是否去设置中打开权限？")
                        }
                    })
        }
    }

    /**
     * 进入图片选择器
     */
    fun openPictureSelector() {
        // Only the remaining slots can be picked. For example, with 1 picture already selected,
        // maxNum is 4 - 1 = 3.
        val maxNum=maxPictures-
                selectedMedia.size

        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum)                                  //最大图片选择
                .minSelectNum(1)                                       //最低选择数量
                .selectionMode(PictureConfig.MULTIPLE)                 //单选多选模式
                .previewImage(true)                                    //预览图片点击
                .imageSpanCount(3)                                     //显示列数
                .previewVideo(false)                                   //是否可预览视频
                .isCamera(true)                                        //是否显示拍照按钮
                .isZoomAnim(true)                                      //动画
                .withAspectRatio(1, 1)                                 //裁剪比例
                .hideBottomControls(false)
                .compress(true)                                        //是否压缩
                .isGif(false)                                          //是否显示GIF动画
                .showCropFrame(false)
                .openClickSound(true)
                .forResult(101)                                        //图片选择结果
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results and other request codes are ignored, so selectedMedia is
        // left unchanged.
        when(resultCode){
            Activity.RESULT_OK ->{
                when(requestCode){
                    101 ->{
                        PictureSelector.obtainMultipleResult(data)
                        // New picks are appended after the existing ones and the grid is
                        // refreshed. They carry a compressPath, so both submit paths upload them
                        // as files.
                        val newSelectDatas = PictureSelector.obtainMultipleResult(data)
                        selectedMedia.addAll(newSelectDatas)
                        imageAdapter?.setList(selectedMedia)
                        imageAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy means later presenter callbacks do not reach this
        // finished activity.
        rentingHousePersenter.detachView()
    }

    /**
     * Created on first use, which is attachView in onCreate. onDestroy detaches the view so
     * callbacks do not reach a finished activity.
     */
    private val rentingHousePersenter by lazy {
        RentingHousePersenter()
    }
}
