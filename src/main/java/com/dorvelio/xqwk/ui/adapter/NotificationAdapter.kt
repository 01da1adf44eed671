/*
 * Binds notification messages, showing the message type above the title, the creation time split
 * into two lines, and a dot image whose visibility follows the message's status. The delete view
 * and the content view are registered for child clicks.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class NotificationAdapter(
    private val context: Context,
    datas: List<NotificationBean.MessagelistBean>
) : BaseQuickAdapter<NotificationBean.MessagelistBean,BaseViewHolder>(R.layout.recycle_notification, datas){
    override fun convert(helper: BaseViewHolder?, item: NotificationBean.MessagelistBean?) {
        var time = item!!.createtime
        // createtime must hold a date and a time separated by a space. With no space, timeParts[1]
        // throws IndexOutOfBoundsException. The two parts are shown on separate lines.
        var timeParts = time.split(" ")
        // The dot is visible only when status is exactly the string "0". Any other value hides it
        // with setGone, removing it from layout.
        var status : Boolean = false
        if(item?.status =="0")
        {
            status = true

        }else
        {
            status = false
        }

            var m_title: SpannableStringBuilder

        // The type line is drawn at 1.1 proportion, and the title follows on the next line at
        // normal size.
        m_title =   SpannableStringUtils.getBuilder("${item.messagetype}"+"\n").setProportion(1.1f)
                     .append(""+item.title).setProportion(1.0f)
                     .create()

          // Both tv_delde and content report through the adapter's child-click listener, so a
          // handler can tell a delete tap from a tap on the message body.
          helper?.setText(R.id.tv_notifi_content,m_title)?.
                    setText(R.id.tv_notifi_time,timeParts[0]+"\n"+timeParts[1])?.
                    setGone(R.id.img_notifi_dian,status)?.addOnClickListener(R.id.tv_delde)?.addOnClickListener(R.id.content)
       
    }
}
