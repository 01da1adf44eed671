package com.dorvelio.xqwk.util

import android.media.AudioManager
import android.media.MediaPlayer

/**
 * Plays one sound file at a time; the screen pauses, resumes and releases it with its lifecycle.
 */
object MediaManager {

    private var mediaPlayer: MediaPlayer? = null
    private var isPause = false

    fun playSound(path: String, onCompletionListener: MediaPlayer.OnCompletionListener) {
        val player = mediaPlayer ?: MediaPlayer().also { created ->
            created.setOnErrorListener { mp, _, _ ->
                mp.reset()
                false
            }
            mediaPlayer = created
        }
        player.reset()
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.setOnCompletionListener(onCompletionListener)
            player.setDataSource(path)
            player.prepare()
            player.start()
            isPause = false
        } catch (e: Exception) {
            e.printStackTrace()
            // A file that cannot be played ends at once, so the caller's animation stops too.
            onCompletionListener.onCompletion(player)
        }
    }

    fun pause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            isPause = true
        }
    }

    fun resume() {
        if (isPause) {
            mediaPlayer?.start()
            isPause = false
        }
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        isPause = false
    }
}
