package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.media.MediaRecorder
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent
import java.io.File

/**
 * Hold-to-talk button. Pressing starts recording to a file in the app's cache; sliding the finger
 * up past CANCEL_DISTANCE asks to cancel (sliding back resumes); releasing stops. A kept recording
 * is reported to FinishRecorderListener (length in seconds, file path) before onRelease.
 */
class ImageViewVoice @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    interface FinishRecorderListener {
        fun onFinished(time: Float, path: String?)
    }

    interface DragViewMoveListener {
        fun onWantToCancel()
        fun onRecording()
        fun onRelease()
    }

    private var finishRecorderListener: FinishRecorderListener? = null
    private var dragViewMoveListener: DragViewMoveListener? = null
    private var recorder: MediaRecorder? = null
    private var filePath: String? = null
    private var startTime = 0L
    private var wantToCancel = false

    fun setAudioFinishRecorderListener(listener: FinishRecorderListener) {
        finishRecorderListener = listener
    }

    fun setDragViewMoveListener(listener: DragViewMoveListener) {
        dragViewMoveListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                wantToCancel = false
                startRecording()
                dragViewMoveListener?.onRecording()
            }
            MotionEvent.ACTION_MOVE -> {
                val cancel = event.y < -CANCEL_DISTANCE * resources.displayMetrics.density
                if (cancel != wantToCancel) {
                    wantToCancel = cancel
                    if (cancel) dragViewMoveListener?.onWantToCancel() else dragViewMoveListener?.onRecording()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val recorded = stopRecording()
                if (recorded && !wantToCancel && event.action == MotionEvent.ACTION_UP) {
                    finishRecorderListener?.onFinished((System.currentTimeMillis() - startTime) / 1000f, filePath)
                } else {
                    filePath?.let { File(it).delete() }
                }
                dragViewMoveListener?.onRelease()
            }
        }
        return true
    }

    private fun startRecording() {
        val dir = context.externalCacheDir ?: context.cacheDir
        val file = File(dir, "voice_${System.currentTimeMillis()}.m4a")
        filePath = file.absolutePath
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(filePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            startTime = System.currentTimeMillis()
        } catch (e: Exception) {
            // No microphone or no permission: nothing is recorded.
            mediaRecorder.release()
            recorder = null
        }
    }

    /** Stops the recorder; false when nothing was recorded. */
    private fun stopRecording(): Boolean {
        val mediaRecorder = recorder ?: return false
        recorder = null
        return try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            // stop() right after start() has no audio to write.
            false
        } finally {
            mediaRecorder.release()
        }
    }

    companion object {
        /** How far (dp) above the button the finger must slide to cancel. */
        private const val CANCEL_DISTANCE = 50
    }
}
