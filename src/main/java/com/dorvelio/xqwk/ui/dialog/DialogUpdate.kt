package com.dorvelio.xqwk.ui.dialog

/**
 * The app update prompt's answer: isUpdate(true) to download the new version, isUpdate(false)
 * to decline. Home_Activity implements UpdateListener.
 */
class DialogUpdate {

    interface UpdateListener {
        fun isUpdate(update: Boolean)
    }
}
