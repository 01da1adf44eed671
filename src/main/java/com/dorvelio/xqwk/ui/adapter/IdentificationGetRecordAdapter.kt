/*
 * Renders the user's verification records. Each row shows the community and building parsed from
 * roomName, a status icon and coloured status text, and, for approved records, the expiry date and
 * resident type. convert picks all display values in one if-chain on status, then writes them
 * through a single chained holder call. The content area and the delete view are registered as
 * child clicks, so taps on them go to the adapter's child-click listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.IdentificationrecordBean
import com.dorvelio.xqwk.util.SpannableStringUtils

/**
 * 获取认证记录
* */
class IdentificationGetRecordAdapter : BaseQuickAdapter<IdentificationrecordBean,BaseViewHolder> {
    private var context:Context? =null
    constructor(context: Context, datas: MutableList<IdentificationrecordBean>) : super(R.layout.recycle_identification_record,datas){
        this.context = context
    }

    /**
     * A null item skips the whole block, leaving the row as it was last bound.
     */
    override fun convert(helper: BaseViewHolder?, item: IdentificationrecordBean?) {
        item?.apply {
            var res = BaseApplication.context.resources
            var roomNameList =ArrayList<String>()
            // roomName is split on single spaces. The first piece fills the community field and
            // the second the building field. "Park B2 101" shows "Park" and "B2". Null or empty
            // adds two blanks so both indexes exist; a name without a space leaves the building blank.
            if (item.roomName==null || item.roomName.isEmpty()){
                roomNameList.add("")
                roomNameList.add("")
            }else{
                roomNameList.addAll(item.roomName.split(" "))
            }
            // These are lateinit, so every status branch must assign all four; each branch does,
            // so none is read before it is set.
            lateinit var imgIc: Bitmap
            lateinit var states:SpannableStringBuilder
            lateinit var longTime:String
            lateinit var isType: String
            var detailsShown: Boolean
            // Status "1" (approved) is the only branch that fills the expiry text and the type
            // label and sets detailsShown to true.
            if (item!!.status.equals("1")) {
                imgIc = BitmapFactory.decodeResource(res, R.mipmap.ic_identifi1)
                states = SpannableStringUtils.getBuilder("认证通过").setForegroundColor(res.getColor(R.color.colorgreen_btn)).create()

                //有效期
                longTime = "有效期至："+item.endtime

                //类型
                isType = when {
                    // Type "0" is owner, "1" family member and "2" tenant; any other value shows
                    // an empty label.
                    item.type.equals("0") -> {
                        "业主"
                    }
                    item.type.equals("1") -> {
                        "家人"
                    }
                    item.type.equals("2") -> {
                        "租客"
                    }
                    else ->{
                        ""
                    }
                }
                detailsShown = true
            }else if (item!!.status.equals("2")) {
                imgIc = BitmapFactory.decodeResource(res, R.mipmap.ic_identifi2)
                states = SpannableStringUtils.getBuilder("待审核").setForegroundColor(res.getColor(R.color.coolor_oranger)).create()
                detailsShown = false
                longTime = ""
                 isType = ""
            } else if (item!!.status.equals("3")) {
                imgIc = BitmapFactory.decodeResource(res, R.mipmap.ic_identifi3)
                states = SpannableStringUtils.getBuilder("认证不通过").setForegroundColor(res.getColor(R.color.color_red_exit)).create()
                detailsShown = false
                longTime = ""
                isType = ""
            }else{
                imgIc = BitmapFactory.decodeResource(res, R.mipmap.ic_identifi4)
                states = SpannableStringUtils.getBuilder("认证已过期").setForegroundColor(res.getColor(R.color.color_red_exit)).create()
                detailsShown = false
                longTime = ""
                isType = ""
            }


            // Index 0 always exists because the list holds either the two blanks or at least one
            // split piece. setGone takes a visible flag, so a true detailsShown shows the expiry
            // and type lines and false removes them from the layout.
            helper?.setText(R.id.tv_identifi_record_community,roomNameList[0])
                    ?.setText(R.id.tv_identifi_record_building,roomNameList.getOrElse(1) { "" })
                ?.setText(R.id.tv_identifi_record_long_time,longTime)
                ?.setText(R.id.tv_identifi_record_type,isType )
                ?.setGone(R.id.tv_identifi_record_long_time,detailsShown)
                ?.setGone(R.id.tv_identifi_record_type,detailsShown)
                ?.setImageBitmap(R.id.img_identifi_record_ic,imgIc)
                ?.setText(R.id.tv_identific_record_result,states)
                ?.addOnClickListener(R.id.item_identifi_content)
                ?.addOnClickListener(R.id.tv_identify_record_delde)

        }


    }

}
