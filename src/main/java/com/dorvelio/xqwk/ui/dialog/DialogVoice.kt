/*
 * Presents a hold-to-record voice dialog driven by ImageViewVoice callbacks. The host activity
 * must implement VoicePathListener, since onCreateDialog casts it. When recording starts, the wave
 * view starts and the prompts change. Sliding to cancel changes the top prompt, and releasing
 * dismisses the dialog. A finished recording passes its path and duration to the listener, and
 * each dismissal also notifies the listener.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.ImageViewVoice
import com.dorvelio.xqwk.util.FingerWaveView

class DialogVoice : DialogFragment() {


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val myVibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val builder = Dialog(activity, R.style.AlertDialogStyle)
        val inflate = activity.layoutInflater.inflate(R.layout.item_voice_dialog, null)
        // The cast throws if the host activity does not implement VoicePathListener, so every host
        // must implement it.
        listener = activity as VoicePathListener
        builder.setContentView(inflate)
        builder.setCanceledOnTouchOutside(true)
        val tvTop = inflate.findViewById<TextView>(R.id.tv_voice_dialog)
        val tvBottom = inflate.findViewById<TextView>(R.id.tv_voice_dialog_cancel)
        val imageViewVoice = inflate.findViewById<ImageViewVoice>(R.id.image_voice_dialog)
        val view_custom = inflate.findViewById<FingerWaveView>(R.id.view_custom)

        imageViewVoice.setAudioFinishRecorderListener(object : ImageViewVoice.FinishRecorderListener {
            override fun onFinished(time: Float, path: String?) {
                Logger.d("filePath:" + path)
                // A null path reaches the listener as the text "null".
                listener?.onVoiceRecorded(path.toString(), time)
            }
        })
        imageViewVoice.setDragViewMoveListener(object : ImageViewVoice.DragViewMoveListener {
            override fun onWantToCancel() {
                tvTop.text = "松开手指，取消发送"
            }

            override fun onRecording() {
                view_custom.startWave()
                tvTop.text = "松开结束"
                tvBottom.text = "手指上滑，取消发送"
            }

            override fun onRelease() {
                builder.dismiss()
            }
        })
        return builder
    }

    /**
     * Null until onCreateDialog sets it, so the safe calls do nothing before then.
     */
    private var listener: VoicePathListener? = null

    interface VoicePathListener {
        fun onVoiceRecorded(path: String, time: Float)
        fun onVoiceDismissed()
    }


    /**
     * The listener is told before super runs, so the host learns of each dismissal, whether it
     * comes from release, an outside touch or elsewhere.
     */
    override fun onDismiss(dialog: DialogInterface?) {

        listener?.onVoiceDismissed()

        super.onDismiss(dialog)
    }
}
