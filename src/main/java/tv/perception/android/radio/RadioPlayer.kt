/*
 * Runs a full-screen radio player that shows the current channel's name, number and artwork, plus
 * play/pause, favorite, channel-list, volume and cast route controls. Playback is delegated to the
 * PlayerController held in play, and this activity registers itself as that controller's listener.
 * Player callbacks then switch the loading indicator and the play/pause icon. The channel id comes
 * from saved state or the launch intent, but updateChannelInfo later reads it back from
 * play.contentId. The volume bar follows either a connected cast session or the music stream, and
 * the finishRequested and userLeaveHint flags decide through getStopMode whether leaving the
 * screen stops playback.
 */
package tv.perception.android.radio

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.bumptech.glide.Glide

import app.PopupActivity
import app.cast.CastSession
import channels.ChannelListHandler
import types.ContentType
import app.ui.binding.RadioPlayerBinding
import dialogs.MessageDialog
import playback.PlayerState
import app.settings.RadioChannelStore
import theme.ThemeHelper
import thumbnails.ThumbnailController
import app.util.Logger
import app.util.PermissionUtils
import app.util.ViewUtils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiThumbnail
import tv.perception.android.model.Channel
import tv.perception.android.model.Mask
import tv.perception.android.player.PlayerActivity
import tv.perception.android.player.PlayerController
import tv.perception.android.player.PlayerEvents
import tv.perception.android.player.PlayerListener
import tv.perception.clients.mobile.android.Harrow

/**
 * Implements CastStateListener to show or hide the route button, PlayerListener to receive
 * playback callbacks, and the seek bar listener to drive volume from the bar. Several of these
 * callbacks have empty bodies.
 */
class RadioPlayer : PopupActivity(), CastStateListener, PlayerListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Inflated in onCreate. Every view access goes through it, so no callback that touches views
     * may run before onCreate.
     */
    private lateinit var binding: RadioPlayerBinding

    /**
     * Assigned in onCreate from PlayerController.getInstance() and given this activity through
     * setActivity.
     */
    private lateinit var play: PlayerController

    /**
     * Stays null when CastSession offers no route selector or no context. The safe-call add and
     * remove of the cast listener then do nothing.
     */
    private var castContext: CastContext? = null

    /**
     * Replaced from RadioChannelStore.getById by updateChannelInfo, reloadChannel and
     * setChannelId.
     */
    private lateinit var radioChannel: Channel

    private lateinit var channelListHandler: ChannelListHandler

    private lateinit var gestureDetector: GestureDetectorCompat

    private lateinit var audioManager: AudioManager

    /**
     * Set only by finishWithResult. Like userLeaveHint below, it is reset in onResume and read by
     * getStopMode.
     */
    private var finishRequested = false
    /**
     * Set only by onUserLeaveHint.
     */
    private var userLeaveHint = false

    /**
     * -1 marks no channel. The value is written to the saved state under EXTRA_CHANNEL_ID and read
     * back in onCreate.
     */
    private var channelId: Int = -1
    /**
     * Bound to the main looper. It only posts the delayed volume refresh in onKeyDown, so clearing
     * all of its messages there removes nothing else.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun isOpenedFromSharedView(): Boolean {
        return true
    }

    override fun isPopup(): Boolean {
        return false
    }

    /**
     * Returns FORCE_STOP only while finishing without finishWithResult or a user-leave hint, and
     * only when background playback is not allowed. For example, dismissPopup calls finish()
     * without setting either flag and so gives FORCE_STOP. A plain pause that is not finishing
     * gives FORCE_PLAY.
     */
    private fun getStopMode(): PlayerActivity.FinishState {
        return if (!finishRequested && !userLeaveHint && isFinishing && !play.isBackgroundPlaybackAllowed()) {
            PlayerActivity.FinishState.FORCE_STOP
        } else {
            PlayerActivity.FinishState.FORCE_PLAY
        }
    }

    override fun usesCustomTitle(): Boolean {
        return true
    }

    override fun dismissPopup() {
        finish()
    }

    /**
     * Flips the checked state first and then passes the new value to the controller. Any other
     * item returns false, so it is left to other handlers.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.option_playback_report) {
            item.isChecked = !item.isChecked
            play.setPlaybackReport(item.isChecked)
            return true
        }
        return false
    }

    /**
     * Inflates the radio options menu and routes its clicks to onMenuItemClick.
     */
    override fun clearToolbarMenu(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.options_radio)
        toolbar.setOnMenuItemClickListener(this)
    }


    /**
     * The playback-report item is removed every time the menu is set up.
     */
    override fun setupMenu(menu: Menu) {
        menu.removeItem(R.id.option_playback_report)
    }


    /**
     * The whole body is skipped while video playback is active. In that case onStart has already
     * left the screen through onBackPressed.
     */
    override fun onResume() {
        super.onResume()
        if (!play.isVideoPlaybackActive()) {
            App.trackScreenName(getString(R.string.GaRadioPlayer))
            play.setListener(this, false)
            finishRequested = false
            userLeaveHint = false

            CastButtonFactory.setUpMediaRouteButton(this, binding.mediaRouteButton)
            // Refreshes the route button's drawable state 500 ms after the button is set up.
            binding.mediaRouteButton.postDelayed(Runnable { this.refreshView() }, 500)

            this.updateChannelInfo()
            play.onResumed()
        }
    }

    /**
     * Order matters here. binding must exist before the cast and toolbar setup, and play,
     * channelListHandler and radioChannel must all be assigned before updateChannelInfo and
     * setListener run further down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RadioPlayerBinding.inflate(layoutInflater)
        val root = binding.root
        setContentView(root)

        // Cast related
        binding.mediaRouteButton.visibility = View.GONE
        // Set up the media route selector
        val selector = CastSession.getRouteSelector()
        // Without a selector the button stays GONE and castContext stays null.
        if (selector != null) {
            binding.mediaRouteButton.routeSelector = selector
            // Attempt to initialise
            castContext = CastSession.getCastContext()
            castContext?.let {
                it.addCastStateListener(this)
                binding.mediaRouteButton.visibility =
                    if (it.getCastState() == CastState.NO_DEVICES_AVAILABLE) View.GONE
                    else View.VISIBLE
            }
        }

        // Toolbar
        toolbar = binding.toolbarLayout.toolbar
        toolbar.overflowIcon?.let {
            // Tints the overflow icon with the skin color when ThemeHelper asks for it, and white
            // otherwise.
            DrawableCompat.setTint(it, ContextCompat.getColor(this, if (ThemeHelper.useSkinColor(this)) R.color.skincolor else R.color.white))
            toolbar.overflowIcon = it
        }
        this.refreshToolbar(true)

        // Hardware volume keys adjust STREAM_MUSIC. refreshVolume and setVolume read
        // volumeControlStream, so they work on the same stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        play = PlayerController.getInstance()
        play.setActivity(this)
        // A fling dominated by horizontal speed opens the channel list, and one dominated by
        // vertical speed closes the screen with a result. A fling rejected by the PlayerActivity
        // checks returns false and is not consumed.
        gestureDetector = GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (abs(velocityX) > abs(velocityY)) {
                    if (PlayerActivity.isHorizontalSwipe(e1, e2, velocityX, true)) {
                        App.trackGesture(R.string.GaActionSwipePlayerChannelList, 1L)
                        channelListHandler.openChannelList()
                        return true
                    }
                } else {
                    if (PlayerActivity.isVerticalSwipe(e1, e2, velocityY, true)) {
                        finishWithResult()
                        return true
                    }
                }
                return false
            }
        })

        // Initialize
        channelId = savedInstanceState?.getInt("EXTRA_CHANNEL_ID", -1)?.takeIf { it != -1 }
            ?: intent.getIntExtra("EXTRA_CHANNEL_ID", -1)
        // The list starts at the channel's stored position, or 0 when the store returns null.
        channelListHandler = ChannelListHandler(
            this, RadioChannelStore.getPosition(channelId)?.toInt() ?: 0)
        radioChannel = RadioChannelStore.getById(channelId)

        // Listeners
        toolbar = binding.toolbarLayout.toolbar
        toolbar.setNavigationIcon(R.drawable.ic_radio_down)
        toolbar.setNavigationOnClickListener { finishWithResult() }
        binding.channelBar.previousButton.setOnClickListener { channelListHandler.selectPreviousChannel() }
        binding.channelBar.nextButton.setOnClickListener { channelListHandler.selectNextChannel() }
        // Pauses when playing and plays otherwise.
        binding.playPauseButton.setOnClickListener {
            if (play.isPlaying()) play.pause(false)
            else play.play()
        }
        binding.toolbarLayout.channelNumber.setOnClickListener { channelListHandler.toggleChannelList() }
        binding.channelListButton.setOnClickListener { channelListHandler.toggleChannelList() }
        // Writes the toggled favorite flag to the store, then picks the icon from
        // radioChannel.isFavorite as it reads after that call.
        binding.favoriteButton.setOnClickListener {
            val channelId = radioChannel.id
            RadioChannelStore.setFavorite(channelId, !radioChannel.isFavorite)
            binding.favoriteButton.setIconResource(if (radioChannel.isFavorite) R.drawable.ic_radio_favorite_on else R.drawable.ic_radio_favorite_off)
        }
        binding.volumeBar.setOnSeekBarChangeListener(this)
        // The volume buttons move the bar in steps of 5, clamped to 0 and the bar's max. Setting
        // progress in code still fires onProgressChanged, so these buttons reach setVolume.
        binding.volumeDownButton.setOnClickListener { binding.volumeBar.progress = max(binding.volumeBar.progress - 5, 0) }
        binding.volumeUpButton.setOnClickListener { binding.volumeBar.progress = min(binding.volumeBar.progress + 5, binding.volumeBar.max) }

        binding.channelBar.previousButton.setOnClickListener { channelListHandler.selectPreviousChannel() }
        binding.channelBar.nextButton.setOnClickListener { channelListHandler.selectNextChannel() }

        // Fills the views before any playback starts.
        this.updateChannelInfo()

        play.setListener(this, false)
        // Auto-play happens only on a fresh creation, so recreating the activity with saved state
        // does not restart the stream.
        if (savedInstanceState == null) {
            intent?.let {
                if (it.getBooleanExtra("EXTRA_START_PLAYBACK", false)) {
                    play.play()
                }
            }
        }

        PermissionUtils.requestPermission(
            this,
            null,
            4,
            false)
    }

    /**
     * Passes the stop mode to the controller and removes the cast listener. The removal may
     * already have happened in onStop.
     */
    override fun onDestroy() {
        super.onDestroy()
        castContext?.removeCastStateListener(this)
        play.finish(this.getStopMode())
    }

    /**
     * Reports the stop mode on every pause. Because isFinishing is false on a plain pause, this
     * yields FORCE_PLAY.
     */
    override fun onPause() {
        super.onPause()
        play.onStopped(this.getStopMode())
    }

    /**
     * If video playback is active, this screen leaves at once. Otherwise it re-registers as
     * listener before telling the controller the activity started.
     */
    override fun onStart() {
        super.onStart()
        if (play.isVideoPlaybackActive()) {
            onBackPressed()

        } else {
            play.setListener(this, false)
            play.onActivityStarted()
        }
    }

    /**
     * Removes the cast listener only when finishing, so an activity that is only in the background
     * keeps its cast state updates.
     */
    override fun onStop() {
        super.onStop()
        play.onActivityStopped()
        if (isFinishing) {
            castContext?.removeCastStateListener(this)
        }
    }

    /**
     * super handles the key first, which changes the system volume. Each volume key press cancels
     * any pending refresh, so a burst of presses leads to a single refresh 100 ms after the last
     * one.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val handled = super.onKeyDown(keyCode, event)

        // Sync the volume bar after the hardware volume keys changed the volume
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(Runnable { this.refreshVolume() }, 100)
        }
        return handled
    }

    /**
     * Touches on the activity are consumed only when the gesture detector handles them, such as
     * the flings set up in onCreate.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("EXTRA_CHANNEL_ID", channelId)
    }

    override fun getThumbnailController(): ThumbnailController? {
        return null
    }

    override fun onBufferingStart() {

    }

    override fun onTrackChanged(eventType: PlayerEvents.PlayerEventType, name: String?, index: Boolean) {

    }

    override fun onBufferingEnd() {

    }

    override fun onCastSessionChanged(state: PlayerState) {

    }

    override fun onCastConnected() {

    }

    override fun onCastDisconnected() {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onPlayerEvent(eventCode: Int, text: String?, value: Long) {

    }

    /**
     * Hides the loader and puts the play icon back.
     */
    override fun onPlaybackError() {
        setLoadingVisible(false)
        binding.playPauseButton?.setIconResource(R.drawable.ic_notification_media_play_dark)
    }

    /**
     * For example, code -300 with an empty title shows the ProtectedChannelRadio text. Code -406
     * shows no dialog, but the loader is still hidden and the play icon restored first.
     */
    override fun onError(code: Int, title: String?, message: Bundle?) {
        setLoadingVisible(false)
        binding.playPauseButton?.setIconResource(R.drawable.ic_notification_media_play_dark)

        val dialogTitle = getString(R.string.Oops)
        var dialogMessage = title
        if (code == -300 && TextUtils.isEmpty(dialogMessage)) {
            dialogMessage = getString(R.string.ProtectedChannelRadio)
        }
        if (code == -406) return
        MessageDialog.showCodeTitle(supportFragmentManager, code, dialogTitle, dialogMessage)
    }

    override fun onStarted(fromBuffer: Boolean) {

    }

    override fun onPaused() {

    }

    override fun onCompletion() {

    }

    override fun onPlaybackIdle() {

    }

    /**
     * Ignores playWhenReady: it always hides the loader, shows the pause icon and attaches the
     * player view.
     */
    override fun onPlayingChanged(playWhenReady: Boolean) {
        setLoadingVisible(false)
        binding.playPauseButton?.setIconResource(R.drawable.ic_notification_media_pause_dark)
        play.getPlayer()?.attachView(binding.playerLayout?.playerView)
    }

    override fun onStreamStopped() {

    }

    override fun showPlayIcon() {
        binding.playPauseButton?.setIconResource(R.drawable.ic_notification_media_play_dark)
    }

    override fun onCastStateChanged(castState: Int) {
        when (castState) {
            // State 1 hides the route button and states 2 to 4 show it. Any other value leaves its
            // visibility unchanged, consistent with the NO_DEVICES_AVAILABLE check in onCreate.
            CastState.NO_DEVICES_AVAILABLE -> binding.mediaRouteButton?.visibility = View.GONE
            CastState.NOT_CONNECTED, CastState.CONNECTING, CastState.CONNECTED -> binding.mediaRouteButton?.visibility = View.VISIBLE
            else -> {}
        }
    }

    /**
     * Shows the loader and pause icon whatever the loading argument is.
     */
    override fun onLoading(loading: Boolean) {
        setLoadingVisible(true)
        binding.playPauseButton?.setIconResource(R.drawable.ic_notification_media_pause_dark)
    }

    override fun onPlayViewChanged(view: View?) {
        updateChannelInfo()
    }

    /**
     * Forwards straight to onThumbnailsReady, whose body is empty.
     */
    override fun loadThumbnails(thumbnail: ApiThumbnail, masks: ArrayList<Mask>, time: Long, type: ContentType) {
        onThumbnailsReady(thumbnail, masks, time, type)
    }

    fun onThumbnailsReady(thumbnail: ApiThumbnail, masks: ArrayList<Mask>, timeMs: Long, type: ContentType) {

    }

    /**
     * Follows the controller's contentId, keeping the channel list selection and the views in step
     * with it.
     */
    override fun reloadChannel() {
        radioChannel = RadioChannelStore.getById(play.contentId)
        channelListHandler.setSelectedChannel(play.contentId)
        updateChannelInfo()
    }

    override fun onPopupResult(requestCode: Int, result: Bundle?) { }

    /**
     * Fires for user drags and for progress set in code. refreshVolume detaches this listener so
     * that its own updates do not write back.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        Logger.debug("[VOLUME] onProgressChanged progress = $progress")
        setVolume(progress)
    }

    /**
     * play.contentId is the source here, and it overwrites channelId. Favorite, artwork,
     * background tint and volume are all rebuilt from the channel read back from the store.
     */
    private fun updateChannelInfo() {
        channelId = play.contentId
        radioChannel = RadioChannelStore.getById(channelId)
        binding.toolbarLayout.channelName.text = radioChannel.getName(true)
        binding.channelBar.channelName.text = radioChannel.getName(true)
        binding.toolbarLayout.channelNumber.text = radioChannel.number.toString()
        binding.playPauseButton.setIconResource(if (play.isPlaying()) R.drawable.ic_notification_media_pause_dark else R.drawable.ic_notification_media_play_dark)
        binding.favoriteButton.setIconResource(if (radioChannel.isFavorite) R.drawable.ic_radio_favorite_on else R.drawable.ic_radio_favorite_off)
        var backgroundColor = ContextCompat.getColor(this, R.color.color_background_radio_icon)
        val imageUrl = radioChannel.getImageUrl(ViewUtils.isDarkMode(this), true)
        // With a non-empty URL, Glide loads the image and the background tint takes the image's
        // average color. A null or empty URL falls back to the built-in radio drawable and the
        // default background color.
        if (imageUrl?.isNotEmpty() == true) {
            binding.artwork.channelImage.scaleType = ImageView.ScaleType.FIT_CENTER
            val requestManager = Glide.with(this)
            val requestBuilder = requestManager.load(imageUrl)
            requestBuilder.into(binding.artwork.channelImage)
            backgroundColor = radioChannel.getImageAverageColor(ViewUtils.isDarkMode(this), true)
        } else {
            binding.artwork.channelImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
            binding.artwork.channelImage.setImageResource(R.drawable.ic_radio_player)
        }
        binding.artwork.root.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        this.refreshVolume()
        // Hides the loader only while playing. Otherwise the loader keeps whatever state it had.
        if (play.isPlaying()) {

            setLoadingVisible(false)
        }
    }

    /**
     * The image turns INVISIBLE rather than GONE, so it keeps its layout space while the indicator
     * shows.
     */
    private fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            binding.artwork.channelImage.visibility = View.INVISIBLE
            binding.artwork.loadingIndicator.visibility = View.VISIBLE
        } else {
            binding.artwork.channelImage.visibility = View.VISIBLE
            binding.artwork.loadingIndicator.visibility = View.GONE
        }
    }

    /**
     * Updates the store lookup, the list selection and the views, then starts playback only for
     * ids above 0.
     */
    fun setChannelId(channelId: Int) {
        this.channelId = channelId
        radioChannel = RadioChannelStore.getById(channelId)
        channelListHandler.setSelectedChannel(channelId)
        updateChannelInfo()
        if (channelId > 0) {
            play.playChannel(channelId)
        }
    }

    private fun refreshView() {
        binding.mediaRouteButton.refreshDrawableState()
    }

    /**
     * Detaches the listener while setting progress, so onProgressChanged does not push the same
     * value back through setVolume.
     */
    private fun refreshVolume() {
        binding.volumeBar.setOnSeekBarChangeListener(null)

        val max: Double
        val min: Double
        val currentVolume: Double
        val castSession = CastSession.getCurrentSession()
        if (castSession != null && castSession.isConnected()) {
            max = 100.0

            currentVolume = (castSession.getVolume() * 100)
            min = 0.0
        } else {
            // On a device, the range comes from the stream. The minimum is read only on API 28 and
            // above, and is 0 below that.
            max = audioManager.getStreamMaxVolume(volumeControlStream).toDouble()
            min = if (Build.VERSION.SDK_INT >= 28) {
                audioManager.getStreamMinVolume(volumeControlStream).toDouble()
            } else {
                0.0
            }
            currentVolume = audioManager.getStreamVolume(volumeControlStream).toDouble()
        }
        // Maps the volume onto the 0..100 bar. For example, with min 0, max 15 and current 7, the
        // result is rint(7 / 15 * 100) = 47. On the cast path, getVolume() of 0.5 gives 50.
        val progress = Math.rint((currentVolume - min) / (max - min) * 100).toInt()
        Logger.debug("[VOLUME] refreshVolume progress = $progress")
        binding.volumeBar.progress = progress

        binding.volumeBar.setOnSeekBarChangeListener(this)
    }

    /**
     * Inverse of refreshVolume for the local stream. With min 0, max 15 and progress 47, rint(15 *
     * 0.47) = rint(7.05) = 7. On the cast path, progress passes through unchanged and 50 becomes
     * 0.5.
     */
    private fun setVolume(progress: Int) {
        var pct = progress
        val castSession = CastSession.getCurrentSession()
        if (castSession == null || !castSession.isConnected()) {
            val max = audioManager.getStreamMaxVolume(volumeControlStream).toDouble()
            val min = if (Build.VERSION.SDK_INT >= 28) {
                audioManager.getStreamMinVolume(volumeControlStream).toDouble()
            } else {
                0.0
            }
            pct = Math.rint((max - min) * (progress / 100f) + min).toInt()
        }
        Logger.debug("[VOLUME] setVolume newVolume = $pct")
        if (castSession != null && castSession.isConnected()) {
            val newVolume = pct / 100.0
            Logger.debug("[VOLUME] setVolume newVolume for cast = $newVolume")
            castSession.setVolume(newVolume)
        } else {
            audioManager.setStreamVolume(volumeControlStream, pct, 0)
        }
    }



    /**
     * Marks a user-initiated departure, such as pressing home, so that getStopMode returns
     * FORCE_PLAY.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        userLeaveHint = true
    }

    /**
     * Sets finishRequested first, so getStopMode gives FORCE_PLAY. The caller that started this
     * screen with request code 700 then gets RESULT_OK.
     */
    fun finishWithResult() {
        finishRequested = true
        setResult(RESULT_OK, Intent())
        finish()
    }

    companion object {


        private fun createIntent(context: Context): Intent {
            return Intent(context, RadioPlayer::class.java)
        }

        /**
         * A null channel becomes id -1.
         */
        fun launch(activity: FragmentActivity, channel: Channel?, startPlayback: Boolean) {
            startForChannel(activity, channel?.id ?: -1, startPlayback)
        }

        /**
         * The two extras written here are the ones onCreate reads.
         */
        fun startForChannel(activity: FragmentActivity, channelId: Int, startPlayback: Boolean) {
            val intent = createIntent(activity)
            intent.putExtra("EXTRA_CHANNEL_ID", channelId)
            intent.putExtra("EXTRA_START_PLAYBACK", startPlayback)
            activity.startActivityForResult(
                intent,
                700
            )
        }

      /**
       * REORDER_TO_FRONT brings an existing Harrow instance forward instead of stacking a new one,
       * and passes 701 under "Result".
       */
      fun openHarrow(context: Context) {
        // Open main Harrow activity
        val harrowIntent = Intent(
            context,
            Harrow::class.java
        )
        harrowIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        harrowIntent.putExtra("Result", 701)
        context.startActivity(harrowIntent)
     }


        /**
         * Same as openHarrow but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the
         * context is not an Activity.
         */
        fun openHarrowNewTask(context: Context) {
            // Open main Harrow activity
            val harrowIntent = Intent(
                context,
                Harrow::class.java
            )
            harrowIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            harrowIntent.putExtra("Result", 701)
            context.startActivity(harrowIntent)
        }
    }

}
