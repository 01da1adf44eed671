/*
 * Keeps a button disabled until every registered EditText holds text, swapping the button's
 * background between an enabled and a disabled drawable as it toggles. Callers chain setButton and
 * addEditText, then call start, which attaches one TextWatcher to each field in the list at that
 * moment. Every watcher rechecks the whole list after each edit.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.dorvelio.xqwk.R

class BtnToEditListenerUtils(private val context: Context) {
    private var button: Button? = null
    private val editTexts = ArrayList<EditText>()
    /**
     * Returns a fresh instance that shares only the context; the button and the field list are not
     * carried over.
     */
    fun copy():BtnToEditListenerUtils{
        return BtnToEditListenerUtils(context)
    }
    public fun setButton(btn:Button): BtnToEditListenerUtils{
        button=btn
        // The button starts disabled because no watcher fires until the user types.
        btn.isEnabled=false
        return this
    }
    public fun addEditText(editView: EditText): BtnToEditListenerUtils {
        editTexts.add(editView)

        return  this
    }
   public fun  start(){
        // Calling start again attaches a second watcher to each field. Fields added after start
        // are scanned by the other watchers but never watched themselves.
        attachWatchers()
    }
    // 所有输入框都有内容时才启用按钮
    private fun attachWatchers() {

        for (i in 0 until editTexts.size) {

            editTexts.get(i).addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }


                override fun afterTextChanged(s: Editable) {
                    // A field that becomes empty disables the button at once without scanning.
                    // Otherwise one empty field anywhere is enough: fields "a" and "" leave it
                    // disabled.
                    if (s.length != 0) {
                        var allEtHasContent = true
                        for (view in editTexts) {
                            if (view.text.length==0) {
                                allEtHasContent = false
                                break
                            }
                        }
                        if (allEtHasContent) {
                            button?.setBackground(ContextCompat.getDrawable(context, R.drawable.login_btn_style))
                            button?.isEnabled=true
                        } else {
                            button?.setBackground(ContextCompat.getDrawable(context, R.drawable.wk_disable))
                            button?.isEnabled=false
                        }
                    } else {
                        button?.setBackground(ContextCompat.getDrawable(context, R.drawable.wk_disable))
                        button?.isEnabled=false
                    }
                }
            })


        }
    }
}
