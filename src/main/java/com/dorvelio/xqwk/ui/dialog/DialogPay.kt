/*
 * Shows a bottom-anchored, full-width payment dialog with the amount from the "payMoney" argument
 * and two payment rows to choose from. The choice is kept in a local flag that the three click
 * listeners share, so it lasts only as long as this dialog instance. Pressing pay passes the flag
 * to the host activity through PayTypeListener and then dismisses the dialog.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.SpannableStringUtils

class DialogPay : DialogFragment() {


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // True means the weixing row. It is reset to true each time the dialog is built, and only
        // the two row listeners change it.
        var isChoseWeixing = true

        val bundle = arguments
        var money = ""
        // With an empty bundle, money stays empty and the text shows the label followed by just 元.
        if (!bundle.isEmpty) {
            money = bundle.getString("payMoney")
        }

        val moneyText = SpannableStringUtils.getBuilder("需缴金额：").setForegroundColor(getActivity().resources.getColor(R.color.color_original)).append(money + "元").setForegroundColor(getActivity().resources.getColor(R.color.coolor_red_rde)).create()


        val dialog = Dialog(activity, R.style.recharge_pay_dialog)

        val contentView = activity.layoutInflater.inflate(R.layout.dialog_pay_type, null)

        val weixingSelect = contentView.findViewById(R.id.img_pay_weixing_select) as ImageView
        val ZFBSelect = contentView.findViewById(R.id.img_pay_zifu_select) as ImageView
        val weixingPay = contentView.findViewById(R.id.line_pay_weixing_select) as LinearLayout
        val ZFBPay = contentView.findViewById(R.id.line_pay_zifu_select) as LinearLayout
        val tvMoney = contentView.findViewById(R.id.tv_pay_money) as TextView
        val payButton = contentView.findViewById(R.id.btn_pay) as Button

        dialog.setContentView(contentView)

        // The host activity must implement PayTypeListener, or this cast throws while the dialog
        // is being created.
        mPayTypeListener = activity as PayTypeListener

        tvMoney.text = moneyText


        val window = dialog.window
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wlp

        dialog.setCanceledOnTouchOutside(true)

        // Each row sets its own image to selected and the other row's image to unselected, so
        // exactly one row appears chosen after any click.
        weixingPay.setOnClickListener {
            weixingSelect.setImageResource(R.drawable.dw_select_green_true)
            ZFBSelect.setImageResource(R.drawable.dw_select_green_false)
            isChoseWeixing = true
        }

        ZFBPay.setOnClickListener {
            ZFBSelect.setImageResource(R.drawable.dw_select_green_true)
            weixingSelect.setImageResource(R.drawable.dw_select_green_false)
            isChoseWeixing = false
        }

        payButton.setOnClickListener {
            mPayTypeListener.onPayTypeSelected(isChoseWeixing)
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * Set in onCreateDialog before any listener can run, and read only by the pay button.
     */
    lateinit private var mPayTypeListener: PayTypeListener

    interface PayTypeListener {
        fun onPayTypeSelected(isWeixing: Boolean)
    }

}
