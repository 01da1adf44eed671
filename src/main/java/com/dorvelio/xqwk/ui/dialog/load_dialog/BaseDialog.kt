package com.dorvelio.xqwk.ui.dialog.load_dialog

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * A dialog built by BaseDialogFragment.Builder; clicks on its views reach OnClickListener with
 * the dialog, so the listener decides whether to dismiss it.
 */
class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    interface OnClickListener<V : View> {
        fun onClick(dialog: BaseDialog, view: V)
    }
}
