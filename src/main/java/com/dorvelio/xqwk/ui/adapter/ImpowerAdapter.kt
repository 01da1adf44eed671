/*
 * Drives the authorised-access list with two row kinds. Verified visitors show name, phone, room,
 * who verified them and the expiry date; unverified ones show name, phone and room plus a verify
 * button. The row kind comes from ImpowerItemMessage.type, and the init block maps only these two
 * type values to layouts. Button taps are registered as child clicks and go to the adapter's
 * child-click listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.constant.Constant

/**
 * 授权访问页面 布局的适配器
 * */
class ImpowerAdapter(
    context: Context,
    datas: MutableList<ImpowerItemMessage>
) : BaseMultiItemQuickAdapter<ImpowerItemMessage, BaseViewHolder>(datas) {

    init {

        //绑定 item项 对应的 type 和 layout 布局文件
        addItemType(Constant.IMPOWER_CERIFIED, R.layout.recycle_impower)
        addItemType(Constant.IMPOWER_UNCERTIFIED, R.layout.item_impower_uncertified)
    }

    override fun convert(helper: BaseViewHolder?, item: ImpowerItemMessage?) {


        if (item != null) {
            if (item.type == Constant.IMPOWER_CERIFIED) {
                val certifiedBean = item.certified
                lateinit var whoCheck: String
                // whocheck 0 means property-verified. Any other value shows owner-verified, and so
                // does a null certified bean, because null never equals 0.
                if (certifiedBean?.whocheck == 0) {
                    whoCheck = "物业认证"
                } else {
                    whoCheck = "业主认证"
                }
                if (helper != null) {
                    helper.apply {
                        setText(R.id.tv_impower_message_name, certifiedBean?.name)
                            ?.setText(R.id.tv_impower_message_phone, certifiedBean?.mobile)
                            ?.setText(R.id.tv_impower_message_home, certifiedBean?.room)
                            ?.setText(R.id.tv_impower_message_identifi, whoCheck)
                            ?.setText(R.id.tv_impower_message_time,"有效期至："+ certifiedBean?.endtime)
                            ?.addOnClickListener(R.id.btn_impower_message_delay)//延期有效期
                            ?.addOnClickListener(R.id.line_impower_message_delete)//删除


                    }
                }

            } else if (item.type == Constant.IMPOWER_UNCERTIFIED) {
                // unImpower is set only when the item was built with the unverified constructor;
                // the verified branch reads certified instead.
                val unImpower = item.unImpower
                if (helper != null) {
                    helper.apply {
                        setText(R.id.tv_impower_un_name, unImpower?.name)
                            ?.setText(R.id.tv_impower_un_phone, unImpower?.mobile)
                            ?.setText(R.id.tv_impower_un_home, unImpower?.room)
                            ?.addOnClickListener(R.id.btn_impower_identifi)
                    }
                }

            }
        }
    }


}
