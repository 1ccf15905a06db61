/*
 * Base class for player control overlays: it inflates a subclass layout, wires the play/pause and
 * fullscreen buttons to a FtvPlayerController, and listens for player broadcasts. Broadcast events
 * flow through onPlayerReceive into setPlaying, setLive, onDisplayModeChanged and empty hooks that
 * subclasses override. Controls appear and disappear through show and hide, which fade the
 * subclass-provided views; while playing, a delayed runnable on a shared Handler hides them again.
 * init must run before register, and register/unregister start and stop the controller and
 * receiver together.
 */
package fr.telrobex.player.ui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.R
import fr.telrobex.player.ui.display.DisplayMode

abstract class AbstractFtvControllerView(context: Context) : ConstraintLayout(context) {

    /**
     * Times are in milliseconds: controls auto-hide 3000 ms after being shown while playing, and
     * fades last 1000 ms for the automatic hide and 200 ms otherwise.
     */
    private val DELAY_HIDE_UI = 3000L
    private val LONG_ANIMATION_DURATION = 1000L
    private val SHORT_ANIMATION_DURATION = 200L

    private lateinit var mAttrs: FtvPlayerAttrs
    private var mPlayPause: ImageButton? = null
    private var mFullscreenView: ImageButton? = null
    private var mIsPlaying: Boolean = false
    private var mIsLive: Boolean = false
    protected lateinit var mDisplayMode: DisplayMode
    protected lateinit var mController: FtvPlayerController
    private lateinit var mBroadcastReceiver: FtvPlayerBroadcastReceiver

    /**
     * The no-argument Handler posts to the looper of the thread that builds the view, so the
     * auto-hide runs there.
     */
    private val mHandler = Handler()
    /**
     * A single shared instance lets show cancel a pending auto-hide with removeCallbacks before
     * posting again; it hides with the long fade.
     */
    private val mRunnableHideButtons = object : Runnable {
        override fun run() {
            hide(true)
        }
    }

    abstract fun getLayoutId(): Int
    abstract fun getUUID(attrs: FtvPlayerAttrs): String
    protected abstract fun findPlayPauseView(): ImageButton
    protected abstract fun findFullscreenView(): ImageButton
    protected abstract fun getViewsToAnimate(): Array<View>
    protected abstract fun onFullscreenClicked()

    /**
     * This sets the lateinit fields mAttrs, mController and mBroadcastReceiver, so register,
     * toggle and any broadcast before it would fail; the button lookups must come after inflation.
     */
    open fun init(attrs: FtvPlayerAttrs) {

        mAttrs = attrs

        LayoutInflater.from(context).inflate(getLayoutId(), this)

        mPlayPause = findPlayPauseView()
        mPlayPause?.setOnClickListener({
            playPause()
        })

        mFullscreenView = findFullscreenView()
        mFullscreenView?.setOnClickListener({
            onFullscreenClicked()
        })

        // The controller and receiver are both built from getUUID(attrs), whereas toggle
        // broadcasts with mAttrs.playerUUID.
        mController = FtvPlayerController(context, getUUID(attrs))
        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context, getUUID(attrs)) {
            // Each action listed here has a branch in onPlayerReceive, so adding an action needs
            // both places changed.
            override fun getActionFilter(): Array<String> {
                return arrayOf("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                        "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                        "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
                        "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH",
                        "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE",
                        "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED")
            }

            override fun onPlayerReceive(context: Context?, intent: Intent?) {

                when (intent?.action) {
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED" -> {
                        // setLive runs before setPlaying so the icon uses the new live flag; for
                        // example, a live start shows the stop icon rather than pause.
                        onMediaPlayingStarted(intent)
                        setLive(intent.extras.getBoolean("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE"))
                        setPlaying(true)
                    }
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED" -> setPlaying(true)
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED" -> setPlaying(false)
                    "fr.telrobex.player.ACTION_MEDIA_IS_STOP" -> {
                        // Playing is cleared first, which shows the controls without scheduling
                        // auto-hide, and then the subclass hook runs.
                        setPlaying(false)
                        onMediaStopped()
                    }
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED" ->
                        onMediaCompleted()
                    "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE" ->
                        onDisplayModeChanged(intent.extras.get("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE") as DisplayMode)
                    "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED" ->
                        onPositionUpdated(intent)
                    "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED" ->
                        onSubtitlesTrackDetected(intent.getParcelableArrayListExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST"))
                    "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED" ->
                        onAudioTrackDetected(intent.getParcelableArrayListExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST"))
                    "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH" -> {
                        val url = intent.extras.getString("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL")
                        updateClickThrough(url)
                    }
                    "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED" ->
                        onSpriteSheetListUpdated(intent.getStringArrayExtra("fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST"))
                }
            }
        }
    }

    /**
     * These are empty hooks: subclasses override only the events they need, and the receiver calls
     * them on each matching broadcast.
     */
    protected open fun updateClickThrough(clickThroughUrl: String?) {

    }

    protected open fun onMediaCompleted() {

    }

    protected open fun onMediaStopped() {

    }

    protected open fun onAudioTrackDetected(trackFormats: ArrayList<TrackFormat>) {

    }

    protected open fun onSubtitlesTrackDetected(trackFormats: ArrayList<TrackFormat>) {

    }

    protected open fun onPositionUpdated(intent: Intent) {

    }

    protected open fun onMediaPlayingStarted(intent: Intent) {

    }

    protected open fun onSpriteSheetListUpdated(spriteSheetsArray: Array<String>?) {

    }

    /**
     * The mode is stored for subclasses. Fullscreen shows the exit icon, and any other mode shows
     * the enter icon.
     */
    protected fun onDisplayModeChanged(displayMode: DisplayMode) {
        mDisplayMode = displayMode
        mFullscreenView?.setImageResource(if (DisplayMode.Fullscreen == mDisplayMode) R.drawable.ftv_player_ic_fullscreen_out_selector else R.drawable.ftv_player_ic_fullscreen_in_selector)
    }

    /**
     * The choice uses the last broadcast state rather than querying the controller: while playing,
     * a live stream is stopped instead of paused. The icon changes only when the matching
     * broadcast comes back.
     */
    private fun playPause() {
        if (mIsPlaying) {
            if (mIsLive) {
                mController.stop()
            } else {
                mController.pause()
            }
        } else {
            mController.play()
        }
    }

    /**
     * The icon is pause when playing on demand, stop when playing live and play otherwise.
     * show(mIsPlaying) then keeps the controls up when not playing and starts the 3000 ms
     * auto-hide when playing.
     */
    internal fun setPlaying(isPlaying: Boolean) {
        mIsPlaying = isPlaying
        val drawable: Int
        if (!isPlaying) {
            drawable = R.drawable.ftv_player_ic_play_selector
        } else {
            drawable = if (mIsLive) R.drawable.ftv_player_ic_stop_selector else R.drawable.ftv_player_ic_pause_selector
        }

        mPlayPause?.setImageResource(drawable)
        show(mIsPlaying)
    }

    /**
     * The mode is applied first so the fullscreen icon is correct before broadcasts arrive;
     * unregister undoes the last two steps.
     */
    open fun register(displayMode: DisplayMode) {
        onDisplayModeChanged(displayMode)
        mController.enable()
        mBroadcastReceiver.register()
    }

    open fun unregister() {
        mController.disable()
        mBroadcastReceiver.unregister()
    }

    /**
     * The decision comes from this container's visibility, not that of the animated children. A
     * manual hide uses the short 200 ms fade, and the player is told whether the controls are now
     * hidden or shown.
     */
    fun toggle() {
        if (isVisible()) {
            hide(false)
            FtvPlayerBroadcaster.getInstance(context.applicationContext, mAttrs.playerUUID).sendPlayerUiControlIsHidden()
        } else {
            show(mIsPlaying)
            FtvPlayerBroadcaster.getInstance(context.applicationContext, mAttrs.playerUUID).sendPlayerUiControlIsShown()
        }
    }

    protected open fun isVisible(): Boolean {
        return getVisibility() == View.VISIBLE
    }

    /**
     * This keeps the children in step with the container: becoming visible shows them, and any
     * other value fades them out with the long animation.
     */
    open override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (isVisible()) {
            show(mIsPlaying)
        } else {
            hide(true)
        }
    }

    /**
     * Children fade in only when the container itself is not visible. Each call cancels any
     * pending auto-hide, so repeated calls restart the 3000 ms timer instead of stacking hides.
     */
    protected open fun show(hideAfterDelay: Boolean) {
        if (!isVisible()) {
            for (view in getViewsToAnimate()) {
                animateView(view)
            }
        }
        // While playing, the controls are hidden again after a delay
        mHandler.removeCallbacks(mRunnableHideButtons)
        if (hideAfterDelay) {
            mHandler.postDelayed(mRunnableHideButtons, DELAY_HIDE_UI)
        }
    }

    protected open fun hide(longAnimation: Boolean) {
        for (view in getViewsToAnimate()) {
            hideView(view, longAnimation)
        }
    }

    /**
     * Views that are already visible are skipped. Clearing the listener matters, because otherwise
     * the GONE listener left by hideView would fire when this fade-in ends and hide the view
     * again.
     */
    protected fun animateView(view: View) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 0f
            view.animate()
                    .alpha(1f)
                    .setDuration(SHORT_ANIMATION_DURATION)
                    .setListener(null)
        }
    }


    /**
     * A view becomes GONE only when the fade ends, so during the fade it still counts as visible
     * and animateView will not fade it back in.
     */
    protected fun hideView(view: View, longAnimation: Boolean) {
        if (view.visibility == View.VISIBLE) {
            view.alpha = 1f
            view.animate().alpha(0f).setDuration(if (longAnimation) LONG_ANIMATION_DURATION else SHORT_ANIMATION_DURATION).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Only the flag is recorded; the icon changes on the next setPlaying call.
     */
    protected open fun setLive(isLive: Boolean) {
        mIsLive = isLive
    }

    /**
     * The control is hidden and disabled by id, so it ignores clicks; animateView can still make
     * it visible if it is among getViewsToAnimate.
     */
    fun removeControllerItem(resourceId: Int) {
        findViewById<View>(resourceId).apply {
            visibility = View.GONE
            isEnabled = false
        }
    }
}
