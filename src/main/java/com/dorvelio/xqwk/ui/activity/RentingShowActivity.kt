/*
 * Shows one rental listing passed in through the launching Intent's extras. onCreate copies each
 * extra string into its TextView, and turns the "images" URL list into two things: a
 * Picasso-backed XBanner carousel and a parallel LocalMedia list for full-screen preview. The
 * mobile field carries the contact number from onCreate to the dial handler. Banner autoplay
 * starts in onResume and stops in onStop, so it runs only while the screen is visible.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.squareup.picasso.Picasso
import com.stx.xhb.xbanner.XBanner
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.showMessage
import com.dorvelio.xqwk.util.hasPermission
import com.dorvelio.xqwk.util.SpannableStringUtils
import io.reactivex.functions.Consumer

class RentingShowActivity : BaseActivity() {
    /**
     * Replaced by the "mobile" extra when extras are present; otherwise this default is what the
     * dial button hands to the dialer.
     */
    private  var mobile:String="123"
    private  var imageUrls:List<String> = arrayListOf()
    /**
     * Filled in the same order as imageUrls, so a banner position indexes the matching preview
     * item.
     */
    private val mediaList = ArrayList<LocalMedia>()
    lateinit var   banner:XBanner
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so both no-title calls come
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_renting_show)
        banner=this.findViewById(R.id.banner_renting_show)
        val imgClose:ImageView= findViewById(R.id.img_renting_show_close)
        imgClose.setOnClickListener { finish() }
        val extras: Bundle? = intent.extras
        // The !! throws if the Intent carries no extras at all; a present but empty bundle skips
        // the whole block, leaving the labels, mobile and both image lists at their defaults.
        if (extras!!.isEmpty == false) {
            val tvTitle1:TextView= findViewById(R.id.tv_renting_show_title)
            tvTitle1.text = extras!!.getString("title")
            val tvTime1:TextView= findViewById(R.id.tv_renting_show_time)
            tvTime1.text = extras!!.getString("createtime")+"发布"
            val tvCost1:TextView= findViewById(R.id.tv_renting_show_cost)
            tvCost1.text=extras!!.getString("cost")
            val tvRoom1:TextView= findViewById(R.id.tv_renting_show_room)
            tvRoom1.text=extras!!.getString("room")
            val tvArea1:TextView= findViewById(R.id.tv_renting_show_area)
            // area shown as "M" followed by a smaller superscript "2"
            tvArea1.text=SpannableStringUtils.getBuilder(extras!!.getString("acreage")+"M").append("2")
                    .setProportion(0.8f).setSuperscript().create()
            val tvHousetype1:TextView= findViewById(R.id.tv_renting_show_housetype)
            tvHousetype1.text=extras!!.getString("housetype")
            val tvDealtype1:TextView= findViewById(R.id.tv_renting_show_dealtype)
            tvDealtype1.text=extras!!.getString("dealtype")
            val tvFloor1:TextView= findViewById(R.id.tv_renting_show_floor)
            tvFloor1.text=extras!!.getString("floor")
            val tvOrientation1:TextView= findViewById(R.id.tv_renting_show_orientation)
            tvOrientation1.text=extras!!.getString("orientation")
            val tvAddress1:TextView= findViewById(R.id.tv_renting_show_address)
            tvAddress1.text=extras!!.getString("address")
            val tvDescription1:TextView= findViewById(R.id.tv_renting_show_description)
            tvDescription1.text=extras!!.getString("district")
            mobile=extras!!.getString("mobile")
            val tvPhone1:TextView= findViewById(R.id.tv_renting_show_phone)
            tvPhone1.text="联系电话："+ mobile
            val tvContacts1:TextView= findViewById(R.id.tv_renting_show_contacts)
            tvContacts1.text="房源发布："+extras!!.getString("contacts")

            // Each URL becomes one LocalMedia path; three URLs, for example, give three banner
            // pages and three preview items at positions 0 to 2.
            imageUrls = extras!!.getStringArrayList("images")
            for (i in 0 until imageUrls.size) {
                val media = LocalMedia()
                media.path=(imageUrls[i])
                mediaList.add(media)
            }
        }
        // Each page's model is one URL string from imageUrls; Picasso shows the same drawable
        // while loading and on failure, and resizes to 500 by 450 without a fade.
        banner.loadImage({ banner, model, view, position -> Picasso.get()
                .load(model.toString())
                .placeholder(R.drawable.dw_empty_image)
                .error(R.drawable.dw_empty_image)
                .resize(500, 450)
                .noFade().into(view as ImageView) })
        val imgCall:ImageView=this.findViewById(R.id.img_renting_show_tellphone)
        // Opening the dialer needs no permission, so the tap opens it without asking.
        imgCall.setOnClickListener{ dialPhone(mobile) }
        // The clicked position is passed straight to the preview, relying on mediaList mirroring
        // imageUrls index for index.
        banner.setOnItemClickListener { banner, model, view, position ->
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position,mediaList)
        }
        // No tip texts are supplied; when the block above was skipped this list is empty and the
        // banner has no pages.
        banner.setData(imageUrls,null)
    }
    override fun onResume() {
        super.onResume()
        //开始轮播
        banner.startAutoPlay()
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.M)
    fun callPhone(phoneNum: String) {
        // When the permission is already held it dials at once; otherwise RxPermissions requests
        // it and emits one Permission result.
        if (hasPermission(this,Manifest.permission.CALL_PHONE)) {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:" + phoneNum)
            intent.setData(data)
            startActivity(intent)
        } else {

            val rxPermissions=RxPermissions(this)
            rxPermissions
                    .requestEach(Manifest.permission.CALL_PHONE)
                    .subscribe(Consumer<Permission> { permission ->
                        if (permission.granted) {

                            dialPhone(phoneNum)
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            showMessage(this,"是否去设置中打开定位权限？")
                        }
                    })
        }
    }

    @SuppressLint("MissingPermission")
    fun dialPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        startActivity(intent)
    }
    override fun onStop() {
        super.onStop()
        this.banner.stopAutoPlay()
    }
}
