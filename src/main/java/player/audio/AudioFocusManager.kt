/*
 * Requests audio focus for one PlayerController and reacts to focus changes: it stops or pauses
 * playback on loss and resumes it on gain. It also pauses when the system broadcasts that audio is
 * becoming noisy. requestFocusAndPlay is the entry point, and the receiver is registered only once
 * focus is granted or regained. playOnFocusGain is shared between the request and the focus
 * callback: it is set when a request is not granted, or when a transient loss interrupts playback,
 * so that a later AUDIOFOCUS_GAIN resumes playback. releaseAudioFocus and
 * abandonFocusAndUnregister both unregister the receiver, but only the second always abandons
 * focus.
 */
package player.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.widget.Toast
import app.util.Logger
import app.util.ToastManager
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.player.PlayerController

class AudioFocusManager(private val player: PlayerController) :
    AudioManager.OnAudioFocusChangeListener {

    private val audioManager: AudioManager =
        App.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Kept from the API 26+ request so that abandonAudioFocus can hand the same request object
     * back.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Guards both registration directions, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private var isReceiverRegistered: Boolean = false
    private var playOnFocusGain: Boolean = false
    /**
     * The receiver only pauses when the player is currently playing.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                if (player.isPlaying()) {
                    pausePlayback()
                }
            }
        }
    }

    private fun pausePlayback() {
        // A live channel with zero offset is stopped rather than paused, and every other case is
        // paused.
        if (player.isChannel() && player.getCurrentOffset() == 0L) {
            Logger.log("[AudioFocus] pausePlayback: stop")
            player.stopPlayback()
        } else {
            Logger.log("[AudioFocus] pausePlayback: pause")
            player.pause(false)
        }
    }

    private fun registerNoisyReceiver() {
        if (!isReceiverRegistered) {
            App.getAppContext().registerReceiver(noisyReceiver, noisyFilter)
            isReceiverRegistered = true
        }
    }

    /**
     * Delayed focus gain is accepted, so the request may return AUDIOFOCUS_REQUEST_DELAYED. That
     * result counts as not granted here, which sets playOnFocusGain so that the later gain
     * callback resumes playback.
     */
    private fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener): Boolean {
        val isGranted: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
                setAudioAttributes(
                    AudioAttributes.Builder().apply {
                        setUsage(AudioAttributes.USAGE_MEDIA)
                        setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    }.build()
                )
                setAcceptsDelayedFocusGain(true)
                setOnAudioFocusChangeListener(listener)
            }.build()
            isGranted = audioManager.requestAudioFocus(audioFocusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        } else {
            isGranted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                listener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        Logger.log("[AudioFocus] requestAudioFocus isGranted=$isGranted")
        playOnFocusGain = !isGranted
        return isGranted
    }

    private fun resumePlayback() {
        // This mirrors pausePlayback: a live channel at zero offset is resumed by seeking to
        // offset 0, and anything else is resumed with play.
        if (player.isChannel() && player.getCurrentOffset() == 0L) {
            Logger.log("[AudioFocus] resumePlayback: play live")
            player.seekTo(0L, true, true)
        } else {
            Logger.log("[AudioFocus] resumePlayback: play")
            player.play()
        }
    }

    private fun abandonAudioFocus() {
        Logger.log("[AudioFocus] abandonAudioFocus")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.audioFocusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            // Before API 26 focus is released by listener, which is this same object in every
            // request made here.
            audioManager.abandonAudioFocus(this)
        }
    }

    private fun unregisterNoisyReceiver() {
        if (isReceiverRegistered) {
            App.getAppContext().unregisterReceiver(noisyReceiver)
            isReceiverRegistered = false
        }
    }

    fun releaseAudioFocus() {
        // While playOnFocusGain is true, the pending focus request is kept, so a later gain can
        // still resume.
        if (!playOnFocusGain) {
            abandonAudioFocus()
        }
        unregisterNoisyReceiver()
    }

    fun abandonFocusAndUnregister() {
        abandonAudioFocus()
        unregisterNoisyReceiver()
    }

    fun requestFocusAndPlay(): Boolean {
        // With focus handling disabled, this reports success without requesting focus or
        // registering the receiver.
        if (player.isAudioFocusDisabled()) {
            return true
        }

        if (requestAudioFocus(this)) {
            registerNoisyReceiver()
            return true
        } else {
            // A NullPointerException from the toast call is swallowed, so the failure path below
            // still runs.
            try {
                ToastManager.getInstance().show(R.string.AudioFocusNotGrantedToast, Toast.LENGTH_LONG)
            } catch (e: NullPointerException) {
            }
            // On API 26+ a refused or delayed request only pauses, and a later gain can resume.
            // Below API 26 the player is released.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pausePlayback()
            } else {
                player.release()
            }
            return false
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        Logger.log("[AudioFocus] onAudioFocusChange")
        // Focus changes are ignored entirely while focus handling is disabled.
        if (player.isAudioFocusDisabled()) return

        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                Logger.log("[AudioFocus] AUDIOFOCUS_LOSS")
                // A permanent loss gives up the request and clears the resume flag, so no later
                // gain restarts playback.
                abandonAudioFocus()
                playOnFocusGain = false
                pausePlayback()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Logger.log("[AudioFocus] AUDIOFOCUS_LOSS_TRANSIENT")
                // The flag is recorded before pausing, so only playback that was running resumes
                // on gain.
                playOnFocusGain = player.isPlaying()
                if (player.isPlaying()) {
                    pausePlayback()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Logger.log("[AudioFocus] AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Volume is lowered manually only below Android O
                    player.setVolume(0.2f)
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                Logger.log("[AudioFocus] AUDIOFOCUS_GAIN isPlayOnAudioFocus=$playOnFocusGain")
                // The receiver is registered here too, since a delayed grant never reaches the
                // registration in requestFocusAndPlay.
                registerNoisyReceiver()
                if (playOnFocusGain) {
                    resumePlayback()
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Volume is restored manually only below Android O
                    player.setVolume(1.0f)
                }
                // The flag is cleared after use, so a repeated gain callback does not resume
                // twice.
                playOnFocusGain = false
            }
        }
    }

    companion object {
        /**
         * One filter for the noisy broadcast, shared by every instance.
         */
        private val noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    }
}
