package com.dorvelio.xqwk.ui.dialog.load_dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.dorvelio.xqwk.R

/**
 * Holds Builder, which makes a BaseDialog from one layout: texts and click listeners are set by
 * view id, and show() shows it.
 */
class BaseDialogFragment {

    class Builder(activity: Activity) {
        private val dialog = BaseDialog(activity, R.style.DialogShowStyle)
        private val inflater = activity.layoutInflater
        private var contentView: View? = null

        fun setContentView(layoutId: Int): Builder {
            contentView = inflater.inflate(layoutId, null)
            dialog.setContentView(contentView!!)
            return this
        }

        fun setText(viewId: Int, text: CharSequence): Builder {
            contentView!!.findViewById<TextView>(viewId).text = text
            return this
        }

        fun setOnClickListener(viewId: Int, listener: BaseDialog.OnClickListener<View>): Builder {
            contentView!!.findViewById<View>(viewId).setOnClickListener { listener.onClick(dialog, it) }
            return this
        }

        fun show(): BaseDialog {
            dialog.show()
            return dialog
        }
    }
}
