/*
 * Collects a feedback submission (a whole-number star rating, free text, one chosen village and up
 * to four images) and sends it to the suggestion presenter as a list of multipart form parts.
 * onCreate attaches the screen to both presenters, wires the click and rating listeners, builds
 * the image grid and requests the village list for the stored user id. showVillage fills parallel
 * name and id lists and selects the first village; the popup listener can change that choice.
 * Images come back from PictureSelector under request code 101 after the permission check and are
 * appended to selectedMedia, which the grid shows and the upload reads.
 */
package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RatingBar

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.mvp.presenter.SuggestionPersenter
import com.dorvelio.xqwk.mvp.presenter.VillagePersenter
import com.dorvelio.xqwk.mvp.vieww.SuggestionView
import com.dorvelio.xqwk.mvp.vieww.VillageView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showHint
import com.dorvelio.xqwk.util.showToast

import kotlinx.android.synthetic.main.activity_suggestion.*

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SuggestionActivity : BaseActivity(),SuggestionView.View,VillageView.View {
    /**
     * Holds the rating as an integer; 0 means no rating yet, and the submit check refuses it.
     */
    private var star: Int=0
    /**
     * Read through the Preference delegate under key "userid" with an empty default; it is used
     * both to load villages and as the "userid" form field.
     */
    private  var userId:String by Preference(this, "userid", "")
    private var suggestionParams:HashMap<String,String> = HashMap()
    /**
     * Filled together with villages in showVillage, so one index picks the matching name and id,
     * which the popup listener relies on.
     */
    private var villageNames: MutableList<String> = mutableListOf()
    /**
     * Stays empty until showVillage or a popup choice sets it, and the submit check treats empty
     * as no village chosen.
     */
    private var villageId =""
    private var villages:MutableList<VillageBean.VillageNameBean> =mutableListOf()
    private val villagePersenter by lazy { VillagePersenter() }
    private val suggestionPersenter by lazy { SuggestionPersenter() }
    /**
     * Caps both the grid and each picker session: the picker allows maxPicCount -
     * selectedMedia.size, e.g. 4 - 1 = 3 more when one image is already chosen.
     */
    private val maxPicCount = 4 //图片最大选择张数
    private var adapter:GridImageAdapter? = null //recyclerview适配器
    /**
     * The same list is handed to the adapter and read when building the upload, so appending to it
     * in onActivityResult feeds both.
     */
    private val selectedMedia =  mutableListOf<LocalMedia>() //存储选后选中的图片

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion)
        //绑定Presenter
        villagePersenter.attachView(this)
        suggestionPersenter.attachView(this)
        //给控件绑定监听
        img_suggest_close.setOnClickListener(clickListener)
        btn_add_suggest.setOnClickListener(clickListener)
        line_suggest_village_message_show.setOnClickListener(clickListener)
        //给评分ratingbar设置监听
        ratingbar_suggestion.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                // toInt() truncates, e.g. 3.5 becomes 3, and any rating under 1 becomes 0, which
                // counts as unrated.
                star = rating.toInt()
            }

        })
        //初始化recyclerview
        initRecycler()
        //加载小区列表信息
        villagePersenter.loadVillageMessage(userId)
    }

    //接收小区信息事件后执行这里的方法
    override fun showVillage(result: VillageBean) {
        // An empty list leaves villageId empty, so submission stays refused.
        if (!result.villageName.isEmpty()){

            villages.addAll(result.villageName)
            for (x in 0 until villages.size){
                villageNames.add(villages[x].villageName)
            }
            // Preselects the first village so the user can submit without opening the popup.
            villageId = villages[0].villageID.toString()
            tv_suggest_village_message.text = villageNames[0]
        }
    }

    override fun showVillageError(error: String?, errorCode: Int) {
        // A null message is replaced by an empty string before handleHttpError.
        handleHttpError(error ?: "",
                errorCode)
    }

    //小区列表中的item点击触发事件
    private val villageSelectListener = object : RankingPopupWindow.Listener {
        override fun onDismiss() {
            //这里不做响应
        }

        // index is a position in villageNames, which lines up with villages by construction.
        override fun onItemSelected(index: Int) {
            tv_suggest_village_message.text = villageNames[index]
            villageId = villages[index].villageID.toString()
        }
    }

    override fun showLoading() {
        // Shows the shared loadingDialog instance; hideLoading dismisses that same instance.
        loadingDialog.instance.show(fragmentManager,"laod")
    }

    override fun hideLoading() {
        loadingDialog.instance.dismiss()
    }

    override fun showSetSuccess(result: UserMessageSetSuccess) {
        finish()
        showToast(this, "提交意见成功")
    }

    override fun showError(error: String?, errorCode: Int) {
        // Passes the error text to DialogShow2 the same way the local validation messages are
        // passed.
        DialogShow2().show(fragmentManager,error)
    }

    //关于控件监听的点击事件集合
    private val clickListener:View.OnClickListener = object :View.OnClickListener{
        override fun onClick(v: View?) {
            // Dispatches on the view id; the three ids handled are the ones registered in
            // onCreate.
            when(v!!.id){
                R.id.btn_add_suggest ->{
                    //提交意见点击监听
                    if (villageId==""||star==0
                            ||edit_suggestion_message.text==null||edit_suggestion_message.text.isEmpty()){
                        // Any single missing field (village, rating or text) is enough to show
                        // this dialog instead of submitting.
                        DialogShow2().show(fragmentManager,"请将信息填写完整")
                    }else{
                        // 创建 MultipartBody.Builder，用于添加请求的数据
                        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        // Each picked image becomes its own "images" part built from its
                        // compressed path, which exists because openGallery2 turns compression on;
                        // with no images only the four text fields are sent.
                        if (selectedMedia.isNotEmpty()){
                            for (x in 0 until selectedMedia.size){
                                val path = selectedMedia[x].compressPath //压缩后的图片路径
                                val file = File(path) //把文件转成File文件格式
                                val imageBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)//创建文件请求体
                                builder.addFormDataPart("images",file.name,imageBody)//添加图片数据
                            }
                        }
                        //userid打包
                        builder.addFormDataPart("userid",userId)
                        //villageid打包
                        builder.addFormDataPart("villageId",villageId)
                        //星级打包
                        builder.addFormDataPart("star",star.toString())
                        //意见内容打包
                        builder.addFormDataPart("content",edit_suggestion_message.text.toString())

                        // parts() pulls the individual parts out of the built body, and the
                        // presenter receives that list rather than the assembled body.
                        val requestBody: List<MultipartBody.Part> = builder.build().parts()
                        suggestionPersenter.putSuggestion(requestBody)
                    }
                }
                R.id.img_suggest_close ->{
                    //返回到上一页
                    finish()
                }
                R.id.line_suggest_village_message_show ->{
                    // With zero or one village there is nothing to switch to, so a hint dialog is
                    // shown instead of the popup.
                    if(villageNames.size<=1){
                        DialogShow2().show(fragmentManager,"暂无多余的小区可选择")
                    }else{
                        // The popup gets the names, the name now shown and villageSelectListener,
                        // which writes the chosen name and id back.
                        val rankingPopupWindow =
                                RankingPopupWindow(this@SuggestionActivity,villageNames,tv_suggest_village_message.text.toString(),villageSelectListener,line_suggest_village_message_show,1.13,40)
                    }
                }
            }
        }
    }
    //增加图时点击触发的事件
    private val addPicListener = object : GridImageAdapter.onAddPicClickListener{
        override fun onAddPicClick() {
            //相机或读取圖片权限集合
            RxPermissions(this@SuggestionActivity)
                    .requestEachCombined(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe{
                        // The combined result is granted only when all three permissions are; a
                        // denial marked as not needing a rationale leads to the settings hint, and
                        // any other denial does nothing.
                        if (it.granted){
                            //权限已开启
                            openGallery2()
                        }else if (!it.shouldShowRequestPermissionRationale){
                            //失败，权限未开启
                            showHint(this@SuggestionActivity,"是否去设置中打开权限？")
                        }
                    }
        }

    }
    //初始化recyclerview
    private fun initRecycler() {
        // Lays the grid out three columns per row.
        val manager = FullyGridLayoutManager(this@SuggestionActivity,3,
                RecyclerView.VERTICAL,false) //设置布局为每行3列
        adapter= GridImageAdapter(this@SuggestionActivity, addPicListener)
        // Hands over the same selectedMedia list, so later changes to it reach the adapter.
        adapter?.setList(selectedMedia)
        adapter?.setSelectMax(maxPicCount)
        rcy_suggest.setLayoutManager(manager) //绑定布局管理器
        rcy_suggest.setAdapter(adapter) //绑定适配器
        adapter?.setOnItemClickListener( object : GridImageAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, v: View?) {
                // position indexes selectedMedia, so an empty list has nothing to preview.
                if (selectedMedia.size > 0) {
                    val media = selectedMedia[position]
                    // Maps the media type to a category and opens the matching external viewer;
                    // images get the previewer over the whole list starting at the tapped
                    // position.
                    when (PictureMimeType.pictureToVideo(media.pictureType)) {
                        PictureConfig.TYPE_VIDEO -> //视频
                            PictureSelector.create(this@SuggestionActivity)
                                    .externalPictureVideo(media.path)
                        PictureConfig.TYPE_AUDIO -> //音频
                            PictureSelector.create(this@SuggestionActivity)
                                    .externalPictureAudio(media.path)
                        PictureConfig.TYPE_IMAGE -> //图片、预览内置相册、照片
                            PictureSelector.create(this@SuggestionActivity)
                                    .externalPicturePreview(position, selectedMedia)
                    }
                }
            }

        })
    }


    //打开相册
    private fun openGallery2() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxPicCount - selectedMedia.size) //最大图片选择数量
                .minSelectNum(1) //最小选择数量
                .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选PictureConfig.SINGLE
                .previewImage(true) // 是否可预览图片
                .imageSpanCount(4) //每行显示个数
                .previewVideo(false) //是否可以预览视频
                .isCamera(true) //是否显示拍照按钮
                .isZoomAnim(true) //图片列表点击缩放效果
                .withAspectRatio(1, 1) //裁剪尺寸框，宽高比
                .hideBottomControls(false) //是否显示uCrop选择工具栏
                .compress(true) //是否压缩
                .isGif(false) //是否显示gif
                .showCropFrame(false) //是否显示裁剪框
                .openClickSound(true) //是否开启点击声音
                .forResult(101)
    }

    //载入图片回调事件处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns another result code, which leaves the list unchanged.
        if (resultCode== Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    val obtainMultipleResult = PictureSelector.obtainMultipleResult(data)
                    // Appends rather than replaces, so earlier picks stay in the grid and the
                    // upload.
                    selectedMedia.addAll(obtainMultipleResult)
                    // Re-setting the list and notifying the adapter redraws the grid with the new
                    // images.
                    adapter?.setList(selectedMedia)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached here, matching the attachView calls in onCreate.
        villagePersenter.detachView()
        suggestionPersenter.detachView()
    }
}
