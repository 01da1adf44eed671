package com.dorvelio.xqwk.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.view.ViewGroup

import com.dorvelio.xqwk.R

/**
 * One process-wide instance. The public constructor lets the system re-create a showing spinner
 * after a rotation or process restore; that copy belongs to no request, so it closes itself.
 */
@SuppressLint("ValidFragment")
class loadingDialog : DialogFragment() {

    companion object {
        /** The one instance, for callers that write loadingDialog.instance. */
        val instance = loadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    // Shown again while it is up, the instance would be added a second time, which throws.
    override fun show(manager: FragmentManager, tag: String?) {
        if (dialog?.isShowing != true) super.show(manager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = Dialog(activity, R.style.MyDialog)
        val inflate = activity.layoutInflater.inflate(R.layout.loading_view, null)
        // Zero dim leaves the screen behind the spinner undarkened.
        builder.window.setDimAmount(0.0f)
        builder.setContentView(inflate)
        val window = builder.window
        val layoutParams = window.attributes
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        // Touches outside can't close it, so it stays until dismissed in code.
        builder.setCanceledOnTouchOutside(false)
        return builder
    }
}
