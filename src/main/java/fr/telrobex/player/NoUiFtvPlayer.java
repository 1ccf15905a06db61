/*
 * Hosts a video player inside an auto-overlay layout: a render view in an aspect-ratio frame,
 * subtitles, a background image and separate widget layers for the main player and for ads. It
 * wires a player core, a manager and a controller together, and exchanges per-player broadcasts
 * keyed by the attributes' playerUUID. The mHasControl flag decides whether play and pause go to
 * the main controller or to the ads player, and which receivers and UI managers are registered.
 * Ads start when a scheduler broadcast builds the ads player and a preroll broadcast hands control
 * to it; the ads player's releaseControl callback gives control back. The host activity must
 * forward its resume and pause through onParentActivityResume and onParentActivityPause, while
 * attaching to and detaching from a window register and release everything.
 */
package fr.telrobex.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FlagedBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.core.control.FtvRemoteInterface;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.ActivityState;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.state.MediaState;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.freewheel.FreeWheelConfig;
import fr.telrobex.player.freewheel.FreeWheelManager;
import fr.telrobex.player.freewheel.IFtvAdsPlayer;
import fr.telrobex.player.manager.FtvPlayerManager;
import fr.telrobex.player.tracking.local.CrashLoggerReceiver;
import fr.telrobex.player.tracking.local.TrickModeReceiver;
import fr.telrobex.player.ui.IFtvUiManager;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.layout.AutoOverlayLayout;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.util.AdCappingUtil;
import fr.telrobex.player.util.ContextUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.IntentUtil;
import fr.telrobex.player.util.logger.Log;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Receives video size callbacks from the player core, registered in init, so the inner frame can
 * follow the stream's real shape.
 */
public class NoUiFtvPlayer extends AutoOverlayLayout implements FtvPlayerCore.VideoSizeChangeListener {

    private static final String LOG_TAG = NoUiFtvPlayer.class.getSimpleName();

    /**
     * One attributes object shared with the core, the manager, the trick-mode receiver and both UI
     * managers; the setters below change it in place, and it is null in edit mode.
     */
    private final FtvPlayerAttrs attributes;
    /**
     * Set after goToBackground in onParentActivityPause and cleared on resume; controlReleased
     * reads it so that an ad ending while the activity is paused does not resume playback.
     */
    private boolean mIsActivityPaused;
    /**
     * True while the main player owns playback; false between giveControl and controlReleased,
     * while the ads player is on screen.
     */
    private boolean mHasControl;

    /**
     * Inner frame that holds the single render view; its ratio is recomputed from each video size
     * change.
     */
    private AspectRatioFrameLayout mRatioFrameLayout;
    /**
     * Inflated root; its ratio starts at the default ratio, and its resize mode switches when the
     * display mode changes.
     */
    private AspectRatioFrameLayout mRootRatioFrameLayout;
    private FrameLayout mPlayerFrameLayout;
    /**
     * Holds either a SurfaceView or a TextureView, never both; setUseTextureView nulls the other
     * one.
     */
    private SurfaceRenderer mPlayerSurface;
    private FtvPlayerManager mPlayerManager;
    private FtvPlayerController mPlayerController;
    private ComponentBroadcastReceiver mBroadcastReceiver;
    private CrashLoggerReceiver mCrashLoggerReceiver;
    protected IFtvUiManager mUiManager;
    private IFtvAdsPlayer mAdsPlayer;
    private IFtvUiManager mAdsUiManager;
    private HeadSetBroadcastReceiver mHeadSetReceiver;
    private TrickModeReceiver mTrickModeReceiver;
    private FtvPlayerBroadcaster mBroadcaster;
    private ImageView mBackgroundImageView;

    private FrameLayout mWidgetsFrameLayout;

    /**
     * Parent of the ads UI manager's widgets, kept apart from the main widgets so each layer can
     * be enabled on its own.
     */
    private FrameLayout mAdsWidgetsFrameLayout;

    /**
     * Given to the trick-mode receiver as its drawing area.
     */
    private FrameLayout mConsoleFrameLayout;

    private SubtitleView mSubtitleView;


    /**
     * In edit mode, init is skipped, so a layout preview builds no player, broadcaster or
     * receivers; attributes stays null.
     */
    public NoUiFtvPlayer(Context context) {
        super(context);
        if (isInEditMode()) {
            attributes = null;
            return;
        }
        attributes = new FtvPlayerAttrs(context, null);
        init();
    }

    public NoUiFtvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            attributes = null;
            return;
        }
        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    public NoUiFtvPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            attributes = null;
            return;
        }
        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    /**
     * Same setup as the other constructors, available from API 21, with a default style resource,
     * and without an edit-mode branch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoUiFtvPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    @Override
    public final FtvPlayerAttrs getAttributes() {
        return attributes;
    }

    /**
     * Clean the player manager and component live state
     * REINIT VIDEO REFERENCE
     */
    private void reinit() {
        // If an ad holds control, the main surface, subtitles and UI are shown again without
        // resuming playback, so the next video starts from a normal state before the manager and
        // ads player are reset.
        if (!mHasControl) {
            controlReleased(false);
        }
        mPlayerManager.reinit();
        releaseAdsPlayer();
    }

    /**
     * Frees the manager and ads player, then unregisters everything, including the broadcast,
     * trick-mode and crash receivers (flag true); onDetachedFromWindow calls this.
     */
    public final void release() {
        mPlayerManager.release();
        releaseAdsPlayer();
        unregister(true);
    }

    /**
     * The ads player is attached to the video frame layout. Its releaseControl callback resumes
     * the main player through controlReleased(true), while its errors are only logged. The ads UI
     * manager is then built in the ads widget layer, and starts out disabled.
     */
    private void initAdsPlayer() {
        mAdsPlayer = new FreeWheelManager();
        mAdsPlayer.initAds(attributes, mPlayerFrameLayout, new FtvRemoteInterface() {
            @Override
            public void releaseControl() {
                controlReleased(true);
            }

            @Override
            public void onError(String errorMessage) {
                Log.d(LOG_TAG, "AdsPlayer error: " + errorMessage);
            }
        });

        initAdsUiManager(mAdsWidgetsFrameLayout);
    }

    private void releaseAdsPlayer() {
        if (mAdsPlayer != null) {
            Log.d(LOG_TAG, "releaseAdsPlayer");
            mAdsPlayer.release();
            // Nulling the field makes play, pause and the broadcast handlers skip the ads player,
            // and makes launchAdsPlayer build a new one.
            mAdsPlayer = null;
        }
    }

    public void setVideo(FtvVideo video) {
        // reinit runs first, so any ad is torn down before listeners learn of the new video and
        // before the manager starts it.
        reinit();
        // Broadcast: Video has been changed
        mBroadcaster.sendNewVideoSet(video);
        // Launch new video
        mPlayerManager.setVideo(video);
    }

    public long getCurrentPosition() {
        // Position in whole seconds, as kept by the manager.
        return mPlayerManager.getCurrentPositionSec();
    }

    public boolean isFullscreen() {
        // When fullscreen toggling is disabled, the player counts as always fullscreen; otherwise
        // the answer follows the display mode. For example, fullscreenInOutEnabled false gives
        // true even when the player is shown inline.
        return !attributes.fullscreenInOutEnabled || isDisplayModeFullscreen();
    }

    public final void setEStatLevel5(String eStatLevel5) {attributes.eStatLevel5 = eStatLevel5;}
    /**
     * Creates a fresh view of the chosen kind and nulls the other, so the visibility code in
     * giveControl and controlReleased finds exactly one view. It then makes that view the only
     * child of the ratio frame. It needs mPlayerSurface and mRatioFrameLayout, so init calls it
     * only after inflating the layout and creating the renderer.
     */
    public final void setUseTextureView(boolean useTextureView) {
        attributes.useTextureView = useTextureView;
        if (attributes.useTextureView) {
            mPlayerSurface.setTextureView(new TextureView(getContext()));
            mPlayerSurface.setSurfaceView(null);
        } else {
            mPlayerSurface.setSurfaceView(new SurfaceView(getContext()));
            mPlayerSurface.setTextureView(null);
        }
        mRatioFrameLayout.removeAllViews();
        mRatioFrameLayout.addView(attributes
                .useTextureView ? mPlayerSurface.getTextureView() : mPlayerSurface
                .getSurfaceView());
    }

    /**
     * These setters only write to the shared attributes object; nothing here pushes the new values
     * into a player that is already running.
     */
    public final void setAutoStart(boolean autoStart) {
        attributes.autoStart = autoStart;
    }
    public final void setStartPositionSec(int startPositionSec) {
        attributes.startPositionSec = startPositionSec;
    }
    public final void setAds(int ads) {attributes.ads = ads;}
    public final void setFreeWheelConfig(FreeWheelConfig freeWheelConfig) {attributes.freeWheelConfig = freeWheelConfig;}
    public final void setDefaultRatio(FtvPlayerAttrs.Ratio defaultRatio) {
        attributes.defaultRatio = defaultRatio;
    }
    public final void setResizeMode(int resizeMode) {attributes.ratioResizeMode = resizeMode;}
    public final void setDefaultLaunchImage(Drawable defaultLaunchImage) {attributes.defaultLaunchImage = defaultLaunchImage;}
    public final void setDefaultLaunchImageUrl(String defaultLaunchImageUrl) {attributes.defaultLaunchImageUrl = defaultLaunchImageUrl;}
    public final void setAutoPlayOnResume(boolean autoPlayOnResume) {
        attributes.autoPlayOnResume = autoPlayOnResume;
    }

    public void play() {
        // Routes to the main controller when it has control, to the ads player otherwise, and does
        // nothing if neither applies.
        if (mHasControl) {
            mPlayerController.play();
        } else if (mAdsPlayer != null) {
            mAdsPlayer.play();
        }
    }

    public void stop() {
        // Unlike play and pause, stop always targets the main controller, so any ad is first
        // dismissed without resuming playback.
        if (!mHasControl) {
            controlReleased(false);
        }
        mPlayerController.stop();
    }

    public void pause() {
        if (mHasControl) {
            mPlayerController.pause();
        } else if (mAdsPlayer != null) {
            mAdsPlayer.pause();
        }
    }

    /**
     * Replay and the seek calls below go straight to the main controller, whichever side has
     * control.
     */
    public void rePlay() {
        mPlayerController.rePlay();
    }

    public void setFullScreen(boolean fullScreen) {
        goFullscreenMode(fullScreen);
    }

    public void startSeeking(int forwardPositionSec) {
        mPlayerController.startSeeking(forwardPositionSec);
    }

    public void stopSeeking(int forwardPositionSec) {
        mPlayerController.stopSeeking(forwardPositionSec);
    }

    public void seekTo(int forwardPositionSec) {
        mPlayerController.seekTo(forwardPositionSec);
    }

    /**
     * Force the ads reseting caping
     */
    public void forceCappingStart() {
        // Only when ad capping is enabled in the global configuration does this record an ad as
        // just played, through AdCappingUtil.
        if (FtvPlayerConfiguration.getInstance().isAdCappingEnabled()) {
            AdCappingUtil.recordLastAdPlayed(getContext().getApplicationContext());
        }
    }

    public void selectSubtitlesTrack(TrackFormat trackFormat) {
        // Track selection is silently ignored unless accessibility is enabled in the global
        // configuration.
        if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
            mPlayerController.selectSubtitlesTrack(trackFormat);
        }
    }

    public void selectAudioTrack(TrackFormat trackFormat) {
        if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
            mPlayerController.selectAudioTrack(trackFormat);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are handled; key-down events always go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // The trick-mode receiver sees every key-up event, before the back key is considered.
            mTrickModeReceiver.onKeyEvent(event);

            // Give back to ui manager
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mUiManager != null && mUiManager.onBackPressed()) {
                return true;
            }

            // If the UI manager does not consume back and fullscreen toggling is enabled, back
            // leaves fullscreen and is consumed instead of reaching the activity.
            if (attributes.fullscreenInOutEnabled
                    && isDisplayModeFullscreen()
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                goFullscreenMode(false);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected void inflateComponentView() {
        // Inflated with attachToRoot false so the returned view is the layout root and can be cast
        // to AspectRatioFrameLayout; it is added by hand below. Subclasses that override this must
        // still fill every field set here, since init and the control switches use them.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ftv_player, this, false);

        mRootRatioFrameLayout = (AspectRatioFrameLayout) rootView;
        mRootRatioFrameLayout.setAspectRatio(attributes.defaultRatio.ratio);
        mRootRatioFrameLayout.setResizeMode(attributes.ratioResizeMode);
        mPlayerFrameLayout = (FrameLayout) rootView.findViewById(R.id.ftv_player_video_frame_layout);
        mRatioFrameLayout = (AspectRatioFrameLayout) rootView.findViewById(R.id.ftv_player_aspect_ratio_frame_layout);
        mSubtitleView = (SubtitleView) rootView.findViewById(R.id.ftv_player_subtitle_layout);
        mWidgetsFrameLayout = (FrameLayout) rootView.findViewById(R.id.ftv_player_widgets_frame_layout);
        mAdsWidgetsFrameLayout = (FrameLayout) rootView.findViewById(R.id.ftv_ads_widgets_frame_layout);
        mConsoleFrameLayout = (FrameLayout) rootView.findViewById(R.id.ftv_player_console_frame_layout);
        mBackgroundImageView = (ImageView) rootView.findViewById(R.id.ftv_player_background_image_view);

        addView(rootView);
    }

    private void init() {
        // First goal inflate view
        inflateComponentView();

        // Init broadcaster
        mBroadcaster = FtvPlayerBroadcaster.getInstance(getContext().getApplicationContext(), attributes.playerUUID);

        // Init rendor
        mPlayerSurface = new SurfaceRenderer();
        // Needs the renderer created just above and the ratio frame from inflation.
        setUseTextureView(attributes.useTextureView);

        // Init video player
        FtvPlayerCore playerCore = new FtvPlayerCore.Builder()
                .getPlayerCore(
                        getContext().getApplicationContext(),
                        attributes,
                        mBroadcaster,
                        mPlayerSurface,
                        new WeakReference<>(getActivity())
                );
        // Video size changes now reach onVideoSizeChanged, which reshapes the inner frame.
        playerCore.addVideoSizeChangeListener(this);

        // Init video service
        mPlayerManager = new FtvPlayerManager(
                getContext().getApplicationContext(),
                attributes,
                mBroadcaster,
                playerCore
        );

        // Init player remote interface and ui manager
        mPlayerController = new FtvPlayerController(getContext().getApplicationContext(), attributes.playerUUID);
        mBroadcastReceiver = new ComponentBroadcastReceiver(getContext().getApplicationContext(), attributes.playerUUID);
        mTrickModeReceiver = new TrickModeReceiver(getContext().getApplicationContext(), mConsoleFrameLayout, attributes);
        mHeadSetReceiver = new HeadSetBroadcastReceiver(getContext().getApplicationContext());
        initUiManager(mWidgetsFrameLayout);
        CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleView);
        // Cues from the manager are forwarded to the subtitle view by mOnCaptionListener.
        mPlayerManager.addOnCaptionListener(mOnCaptionListener);

        // mHasControl is still false at this point, so this call only registers the broadcast,
        // trick-mode and crash receivers; the branch for the control-dependent parts runs on the
        // register call in onAttachedToWindow.
        register();

        // Tell UI components the initialized player state
        mBroadcaster.sendPlayerStateInitialized(mPlayerManager.getState());

        setFocusable(true);
        setFocusableInTouchMode(true);

        // The main player owns playback until a preroll launch calls giveControl.
        mHasControl = true;
    }

    private void initUiManager(ViewGroup parentViewGroup) {
        // Unregisters any previous manager before replacing it, so two managers never listen at
        // once.
        if (mUiManager != null) {
            mUiManager.unregister();
        }
        // The base hook returns null, so this class by itself has no main UI; every use of
        // mUiManager is guarded for null.
        mUiManager = instantiateUiManager(parentViewGroup);
        if (mUiManager != null) {
            mUiManager.init(attributes);
            mUiManager.register(mDisplayMode);
        }
    }

    private void initAdsUiManager(ViewGroup parentViewGroup) {
        if (mAdsUiManager != null) {
            mAdsUiManager.unregister();
        }
        mAdsUiManager = instantiateAdsUiManager(parentViewGroup);
        if (mAdsUiManager != null) {
            mAdsUiManager.init(attributes);
            mAdsUiManager.register(mDisplayMode);
            // Ads widgets stay disabled until giveControl enables them.
            mAdsUiManager.disable();
        }
    }

    /**
     * Subclass hooks for the two UI layers; both return null here.
     */
    protected IFtvUiManager instantiateAdsUiManager(ViewGroup parentViewGroup) {
        return null;
    }
    protected IFtvUiManager instantiateUiManager(ViewGroup parentViewGroup) {
        return null;
    }

    /**
     * A null listener is ignored. A non-null one gets a new receiver that is registered at once, in
     * place of the previous one, which is unregistered.
     */
    public void setOnCrashLoggerListener(CrashLoggerReceiver.OnCrashLoggerListener listener) {
        if (listener != null) {
            if (mCrashLoggerReceiver != null && mCrashLoggerReceiver.isRegister()) {
                mCrashLoggerReceiver.unregister();
            }
            mCrashLoggerReceiver = new CrashLoggerReceiver(getContext().getApplicationContext(), attributes.playerUUID, listener);
            mCrashLoggerReceiver.register();
        }
    }

    public final void onParentActivityResume() {
        mIsActivityPaused = false;
        // Resumes playback only if the main player holds control; otherwise the ad keeps control.
        // forceDisplay false lets the system UI be hidden when fullscreen.
        resumeFromBackground(mHasControl, false);
        if (mAdsPlayer != null) {
            mAdsPlayer.onParentActivityStateChanged(ActivityState.RESUMED);
        }

        // Caption styling is applied again on every resume, as in init.
        CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleView);
    }

    public final void onParentActivityPause() {
        // The ads player is told about the pause before goToBackground(true) unregisters
        // everything and keeps the media session; the flag is set last.
        if (mAdsPlayer != null) {
            mAdsPlayer.onParentActivityStateChanged(ActivityState.PAUSED);
        }
        goToBackground(true);
        mIsActivityPaused = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(getClass().getSimpleName(), "onVideoSizeChanged: " + width + "x" + height + " ratio " + pixelWidthHeightRatio);
        // Real Aspect ratio can vary from real aspect ratio if current layout aspect ratio is set with wrap_content / wrap_content
        if (mRatioFrameLayout != null) {
            // Ratio = width × pixel ratio ÷ height. For example, 1920×1080 at 1.0 gives 1.777, and
            // 1440×1080 at 1.333 gives 1920/1080 = 1.777. A height of 0 falls back to 1 to avoid
            // dividing by zero.
            mRatioFrameLayout.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // Receivers guard with isRegister, so registering here again after init does not
            // register them twice.
            register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Releases the player and unregisters before the view leaves the window.
            release();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Display component in fullscreen
     */
    protected void goFullscreenMode(boolean fs) {
        Log.v(LOG_TAG, "goFullscreenMode: " + fs);
        // Calls the inherited overlay or inside display only when the current mode differs from
        // the one requested; a repeated call returns early.
        if (fs) {
            if (!isDisplayModeFullscreen()) {
                displayComponentInOverlay();
            } else {
                return;
            }
        } else {
            if (isDisplayModeFullscreen()) {
                displayComponentInside();
            } else {
                return;
            }
        }
    }

    /**
     * React on display status changed from parent layout
     */
    @Override
    protected void onDisplayHasChanged(DisplayMode mode) {
        // Change the resize mode
        mRootRatioFrameLayout.setResizeMode(DisplayMode.Fullscreen == mode ?
                AspectRatioFrameLayout.RESIZE_MODE_FILL :
                attributes.ratioResizeMode);
        // Broadcast: Send new fullscreen mode
        mBroadcaster.sendPlayerOnDisplayModeChange(mode);
    }

    /**
     * Resolves the hosting Activity from the view context through ContextUtil.
     */
    private Activity getActivity() {
        return ContextUtil.getActivity(getContext());
    }

    /**
     * The broadcast, trick-mode and crash receivers are registered in every case. The headset
     * receiver, main UI, manager and controller are registered only while the main player has
     * control. Otherwise only the ads UI manager is registered.
     */
    private void register() {
        if (mBroadcastReceiver != null && !mBroadcastReceiver.isRegister()) {
            mBroadcastReceiver.register();
        }

        if (mTrickModeReceiver != null && !mTrickModeReceiver.isRegister()) {
            mTrickModeReceiver.register();
        }

        if (mCrashLoggerReceiver != null && !mCrashLoggerReceiver.isRegister()) {
            mCrashLoggerReceiver.register();
        }

        if (mHasControl) {
            if (mHeadSetReceiver != null) {
                mHeadSetReceiver.register();
            }

            if (mUiManager != null) {
                mUiManager.register(mDisplayMode);
            }

            if (mPlayerManager != null) {
                mPlayerManager.register();
            }

            if (mPlayerController != null) {
                mPlayerController.enable();
            }
        } else {
            if (mAdsUiManager != null) {
                mAdsUiManager.register(mDisplayMode);
            }
        }
    }

    /**
     * Passing false keeps the broadcast, trick-mode and crash receivers and the ads UI, so ad and
     * scheduler broadcasts still arrive during an ad handover. Passing true removes them too. The
     * headset receiver, main UI, manager and controller are always dropped.
     */
    private void unregister(boolean unregisterFw) {
        if (unregisterFw) {
            if (mBroadcastReceiver != null && mBroadcastReceiver.isRegister()) {
                mBroadcastReceiver.unregister();
            }
            if (mTrickModeReceiver != null && mTrickModeReceiver.isRegister()) {
                mTrickModeReceiver.unregister();
            }

            if (mCrashLoggerReceiver != null && mCrashLoggerReceiver.isRegister()) {
                mCrashLoggerReceiver.unregister();
            }

            if (mAdsUiManager != null) {
                mAdsUiManager.unregister();
            }
        }

        if (mHeadSetReceiver != null) {
            mHeadSetReceiver.unregister();
        }

        if (mUiManager != null) {
            mUiManager.unregister();
        }

        if (mPlayerManager != null) {
            mPlayerManager.unregister();
        }

        if (mPlayerController != null) {
            mPlayerController.disable();
        }
    }

    /**
     * Backgrounds the main player with unregister(false), then clears mHasControl. It hides
     * whichever render view exists and the subtitles, enables the ads UI and disables the main UI;
     * the background image stays visible.
     */
    private void giveControl() {
        goToBackground(false);
        mHasControl = false;

        // Hide player content except background
        if (mPlayerSurface.getSurfaceView() != null) {
            mPlayerSurface.getSurfaceView().setVisibility(View.GONE);
        } else if (mPlayerSurface.getTextureView() != null) {
            mPlayerSurface.getTextureView().setVisibility(View.GONE);
        }
        mSubtitleView.setVisibility(View.GONE);

        // Ads component is visible
        if (mAdsUiManager != null) {
            mAdsUiManager.enable();
        }
        if (mUiManager != null) {
            mUiManager.disable();
        }
    }

    /**
     * Reverses giveControl: it restores control, the render view, the subtitles and the main UI,
     * and disables the ads UI. Resuming is skipped while the activity is paused, leaving it to
     * onParentActivityResume.
     */
    private void controlReleased(boolean resumePlayer) {
        mHasControl = true;

        // Show player content except background
        if (mPlayerSurface.getSurfaceView() != null) {
            mPlayerSurface.getSurfaceView().setVisibility(View.VISIBLE);
        } else if (mPlayerSurface.getTextureView() != null) {
            mPlayerSurface.getTextureView().setVisibility(View.VISIBLE);
        }
        mSubtitleView.setVisibility(View.VISIBLE);

        // Ads component is not visible anymore
        if (mAdsUiManager != null) {
            mAdsUiManager.disable();
        }

        if (mUiManager != null) {
            mUiManager.enable();
        }

        // resume player
        if (!mIsActivityPaused) {
            // forceDisplay true skips hiding the system UI and is passed on to the manager.
            resumeFromBackground(resumePlayer, true);
        }
    }

    /**
     * keepMediaSession is passed to the manager and used as the unregister flag. An activity pause
     * passes true and removes every receiver; an ad handover passes false and keeps the broadcast
     * receivers listening.
     */
    private void goToBackground(boolean keepMediaSession) {
        // Give back music control to UI
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        // Release ui
        mPlayerManager.onPlayerPaused(keepMediaSession);
        // Release all resources (dependencies with activity)
        unregister(keepMediaSession);
    }

    private void resumeFromBackground(boolean playVideo, boolean forceDisplay) {
        // Fix audio plugin
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Resume ui
        register();
        if (!forceDisplay && isFullscreen()) {
            hideSystemUi();
        }
        mPlayerManager.onPlayerResumed(playVideo, forceDisplay);
    }

    private void launchAdsPlayer() {
        Log.d(LOG_TAG, "launchAdsPlayer");
        // Builds the ads player if no scheduler broadcast has already created one.
        if (mAdsPlayer == null) {
            initAdsPlayer();
        }

        // Request ad on ad component
        giveControl();
        mAdsPlayer.launchAds();
    }

    /**
     * Per-player receiver that turns player and ad broadcasts into calls on this view and on the
     * ads player.
     */
    private class ComponentBroadcastReceiver extends FtvPlayerBroadcastReceiver {

        ComponentBroadcastReceiver(Context context, String playerUuid) {
            super(context, playerUuid);
        }

        @Override
        public String[] getActionFilter() {
            // An action needs both an entry here and a case in onPlayerReceive to have any effect.
            return new String[]{
                    "fr.telrobex.player.ACTION_CONTROL_EVENT",
                    "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK",
                    "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                    "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                    "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
                    "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL",
                    "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL"
            };
        }

        @Override
        public void onPlayerReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "fr.telrobex.player.ACTION_CONTROL_EVENT":
                    onReceiveControlEvent(intent);
                    break;
                case "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK":
                    // A click opens a page only if it carries a non-empty click-through URL.
                    if (intent.hasExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL")) {
                        final String url = intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL");
                        if (!TextUtils.isEmpty(url)) {
                            openClickThroughUrl(url);
                        }
                    }
                    break;
                case "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED":
                    // The state extra must be present, because onStateChangedEvent calls methods
                    // on it without a null check.
                    FtvPlayerState state = (FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
                    onStateChangedEvent(state);
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED":
                    // A missing position extra reads as 0 seconds.
                    int mediaPositionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaPositionUpdated(mediaPositionSec);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.COMPLETED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PLAYING);
                    }
                    break;
                // Resumed is reported to the ads player as PLAYING, the same as started.
                case "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PLAYING);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PAUSED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_STOP":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.STOPPED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_PLAYER_ON_ERROR":
                    // On a player error, control comes back without resuming and the ads player is
                    // dropped.
                    controlReleased(false);
                    releaseAdsPlayer();
                    break;
                case "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL":
                    // Each plan broadcast rebuilds the ads player from scratch and hands it the
                    // intent's data. requestAds is called at once only when preroll is disabled;
                    // with preroll enabled, the ads are launched later by
                    // ACTION_AD_PREROLL_PLAY_CALL.
                    releaseAdsPlayer();
                    initAdsPlayer();
                    mAdsPlayer.onAdsRetrieved(intent);
                    // Request ad on ad component
                    if (!attributes.isAdsPrerollEnabled()) {
                        mAdsPlayer.requestAds();
                    }
                    break;
                case "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL":
                    launchAdsPlayer();
                    break;
            }
        }

        private void onStateChangedEvent (FtvPlayerState playerState) {
            // Update background
            if (playerState.isPlaying() || FtvPlayerConfiguration.getInstance().getPlayerBackground() == null) {
                mBackgroundImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
            } else {
                mBackgroundImageView.setImageDrawable(FtvPlayerConfiguration
                        .getInstance()
                        .getPlayerBackground());
            }

            // Update wakelock status
            if (playerState.isPlaying()) {
                DeviceUtil.acquirePowerWakeLock(NoUiFtvPlayer.this.getActivity());
            } else {
                DeviceUtil.releasePowerWakeLock(NoUiFtvPlayer.this.getActivity());
            }

            if (mAdsPlayer != null) {
                mAdsPlayer.onPlayerStateChanged(playerState);
            }
        }

        private void onReceiveControlEvent(Intent intent) {
            // Key 4 enters fullscreen and key 5 leaves it, both only when toggling is enabled; the
            // default -1 and any other key do nothing.
            int controlEventKey = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
            switch (controlEventKey) {
                // Handle fullscreen in/out
                case 4:
                    if (attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(true);
                    }
                    break;
                case 5:
                    if (attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(false);
                    }
                    break;
            }
        }

        private void openClickThroughUrl(String url) {
            Log.v(LOG_TAG, "openClickThroughUrl: " + url);
            // Opens the URL from the view context through IntentUtil.
            IntentUtil.INSTANCE.openUrl(NoUiFtvPlayer.this.getContext(), url);
        }
    }

    /**
     * Reacts to headset plug changes only while the main player has control, since register() adds
     * it only in that case.
     */
    private class HeadSetBroadcastReceiver extends FlagedBroadcastReceiver {

        HeadSetBroadcastReceiver(Context context) {
            super(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky headset state that is delivered on registration, so only real plug
            // changes count.
            if (isInitialStickyBroadcast()) {
                // Avoid receiving sticky broadcast
                return;
            }
            int state = intent.getIntExtra("state", -1);
            // State 0 means the headset was unplugged. Live content is then stopped and other
            // content paused; nothing happens if the player is not playing or has no video.
            if (state == 0) {
                // Check if media is still playing
                if (mPlayerManager.getState().isPlaying()) {
                    FtvVideo currentVideo = mPlayerManager.getVideo();
                    if (currentVideo != null) {
                        if (currentVideo.isLive()) {
                            mPlayerController.stop();
                        } else {
                            mPlayerController.pause();
                        }
                    }
                }
            }
        }

        public void register() {
            // Listens only for Intent.ACTION_HEADSET_PLUG.
            super.register(new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    /**
     * Forwards each cue list from the manager to the subtitle view, if one exists.
     */
    private final FtvPlayerManager.CaptionListener mOnCaptionListener = new FtvPlayerManager.CaptionListener() {
        @Override
        public void onCuesUpdated(List<Cue> cues) {
            if (mSubtitleView != null) {
                mSubtitleView.setCues(cues);
            }
        }
    };
}
