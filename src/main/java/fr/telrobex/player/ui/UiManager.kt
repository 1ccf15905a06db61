/*
 * Builds the player's overlay views and switches between them as player broadcasts arrive. init
 * stores the attributes, creates a controller bound to the player UUID and defines a receiver for
 * a fixed set of player actions. It then builds the controller, launcher, loader, error and
 * accessibility views, adds each to the parent and starts on the loader. onPlayerReceive and
 * onPlayerStateChanged turn actions and states into setCurrentView calls or loader visibility
 * changes, and send track detection and selection on to the accessibility layout.
 */
package fr.telrobex.player.ui

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.core.state.FtvPlayerState
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.views.AccessibilityLayout
import fr.telrobex.player.ui.views.ErrorView
import fr.telrobex.player.ui.views.FtvControllerView

open class UiManager(context: Context,
                     parent: ViewGroup
) : AbstractUiManager(context, parent) {

    /**
     * Created in init; the launcher's click handler calls play on it, so init must run before that
     * button can be used.
     */
    protected lateinit var mController: FtvPlayerController

    private lateinit var mLauncherView: View

    private lateinit var mErrorView: View

    private lateinit var mAccessibilityLayout: AccessibilityLayout

    /**
     * Starts at the initial state and is replaced by each state-change broadcast before the
     * matching view is chosen.
     */
    private var mCurrentPlayerState: FtvPlayerState = FtvPlayerState.getInitialState()

    /**
     * Set from each media-playing-started broadcast; it is false when the broadcast has no live
     * flag.
     */
    protected var mIsPlayingLive: Boolean = false

    /**
     * Must be called once before anything else here, since every lateinit field is first assigned
     * in this method; reading one earlier throws UninitializedPropertyAccessException.
     */
    override fun init(attrs: FtvPlayerAttrs) {
        mAttributes = attrs

        mController = FtvPlayerController(context, mAttributes.playerUUID)

        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context.applicationContext, mAttributes.playerUUID) {
            // Only actions in this list reach onPlayerReceive; four of them are listed but
            // deliberately do nothing there.
            override fun getActionFilter(): Array<String> {
                return arrayOf("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END",
                        "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                        "fr.telrobex.player.ACTION_CONTROL_EVENT",
                        "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE",
                        "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE",
                        "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED",
                        "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED",
                        "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED",
                        "fr.telrobex.player.ACTION_NEW_VIDEO_SET",
                        "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE",
                        "fr.telrobex.player.ACTION_PLAYER_ON_ERROR"
                )
            }

            override fun onPlayerReceive(context: Context, intent: Intent) {
                val action = intent.action
                if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED" == action) {
                    // The cast assumes the broadcast always carries a state extra of type
                    // FtvPlayerState.
                    onPlayerStateChanged(intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE") as FtvPlayerState)
                } else if ("fr.telrobex.player.ACTION_PLAYER_BUFFERING_START" == action) {
                    setLoaderVisibility(View.VISIBLE)
                } else if ("fr.telrobex.player.ACTION_PLAYER_BUFFERING_END" == action) {
                    setLoaderVisibility(View.GONE)
                } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED" == action) {
                    onReceiveMediaPlayingStarted(intent)

                    // The start broadcast may also carry the current tracks. Each track call below
                    // ends on the controller view, so the controller view stays current whether or
                    // not the extras are present.
                    if (intent.hasExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT")) {
                        onAudioTrackSelected(intent.getParcelableExtra<Parcelable>("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT") as TrackFormat)
                    }

                    if (intent.hasExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT")) {
                        onSubtitlesTrackSelected(intent.getParcelableExtra<Parcelable>("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT") as TrackFormat)
                    }
                } else if ("fr.telrobex.player.ACTION_NEW_VIDEO_SET" == action) {
                    // A new video shows the loader until a state or start broadcast picks another
                    // view.
                    setCurrentView(mLoaderView)
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED" == action) {
                    // Pausing hides a buffering spinner that would otherwise stay visible, since
                    // no buffering-end may follow.
                    setLoaderVisibility(View.GONE)
                } else if ("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED" == action ||
                        "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE" == action ||
                        "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE" == action ||
                        "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE" == action) {
                    // Nothing to do for these actions
                } else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED" == action) {
                    onSubtitlesTrackSelected(intent.getParcelableExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT"))
                } else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED" == action) {
                    onSubtitlesTrackDetected(intent.getParcelableArrayListExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST"))
                } else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED" == action) {
                    onAudioTrackSelected(intent.getParcelableExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT"))
                } else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED" == action) {
                    onAudioTrackDetected(intent.getParcelableArrayListExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST"))
                } else if ("fr.telrobex.player.ACTION_CONTROL_EVENT" == action) {
                    // A missing key yields -1, so only a control event whose key equals 16 opens
                    // the accessibility layout.
                    if (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1) == 16) {
                        setCurrentView(mAccessibilityLayout)
                    }
                } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR" == action) {
                    onErrorDetected(intent)
                }
            }

            private fun onReceiveMediaPlayingStarted(intent: Intent) {
                // Stored before the controller view is shown, so code that runs once that view is
                // current can read the new live flag.
                mIsPlayingLive =
                        intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", false)
                setCurrentView(mControllerView)
            }
        }

        mControllerView = initControllerView(attrs)
        // The five views are added in this fixed order and stay attached; switching between them
        // goes only through setCurrentView.
        parent.addView(mControllerView)

        mLauncherView = initLauncherView(parent)
        parent.addView(mLauncherView)

        mLoaderView = initLoaderView(parent)
        parent.addView(mLoaderView)

        mErrorView = initErrorView(parent)
        parent.addView(mErrorView)

        mAccessibilityLayout = initAccessibilityView(parent)
        parent.addView(mAccessibilityLayout)

        // The loader is the first view shown, before any state broadcast arrives.
        setCurrentView(mLoaderView)

        // Any click on the parent that a child view does not handle calls toggle.
        parent.setOnClickListener {
            toggle()
        }
    }

    protected fun initLauncherView(parent: ViewGroup): View {
        val launcherView = ImageButton(parent.context)
        // FrameLayout params are used, so the CENTER gravity only takes effect when the parent is
        // a FrameLayout.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        launcherView.layoutParams = params
        launcherView.background = null
        launcherView.setImageResource(R.drawable.ftv_player_ic_play_selector)
        // Clicking the launcher asks the controller to start playback; the view then changes when
        // the matching broadcasts arrive.
        launcherView.setOnClickListener { mController.play() }
        launcherView.id = R.id.ftv_player_launcher

        return launcherView
    }

    override fun initControllerView(attrs: FtvPlayerAttrs): FtvControllerView {
        return FtvControllerView(context).apply {
            init(attrs)
        }
    }

    protected fun initAccessibilityView(parent: ViewGroup): AccessibilityLayout {
        return AccessibilityLayout(parent.context, mAttributes)
    }

    protected fun initErrorView(parent: ViewGroup): View {
        return ErrorView(parent.context)
    }

    private fun onPlayerStateChanged(ftvPlayerState: FtvPlayerState) {
        mCurrentPlayerState = ftvPlayerState
        // Checks run in this order and the first match wins. For example, a state that is both
        // ready and playing shows the launcher, and a state that is both loading and in error
        // shows the loader. A state with none of these flags passes null to setCurrentView.
        if (mCurrentPlayerState.isReady) {
            setCurrentView(mLauncherView)
        } else if (mCurrentPlayerState.isLoading || mCurrentPlayerState.isPrelaunching) {
            setCurrentView(mLoaderView)
        } else if (mCurrentPlayerState.isError) {
            setCurrentView(mErrorView)
        } else if (mCurrentPlayerState.isPlaying) {
            setCurrentView(mControllerView)
        } else {
            setCurrentView(null)
        }
    }

    private fun onSubtitlesTrackDetected(subtitlesTrackFormats: ArrayList<TrackFormat>) {
        mAccessibilityLayout.onSubtitlesTrackDetected(subtitlesTrackFormats)
    }

    /**
     * Selecting a track, either on its own or as part of the start broadcast, also brings the
     * controller view back.
     */
    private fun onSubtitlesTrackSelected(subtitlesTrackFormat: TrackFormat?) {
        mAccessibilityLayout.onSubtitlesTrackSelected(subtitlesTrackFormat)
        setCurrentView(mControllerView)
    }

    private fun onAudioTrackDetected(audioTrackFormats: ArrayList<TrackFormat>) {
        mAccessibilityLayout.onAudioTrackDetected(audioTrackFormats)
    }

    private fun onAudioTrackSelected(audioTrackFormat: TrackFormat?) {
        mAccessibilityLayout.onAudioTrackSelected(audioTrackFormat)
        setCurrentView(mControllerView)
    }

    /**
     * The cast holds because initErrorView cannot be overridden and always returns an ErrorView.
     */
    protected fun onErrorDetected(intent: Intent) {
        (mErrorView as ErrorView).setError(intent)
    }

    private fun setLoaderVisibility(visibility: Int) {
        mLoaderView.visibility = visibility
    }

    /**
     * Returns true to consume the back press when the accessibility layout is visible, going back
     * to the controller view. Otherwise the decision is left to the base class.
     */
    override fun onBackPressed(): Boolean {
        if (mAccessibilityLayout.visibility == View.VISIBLE) {
            setCurrentView(mControllerView)
            return true
        }
        return super.onBackPressed()
    }
}
