/*
 * Sets a button's text, colour and clickability from a CountDownTimer, with the behaviour picked
 * by the type string. "main_get_auto_code" locks the button and shows the seconds left, then
 * unlocks it with a retry label at finish. "pay_put_btn" does the reverse: the button is clickable
 * during the countdown and unclickable once it ends. Any other type leaves the button untouched.
 */
package com.dorvelio.xqwk.util

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.CountDownTimer
import android.widget.Button
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R

/**
 * 验证码倒计时
 */
public class MyCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    button: Button,
    type: String
) :
    CountDownTimer(millisInFuture, countDownInterval) {

    private val button: Button    //连接CountDownTimer计数类和按钮的显示
    private val type: String

    init {
        this.button = button
        this.type = type
    }

    override fun onFinish() {
        when (type) {

            "main_get_auto_code" -> {
                button.text = "重新获取\n验证码"
                button.isClickable = true
                button.setTextColor(Color.WHITE)
                button.setBackgroundResource(R.drawable.login_btn_style)
            }
            "pay_put_btn" -> {
                button.text = "缴费"
                button.isClickable = false
                button.setTextColor(Color.WHITE)
                button.setBackgroundResource(R.drawable.btn_down_hui)
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onTick(millisUntilFinished: Long) {
        when (type) {

            "main_get_auto_code" -> {
                button.isClickable = false
                // The colour is read through BaseApplication.context, not the button's own
                // context.
                button.setTextColor(BaseApplication.context.resources.getColor(R.color.colorgreen_btn))
                // Integer division rounds down, so 59,500 ms left shows "59s后重试".
                button.setText((millisUntilFinished / 1000).toString() + "s后重试")
                button.setBackgroundResource(R.drawable.bgcolor)
            }
            "pay_put_btn" -> {
                button.isClickable = true
                button.setTextColor(Color.WHITE)
                button.setBackgroundResource(R.drawable.login_btn_style)
                // The seconds shown here are also rounded down, so the label reads 0s during the
                // last second before onFinish.
                button.setText("缴费（" + (millisUntilFinished / 1000).toString() + "s）")
            }
        }
    }
}
