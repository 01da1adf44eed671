/*
 * EditText that shows a clear icon at its right end while it has focus and holds text, and empties
 * itself when that icon is tapped. It is its own focus listener and text watcher. Focus changes
 * and edits toggle the icon through setDrawableVisible, and onTouchEvent checks the right drawable
 * slot to know whether the icon is showing.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.dorvelio.xqwk.R

class ClearEditText : EditText, View.OnFocusChangeListener, TextWatcher {
    private var clearIcon: Drawable? = null
    private var hasFocus: Boolean = false

    constructor(context: Context) : this(context, null) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Takes the right compound drawable from the layout attributes if one was set, else the
        // bundled clear icon. Bounds must be set here because setCompoundDrawables does not size
        // drawables itself.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.mipmap.cp_icon_clear_all)
        }
        if (clearIcon != null)
            clearIcon!!.setBounds(0, 3, clearIcon!!.getIntrinsicWidth(), clearIcon!!
                    .getIntrinsicHeight())
        // If outside code replaces this focus listener, the icon stops following focus.
        setOnFocusChangeListener(this)
        addTextChangedListener(this)
        setDrawableVisible(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // A non-null right drawable means the icon is visible, so taps do nothing while it is
            // hidden.
            if (compoundDrawables[2] != null) {
                val x = event.x
                // The tap zone is the icon area, from its left edge to where the right padding starts.
                // For example, width 300, totalPaddingRight 60 and paddingRight 10 give left =
                // 240, so taps with 240 < x < 290 clear the text.
                val left = width - totalPaddingRight
                if (x > left && x < width - paddingRight) {
                    // Clearing fires onTextChanged, which hides the icon because the text is now
                    // empty.
                    setText("")
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus)
            setDrawableVisible(text.length > 0)
        else
            setDrawableVisible(false)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (hasFocus)
            setDrawableVisible(s.length > 0)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                   after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }

    protected fun setDrawableVisible(visible: Boolean) {
        val drawable = if (visible) clearIcon else null
        // Only the right slot changes; the left, top and bottom drawables are passed through
        // unchanged.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3])
    }
}
