/*
 * Runs a FreeWheel ad session for the player and returns control to the main player when the ads
 * are done. initAds builds the ad context, constants, listeners and broadcast objects that every
 * other method uses, so it must run first. onAdsRetrieved then fills the ids from an intent, and
 * launchAds or requestAds submits the request. On completion the preroll and midroll slots are
 * copied into two queues. Prerolls are preloaded to sum their durations and played one per
 * slot-ended event, after which control goes back through mRemote and the midrolls are preloaded.
 * A one-second handler loop broadcasts the ad playhead and remaining time, pause and resume arrive
 * from the player, the activity lifecycle and a control broadcast, and release removes listeners,
 * queues and the current slot.
 */
package fr.telrobex.player.freewheel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.FrameLayout

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster
import fr.telrobex.player.core.control.FtvRemoteInterface
import fr.telrobex.player.core.state.ActivityState
import fr.telrobex.player.core.state.FtvPlayerState
import fr.telrobex.player.core.state.MediaState
import fr.telrobex.player.util.ContextUtil
import fr.telrobex.player.util.TextUtils
import fr.telrobex.player.util.logger.Log

import java.lang.ref.WeakReference

import tv.freewheel.ad.AdInstance
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.TemporalSlotConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration

@SuppressLint("StaticFieldLeak")
/**
 * class used for integration with freewheel library
 */
class FreeWheelManager : IFtvAdsPlayer {

    /**
     * Receives control events for this player's UUID; registered in requestAds and onResume,
     * unregistered in onPause and in release.
     */
    private lateinit var mBroadcastReceiver: FtvPlayerBroadcastReceiver

    /**
     * Reports ad playback state (started, paused, resumed, stopped, buffering, position,
     * click-through) to the player identified by adsPlayerUUID.
     */
    private lateinit var mBroadcaster: FtvPlayerBroadcaster

    private lateinit var mAttrs: FtvPlayerAttrs

    private lateinit var mAdImpressionListener: IEventListener

    private lateinit var mSlotPausedListener: IEventListener

    private lateinit var mAdResumeListener: IEventListener

    private lateinit var mSlotStartedListener: IEventListener

    /**
     * Countdown loop: posted on impression and resume, it reposts itself while
     * retrieveRemainingDuration returns 0 or more, which is every call, so it runs until pause or
     * onDestroy removes it.
     */
    private lateinit var mCountDownRunnable: Runnable

    private lateinit var mBufferStartListener: IEventListener

    private lateinit var mBufferEndListener: IEventListener

    private lateinit var mSlotEndedListener: IEventListener

    private lateinit var mRequestCompletedListener: IEventListener

    private lateinit var mErrorListener: IEventListener

    private lateinit var mVideoDisplayBase: FrameLayout

    /**
     * Created in init from the ad manager; readable from outside, replaced only here.
     */
    var mFwContext: IAdContext? = null
        private set

    /**
     * Slot now playing, set by the slot-started event and cleared on slot end and in onDestroy;
     * pause and resume act on it, so between slots they only change the countdown and the pause
     * flag.
     */
    private var mCurrentTemporalSlot: ISlot? = null

    /**
     * Latest ad instance from an impression (or a resume with none known); source of the playhead
     * and click-through URLs.
     */
    private var mAdInstance: AdInstance? = null

    private lateinit var mFwAdRequestConfiguration: AdRequestConfiguration

    lateinit var mFwConstants: IConstants
        private set

    private var mFwAdm: IAdManager? = null

    /**
     * Summed duration of the slots in the current break, taken from preloading; the countdown
     * subtracts the playhead from it. The midroll total waits in mTotalDurationMidroll until the
     * first midroll plays.
     */
    private var mTotalDuration: Double = 0.0
    private var mTotalDurationMidroll: Double = 0.0

    /**
     * Video asset duration sent in the request when the intent has no duration extra.
     */
    private val DEFAULT_VIDEO_DURATION = 1800

    /**
     * Filled when the request completes and consumed from the head by playNextPreroll and
     * playNextMidroll, each removal starting one slot.
     */
    private val mFwPrerollSlots = ArrayList<ISlot>()
    private val mFwMidrollSlots = ArrayList<ISlot>()

    lateinit var mRemote: FtvRemoteInterface
    private lateinit var mWeakActivity: WeakReference<Activity>
    /**
     * Time position given to the midroll slot configuration; it stays at -1 since nothing in this
     * class assigns it.
     */
    private var mStartMidrollTime: Int = -1

    //For the Listener used in the preload of the ad
    private var mSlotPreloadedListener: IEventListener? = null

    /**
     * True only after pause(true), from the player or a control event with key 2; onResume reads
     * it so that an activity resume does not restart an ad the user paused.
     */
    private var mIsPausedByUser: Boolean = false

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object;
     * countdown ticks run there.
     */
    private val mHandler = Handler()

    /**
     * Makes ACTION_MEDIA_PLAYING_STARTED go out only on the first impression; nothing sets it back
     * to true.
     */
    private var mFirstRun = true
    /**
     * Set only by launchAds; requestAds alone fetches and queues the slots without starting the
     * prerolls.
     */
    private var mLaunchAds = false
    private var mVideoDuration = DEFAULT_VIDEO_DURATION
    /**
     * The four ids below start empty and are filled by onAdsRetrieved, which must therefore run
     * before submitRequest reads them.
     */
    private var mFwCaid = ""
    private var mFwCsid = ""
    private var mFwAfid = ""
    private var mFwSfid = ""
    /**
     * Timeout passed to submitRequestWithConfiguration.
     */
    private var mTimeout = 3.0

    /**
     * Stores attrs and remote, puts in a default FreeWheelConfig when none is set so later reads
     * of freeWheelConfig find one, then sets up the context through init.
     */
    override fun initAds(attrs: FtvPlayerAttrs, playerRoot: FrameLayout, remote: FtvRemoteInterface) {
        mAttrs = attrs
        mRemote = remote

        if (mAttrs.freeWheelConfig == null) {
            mAttrs.freeWheelConfig = FreeWheelConfig()
        }

        // init reads mAttrs.adsPlayerUUID, so mAttrs has to be assigned before this call.
        init(attrs.freeWheelConfig,
                WeakReference(ContextUtil.getActivity(playerRoot.context)),
                playerRoot)

        //For the display of the ad count down timer
        mCountDownRunnable = object : Runnable {
            override fun run() {
                // Each tick broadcasts the playhead and remaining time; the result is never
                // negative, so the repost always happens.
                val duration = retrieveRemainingDuration()
                if (duration >= 0) {
                    mHandler.postDelayed(mCountDownRunnable, 1000)
                }
            }
        }

    }

    /**
     * Picks the FreeWheel ids from the ad-plan intent, with two paths: an OAS tag, or explicit
     * csid, caid, afid and sfid extras.
     */
    override fun onAdsRetrieved(intent: Intent) {

        if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_TAG_OAS")) {
            val tagOas = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_TAG_OAS")
            // With a tag, a configured caid wins; otherwise the caid is the configured csid, a
            // slash and the tag (csid "abc" and tag "x" give "abc/x"), or empty when the tag is
            // null. mFwCsid keeps its earlier value on this path.
            mFwCaid = if (TextUtils.isEmpty(mAttrs.freeWheelConfig.mFwCaid))
                (if (tagOas == null) "" else mAttrs.freeWheelConfig.mFwCsid + "/" + tagOas)
            else
                mAttrs.freeWheelConfig.mFwCaid

            // afid and sfid are fixed fallback ids chosen only by the configured environment.
            if (mAttrs.freeWheelConfig.mEnv == FreeWheelConfig.ENV.PROD) {
                mFwAfid = "137378050"
                mFwSfid = "6963749"
            } else {
                mFwAfid = "138103778"
                mFwSfid = "6998499"
            }
            Log.d(LOG_TAG, "tagoas $mFwCaid/ afid $mFwAfid/sfid $mFwSfid")
        } else {
            var csid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID")
            var caid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID")
            val afid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_AFID")
            val sfid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_SFID")
            Log.d(LOG_TAG, "csid  $csid/ caid $caid/ afid $afid/sfid $sfid")

            // Non-empty csid and caid in the config override the intent values; afid and sfid
            // always come from the intent on this path.
            csid = if (TextUtils.isEmpty(mAttrs.freeWheelConfig.mFwCsid))
                csid
            else
                mAttrs.freeWheelConfig.mFwCsid
            mFwCsid = csid

            caid = if (TextUtils.isEmpty(mAttrs.freeWheelConfig.mFwCaid))
                caid
            else
                mAttrs.freeWheelConfig.mFwCaid
            mFwCaid = caid

            mFwAfid = afid
            mFwSfid = sfid

        }

        // The duration is replaced only when the extra is present; otherwise the previous value,
        // at first DEFAULT_VIDEO_DURATION, is sent.
        if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION")) {
            val duration = intent.getIntExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", DEFAULT_VIDEO_DURATION)
            Log.d(LOG_TAG, "duration  $duration")
            mVideoDuration = duration
        }

    }

    /**
     * The flag makes request completion start the prerolls right away.
     */
    override fun launchAds() {
        mLaunchAds = true
        requestAds()
    }

    /**
     * The receiver is registered first so control events reach this instance while the request and
     * ads run.
     */
    override fun requestAds() {
        mBroadcastReceiver.register()
        submitRequest(mTimeout)
    }

    override fun onPlayerStateChanged(playerState: FtvPlayerState) {

    }

    override fun onMediaPositionUpdated(position: Int) {

    }

    /**
     * Tears down only; releaseControl also tells mRemote to take over.
     */
    override fun release() {
        onDestroy()
    }

    /**
     * Main-content media states other than these four are ignored.
     */
    override fun onMediaStateChanged(mediaState: MediaState) {
        when (mediaState) {
            MediaState.PLAYING -> onPlayingMainContentStatus()
            MediaState.STOPPED -> onStoppedMainContentStatus()
            MediaState.PAUSED -> onPausedMainContentStatus()
            MediaState.COMPLETED -> onCompletedMainContentStatus()
        }
    }

    override fun onParentActivityStateChanged(activityState: ActivityState) {
        when (activityState) {
            ActivityState.RESUMED -> onResume()
            ActivityState.PAUSED -> onPause()
        }
    }

    /**
     * Sets up the FreeWheel context and subscribes to fr.telrobex.player.ACTION_CONTROL_EVENT for remote control events
     */
    fun init(config: FreeWheelConfig, activityWeak: WeakReference<Activity>, videoDisplayRoot: FrameLayout): FreeWheelManager {
        mWeakActivity = activityWeak
        mVideoDisplayBase = videoDisplayRoot
        // The manager and context are created against the application context, while the context's
        // activity comes from the weak reference.
        mFwAdm = AdManager.getInstance(mWeakActivity.get()?.applicationContext)
        mFwAdm?.setNetwork(config.mFwNetworkId)
        mFwContext = mFwAdm?.newContext()
        mFwContext?.setActivity(mWeakActivity.get())
        // The !! makes init stop with an exception when no context was created, since everything
        // after needs the constants.
        mFwConstants = mFwContext?.getConstants()!!
        initListeners()
        mFwAdRequestConfiguration = AdRequestConfiguration(config.mFwAdsURL, config.mFwProfile)

        //Setting the video player reference for the FreeWheel context
        mFwContext?.registerVideoDisplayBase(mVideoDisplayBase)

        // Click detection is switched off at global level; the click-through URL reaches the
        // player through retrieveClickThroughUrl.
        mFwContext?.setParameter(mFwConstants.PARAMETER_CLICK_DETECTION(), "false", mFwConstants.PARAMETER_LEVEL_GLOBAL())

        mBroadcaster = FtvPlayerBroadcaster.getInstance(mWeakActivity.get()?.applicationContext, mAttrs.adsPlayerUUID)
        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(activityWeak.get()?.applicationContext, mAttrs.adsPlayerUUID) {
            override fun getActionFilter(): Array<String> = arrayOf("fr.telrobex.player.ACTION_CONTROL_EVENT")

            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                if ("fr.telrobex.player.ACTION_CONTROL_EVENT" == intent?.action) {
                    // Key 1 resumes, key 2 pauses as a user pause; any other key, including the -1
                    // default, is ignored.
                    when (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1)) {
                        1 -> resume()
                        2 -> pause(true)
                    }
                }
            }
        }
        // Returns this so a caller can chain calls.
        return this
    }

    /**
     * Only builds listener objects: error, request and buffering listeners are attached in
     * submitRequest, slot and ad listeners after the request completes, and all are removed in
     * clearListeners.
     */
    private fun initListeners() {

        //Error listener
        mErrorListener = IEventListener { event ->
            event?.let {
                val eventData = event.data
                // Custom id, ad id, error code and error info are read from the event data and
                // sent as one message to onError.
                val customId = eventData[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val adInstanceId = eventData[mFwConstants.INFO_KEY_AD_ID()] as Int
                val errorCode = eventData[mFwConstants.INFO_KEY_ERROR_CODE()] as String
                val errorInfo = eventData[mFwConstants.INFO_KEY_ERROR_INFO()] as String
                Log.d(LOG_TAG, "Error: customId:$customId, adId:$adInstanceId, errorCode:$errorCode, errorInfo:$errorInfo")
                mRemote.onError("Error: customId:$customId, adId:$adInstanceId, errorCode:$errorCode, errorInfo:$errorInfo")
            }
        }

        //Request complete listener
        mRequestCompletedListener = IEventListener { event ->
            event?.let {
                val name = event.type
                // A missing success entry turns into the string "null", so toBoolean gives false
                // and the failure path is taken.
                val success = event.data[mFwConstants.INFO_KEY_SUCCESS()].toString()
                if (mFwConstants.EVENT_REQUEST_COMPLETE() == name && success.toBoolean()) {
                    Log.d(LOG_TAG, "Request completed successfully")
                    handleAdManagerRequestComplete()
                } else {
                    Log.d(LOG_TAG, "Request failed")
                    mRemote.onError("Error: Request failed")
                    // A failed request reports the error and returns control, so the main content
                    // plays without ads.
                    releaseControl()
                }
            }
        }

        //Slot started listener
        mSlotStartedListener = IEventListener { event ->
            event?.let {
                val eventData = event.data
                val customId = eventData[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val slot = mFwContext?.getSlotByCustomId(customId)
                Log.d(LOG_TAG, "Started playing slot: $customId")
                // Kept so pause and resume act on the slot now playing.
                mCurrentTemporalSlot = slot
            }
        }

        //Slot paused listener
        mSlotPausedListener = IEventListener { event ->
            event?.let {
                Log.d(LOG_TAG, "Pause slot")
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED", false)
            }
        }

        //Slot ended listener
        mSlotEndedListener = IEventListener { event ->
            event?.let {
                val eventData = event.data
                val customId = eventData[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val slot = mFwContext?.getSlotByCustomId(customId)
                Log.d(LOG_TAG, "Completed playing slot: $customId  / type slot : ${slot?.type}")
                // A preroll end starts the next preroll and a midroll end the next midroll; slots
                // of any other class only reset state.
                if (slot?.timePositionClass == mFwConstants.TIME_POSITION_CLASS_PREROLL()) {
                    playNextPreroll()
                } else if (slot?.timePositionClass == mFwConstants.TIME_POSITION_CLASS_MIDROLL()) {
                    playNextMidroll()
                }
                mCurrentTemporalSlot = null
                // Each slot end clears the user pause and broadcasts a stop, so the next slot
                // starts unpaused.
                mIsPausedByUser = false
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_STOP")
            }
        }

        mAdImpressionListener = IEventListener { event ->
            event?.let {
                Log.d(LOG_TAG, "Ad Impression")
                updateAdInstance(event)
                if (mFirstRun) {
                    mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED")
                    mFirstRun = false
                }
            }
        }

        mAdResumeListener = IEventListener { event ->
            event?.let {
                Log.d(LOG_TAG, "Resume slot")
                // A resume fetches the ad instance only if no impression has set one yet.
                if (mAdInstance == null) {
                    updateAdInstance(event)
                }
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED")
            }
        }

        mBufferStartListener = IEventListener { event ->
            event?.let {
                Log.d(LOG_TAG, "Start buffering")
                mBroadcaster.sendPlayerBufferingStart()
            }
        }

        mBufferEndListener = IEventListener { event ->
            event?.let {
                Log.d(LOG_TAG, "End buffering")
                mBroadcaster.sendPlayerBufferingEnd()
            }
        }

    }

    /**
     * Stores the impression's ad instance, broadcasts its click-through URL and starts a countdown
     * tick.
     */
    private fun updateAdInstance(event: IEvent) {
        val eventData = event.data
        mAdInstance = eventData[mFwConstants.INFO_KEY_ADINSTANCE()] as AdInstance
        retrieveClickThroughUrl()
        mHandler.post(mCountDownRunnable)
    }

    //Submit request with the given timeout
    private fun submitRequest(timeout: Double) {

        // The site section and video asset are identified by custom ids, with sfid and afid as
        // fallback ids; the asset carries the exact duration and attended autoplay.
        val siteSectionConfig = SiteSectionConfiguration(mFwCsid, mFwConstants.ID_TYPE_CUSTOM())
        siteSectionConfig.setFallbackId(mFwSfid)
        mFwAdRequestConfiguration.setSiteSectionConfiguration(siteSectionConfig)

        val videoAssetConfig = VideoAssetConfiguration(
                mFwCaid,
                mFwConstants.ID_TYPE_CUSTOM(),
                mVideoDuration.toDouble(),
                mFwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT(),
                mFwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED())
        videoAssetConfig.setFallbackId(mFwAfid)

        mFwAdRequestConfiguration.setVideoAssetConfiguration(videoAssetConfig)

        // Create temporal slot by passing FreeWheel Ad Manager Constants
        if (mAttrs.isAdsPrerollEnabled) {
            val preRollSlotConfig = TemporalSlotConfiguration(FreeWheelEnumTypeSlot.PREROLL.value,
                    mFwConstants.ADUNIT_PREROLL(),
                    0)
            mFwAdRequestConfiguration.addSlotConfiguration(preRollSlotConfig)
        }

        if (mAttrs.isAdsMidrollEnabled) {
            val midRollSlotConfig = TemporalSlotConfiguration(FreeWheelEnumTypeSlot.MIDROLL.value,
                    mFwConstants.ADUNIT_MIDROLL(),
                    mStartMidrollTime)
            mFwAdRequestConfiguration.addSlotConfiguration(midRollSlotConfig)
        }

        // Extra key-value pairs from the config are added to the request.
        mFwAdRequestConfiguration.keyValueConfigurations.addAll(mAttrs.freeWheelConfig.mKeyValueConfigurations)

        // These listeners are attached before the submit so completion and error events of this
        // request are caught.
        mFwContext?.addEventListener(mFwConstants.EVENT_ERROR(), mErrorListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_REQUEST_COMPLETE(), mRequestCompletedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_BUFFERING_START(), mBufferStartListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_BUFFERING_END(), mBufferEndListener)

        mFwContext?.submitRequestWithConfiguration(mFwAdRequestConfiguration, timeout)

    }

    /**
     * Queues are replaced only when the lookup returns a list; slot and ad listeners are attached
     * now, since slots exist only after completion.
     */
    private fun handleAdManagerRequestComplete() {
        var slots = mFwContext?.getSlotsByTimePositionClass(mFwConstants.TIME_POSITION_CLASS_PREROLL())
        if (slots != null) {
            mFwPrerollSlots.clear()
            mFwPrerollSlots.addAll(slots)
        }

        slots = mFwContext?.getSlotsByTimePositionClass(mFwConstants.TIME_POSITION_CLASS_MIDROLL())
        if (slots != null) {
            mFwMidrollSlots.clear()
            mFwMidrollSlots.addAll(slots)
        }

        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_ENDED(), mSlotEndedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_STARTED(), mSlotStartedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_PAUSE(), mSlotPausedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_RESUME(), mAdResumeListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_IMPRESSION(), mAdImpressionListener)

        if (mLaunchAds) {
            playPrerollAds()
        }
    }

    /**
     * Remaining time is the total minus the playhead. Example: total 30.0 and playhead 12.4 give
     * 17.6, so it broadcasts (12, 17) and returns 17. With no ad instance or a playhead of 0, or
     * when the remainder truncates to 0 or less (0.6 or -2.0), remaining becomes 0, so the result
     * is never negative.
     */
    private fun retrieveRemainingDuration(): Int {
        var head = 0.0
        mAdInstance?.let {
            if (mAdInstance?.slot?.playheadTime!! > 0) {
                head = mAdInstance?.slot?.playheadTime!!
            }
        }
        var remaining = mTotalDuration - head
        if (remaining.toInt() <= 0 || head <= 0) {
            remaining = 0.0
        }

        Log.d(LOG_TAG, "headFW " + head + "  " + mTotalDuration + " /  " + remaining + " ")

        mBroadcaster.sendVideoPositionUpdated(head.toInt(), remaining.toInt())

        return remaining.toInt()
    }


    /**
     * Takes the first click callback URL of the current ad instance; with none, or no instance,
     * null is broadcast so the player still receives a value on each impression.
     */
    private fun retrieveClickThroughUrl() {

        val clicks: ArrayList<String>? = mAdInstance?.getEventCallbackURLs(
                mFwConstants.EVENT_AD_CLICK(),
                mFwConstants.EVENT_TYPE_CLICK()
        )

        val clickThroughUrl = clicks?.firstOrNull()

        if (clickThroughUrl != null) {
            Log.d(LOG_TAG, "clickThroughUrl $clickThroughUrl")
        }

        mBroadcaster.sendPlayerShowAdClickThrough(clickThroughUrl)

    }


    override fun play() {
        resume()
    }

    override fun pause() {
        pause(true)
    }

    /**
     * Restarts the countdown at once and resumes the current slot; clears the user pause.
     */
    fun resume() {
        mHandler.post(mCountDownRunnable)
        mCurrentTemporalSlot?.resume()
        mIsPausedByUser = false
    }

    /**
     * Removing pending ticks freezes the broadcast remaining time. userPause tells user pauses
     * from lifecycle ones, which pass false.
     */
    fun pause(userPause: Boolean) {
        mHandler.removeCallbacks(mCountDownRunnable)
        mCurrentTemporalSlot?.pause()
        mIsPausedByUser = userPause
    }

    /**
     * Order: stop receiving control events and ticks, reset the durations, tell FreeWheel the
     * content stopped, remove listeners, empty both queues, then stop the current slot.
     * mLaunchAds, mFirstRun and mAdInstance keep their values.
     */
    private fun onDestroy() {
        mBroadcastReceiver.unregister()
        mHandler.removeCallbacks(mCountDownRunnable)
        mTotalDuration = 0.0
        mTotalDurationMidroll = 0.0
        onStoppedMainContentStatus()
        clearListeners()
        mFwPrerollSlots.clear()
        mFwMidrollSlots.clear()
        mCurrentTemporalSlot?.stop()
        mCurrentTemporalSlot = null
    }

    /**
     * Resumes only when the ad was not paused by the user and autoPlayOnResume is set; the else
     * branch calls pause(false), which also sets mIsPausedByUser back to false.
     */
    fun onResume() {
        mFwContext?.setActivityState(mFwConstants.ACTIVITY_STATE_RESUME())
        mBroadcastReceiver.register()
        if (!mIsPausedByUser && mAttrs.autoPlayOnResume) {
            resume()
        } else {
            pause(false)
        }
    }

    /**
     * Lifecycle pauses use pause(false), so a later onResume may restart the ad.
     */
    fun onPause() {
        mFwContext?.setActivityState(mFwConstants.ACTIVITY_STATE_PAUSE())
        mBroadcastReceiver.unregister()
        pause(false)
    }


    /**
     * Runs only when no break total is set (0.0). After preloading it keeps a non-zero total,
     * broadcasts ACTION_MEDIA_STARTED and plays the first preroll; an empty preroll queue makes
     * preloadAds call onFailed, which returns control.
     */
    private fun playPrerollAds() {
        if (mTotalDuration == 0.0) {

            preloadAds(mFwPrerollSlots, object : PreloadCallback {
                override fun onComplete(totalDuration: Double) {
                    if (totalDuration != 0.0) {
                        mTotalDuration = totalDuration
                    }
                    mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_STARTED")
                    playNextPreroll()
                }

                override fun onFailed() {
                    releaseControl()
                }

            })
        }
    }

    /**
     * The first midroll takes the preloaded midroll total when no total is set; an empty queue
     * returns control to the main content.
     */
    private fun playNextMidroll() {
        if (mFwMidrollSlots.isNotEmpty()) {
            if(mTotalDuration == 0.0){
                mTotalDuration = mTotalDurationMidroll
            }
            val slot = mFwMidrollSlots.removeAt(0)
            Log.d(LOG_TAG, "Playing midroll slot: ${slot.customId}")
            slot.play()
        } else {
            Log.d(LOG_TAG, "Resume main content.")
            releaseControl()
        }
    }

    /**
     * Plays the next preroll, or, when none are left, resets the total, returns control and
     * preloads the midrolls, keeping their total for playNextMidroll.
     */
    fun playNextPreroll() {
        if (mFwPrerollSlots.isNotEmpty()) {
            val slot = mFwPrerollSlots.removeAt(0)
            Log.d(LOG_TAG, "Playing preroll slot: ${slot.customId}")
            slot.play()
        } else {
            mTotalDuration = 0.0
            Log.d(LOG_TAG, "Starting main content.")
            // releaseControl clears the midroll slots, so they are put back for the preload.
            val midrollSlots = ArrayList(mFwMidrollSlots)
            releaseControl()
            mFwMidrollSlots.addAll(midrollSlots)
            preloadAds(mFwMidrollSlots, object : PreloadCallback {
                override fun onComplete(totalDuration: Double) {
                    mTotalDurationMidroll = totalDuration
                }

                override fun onFailed() {

                }

            })
        }
    }

    /**
     * Tears down first, then tells mRemote to take over playback.
     */
    fun releaseControl() {
        Log.d(LOG_TAG, "Control released")
        release()
        mRemote.releaseControl()
    }

    /**
     * Removes all ten listeners, including the preload listener, which may still be null if no
     * preload ran.
     */
    private fun clearListeners() {
        mFwContext?.removeEventListener(mFwConstants.EVENT_ERROR(), mErrorListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_REQUEST_COMPLETE(), mRequestCompletedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_STARTED(), mSlotStartedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_ENDED(), mSlotEndedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_IMPRESSION(), mAdImpressionListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_PAUSE(), mSlotPausedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_RESUME(), mAdResumeListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_BUFFERING_START(), mBufferStartListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_BUFFERING_END(), mBufferEndListener)
    }

    //set video state playing when the main content plays
    private fun onPlayingMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_PLAYING())
    }

    private fun onStoppedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_STOPPED())
    }

    private fun onPausedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_PAUSED())
    }

    //call it when content finished and set video state finish
    private fun onCompletedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_COMPLETED())
    }


    /**
     * onComplete gets the summed duration of the preloaded slots; preloadAds calls onFailed only
     * for an empty list.
     */
    interface PreloadCallback {

        fun onFailed()

        fun onComplete(totalDuration: Double)
    }

    /**
     * Counts slots as they finish preloading and calls onComplete once the count reaches the list
     * size. Example: three slots, one with no ad instances counted at once, two whose preloaded
     * events report 15.0 and 20.0, give onComplete(35.0). A list whose slots all lack ads
     * completes from the loop with 0.0.
     */
    private fun preloadAds(list: List<ISlot>, callback: PreloadCallback) {
        if (list.isNotEmpty()) {
            if (mSlotPreloadedListener != null) {
                // Removing the previous listener keeps events from an earlier preload out of this
                // counter.
                mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)
            }
            // The count and sum are captured by the new listener, so each call starts from zero.
            var count = 0
            var totalDuration = 0.0
            mSlotPreloadedListener = IEventListener { event ->
                event?.let {
                    val eventData = event.data
                    val customId = eventData[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                    val slot = mFwContext?.getSlotByCustomId(customId)
                    Log.d(LOG_TAG, "Preloading slot:  $customId / total ${slot?.totalDuration} ")
                    totalDuration += slot?.totalDuration ?: 0.0
                    count++
                    if (count == list.size) {
                        callback.onComplete(totalDuration)
                    }
                }
            }
            mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)
            for (slot in list) {
                if (slot.adInstances.isNotEmpty()) {
                    slot.preload()
                } else {
                    // A slot without ads counts as preloaded, with no duration.
                    Log.d(LOG_TAG, "Preloading slot: slot adInstances empty")
                    count++
                    if (count == list.size) {
                        callback.onComplete(totalDuration)
                    }
                }
            }
        } else {
            callback.onFailed()
        }
    }

    companion object {

        /**
         * Tag for every log line from this class.
         */
        private val LOG_TAG = FreeWheelManager::class.java.getSimpleName()
    }


}
