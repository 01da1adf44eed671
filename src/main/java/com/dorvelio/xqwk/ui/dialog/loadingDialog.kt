package com.dorvelio.xqwk.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.ViewGroup

import com.dorvelio.xqwk.R

/**
 * One process-wide instance. An object has no public constructor, which is what ValidFragment lint
 * checks.
 */
@SuppressLint("ValidFragment")
object loadingDialog : DialogFragment() {

    /** The one instance, for callers that write loadingDialog.instance. */
    val instance: loadingDialog
        get() = this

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
