/*
 * Collects who is being identified, validates the entered names and phone number, and passes them
 * in a Bundle to IdentificationRegisterSecindActivity. Tapping line_change_people opens a
 * RankingPopupWindow over peopleTypes, and its callback sets selectedType and shows or hides
 * line_visiter_show, which holds the householder fields. The OK handler reads selectedType, so a
 * choice must be made before the input can be accepted; while it is still 0, only the
 * incomplete-information dialog appears.
 */
package com.dorvelio.xqwk.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.RankingPopupWindow

import kotlinx.android.synthetic.main.activity_identification_first.*

class IdentificationFirstActivity : BaseActivity() {

    private var selectionMade = false

    // 1 = self, 2 = family member, 3 = tenant; 0 while nothing is selected
    var selectedType = 0

    // Replaced with a new instance on every tap of line_change_people.
    private var rankingPopup: RankingPopupWindow? = null
    private lateinit var showSelectPeopleView: View
    lateinit var mPopWindow: PopupWindow
    // Order matters: the index the popup reports maps to selectedType as index + 1, so reordering
    // this list changes which type is sent.
    private val peopleTypes = listOf("本人", "家属", "租客")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_first)

        showSelectPeopleView= LayoutInflater.from(this).inflate(R.layout.popupwindow_select_people,null)
        mPopWindow = PopupWindow(showSelectPeopleView)
        mPopWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        mPopWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        mPopWindow.setBackgroundDrawable(ColorDrawable(5))
        // Outside-touch dismissal is paired with a background drawable, which older Android
        // versions need before a PopupWindow reacts to outside touches.
        mPopWindow.isOutsideTouchable = true
        mPopWindow.animationStyle = R.style.AnimUp


        // All three views share one listener that dispatches on the view id.
        line_change_people.setOnClickListener(clickListener)
        img_identification_first_back.setOnClickListener(clickListener)
        btn_identification_first_ok.setOnClickListener(clickListener)
    }


    // This property initializer runs at construction, before onCreate assigns it to the views, so
    // it is never null when used.
    @SuppressLint("ResourceAsColor")
    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            var intent: Intent
            when (view.getId()) {
                (R.id.btn_identification_first_ok) -> {
                    intent = Intent(this@IdentificationFirstActivity, IdentificationRegisterSecindActivity::class.java)
                    var bundle = Bundle();
                    // selectedType 1, 2, 3 becomes identifitype 0, 1, 2 in the Bundle.
                    when (selectedType){
                        1 ->{
                            // "Self" needs only the person's name; the householder fields stay
                            // hidden.
                            if ((edit_people_name.getText()).length > 0) {
                                bundle.putInt("identifitype", 0)
                                bundle.putString("", edit_people_name.getText().toString())
                                intent.putExtras(bundle)
                                this@IdentificationFirstActivity.startActivity(intent)
                            } else {
                                val show = DialogShow2()
                                show.show(getFragmentManager(), "请将信息填写完整")
                            }
                        }
                        2, 3 -> {
                            // The phone number must be exactly 11 characters. For example, 138
                            // followed by eight more digits passes, while 10 characters do not.
                            if ((edit_people_name.getText()).length > 0 && (edit_householder_name.getText()).length > 0 && (edit_householder_phone.getText()).length == 11) {
                                if (selectedType == 2) {
                                    bundle.putInt("identifitype", 1)
                                } else {
                                    bundle.putInt("identifitype", 2)
                                }
                                bundle.putString("", edit_people_name.getText().toString())
                                bundle.putString("householdname", edit_householder_name.getText().toString())
                                bundle.putString("householdphone", edit_householder_phone.getText().toString())
                                intent.putExtras(bundle)
                                this@IdentificationFirstActivity.startActivity(intent)
                            } else if (edit_householder_phone.length() < 11) {
                                val show = DialogShow2()
                                show.show(getFragmentManager(), "请输入正确的手机号码")
                            } else {
                                val show = DialogShow2()
                                show.show(getFragmentManager(), "请将信息填写完整")
                            }
                        }
                        else -> {
                            val show = DialogShow2()
                            show.show(getFragmentManager(), "请将信息填写完整")
                        }
                    }
                }
                R.id.img_identification_first_back ->{
                    this@IdentificationFirstActivity.finish()
                }
                R.id.line_change_people ->{
                    // Passes the currently shown label, so the popup receives the present choice,
                    // and routes picks back to selectPeopleListener.
                    rankingPopup = RankingPopupWindow(this@IdentificationFirstActivity,peopleTypes, tv_select_people.getText().toString() ,selectPeopleListener,img_change_people_ic, 3.0, 40)
                }
            }

        }
    }

    private val selectPeopleListener = object : RankingPopupWindow.Listener {

        override fun onItemSelected(selection: Int) {
            selectionMade = true
            tv_select_people.setText(peopleTypes.get(selection))
            tv_select_people.setTextColor(ContextCompat.getColorStateList(this@IdentificationFirstActivity, R.color.color_break))
            // INVISIBLE hides the householder block but keeps its layout space. Indices outside
            // 0..2 leave selectedType unchanged.
            when(selection){
                0 -> {
                    line_visiter_show.setVisibility(View.INVISIBLE)
                    selectedType = 1
                }
                1 -> {
                    line_visiter_show.setVisibility(View.VISIBLE)
                    Logger.d("show2\u3000\uff1a\uff1a\uff1a\u3000"+line_visiter_show.getVisibility())
                    selectedType = 2
                }
                2 -> {
                    line_visiter_show.setVisibility(View.VISIBLE)
                    selectedType = 3
                }
            }
        }

        // Dismissing without picking changes nothing, so the previous selectedType and label
        // remain.
        override fun onDismiss() {
        }
    }

}
