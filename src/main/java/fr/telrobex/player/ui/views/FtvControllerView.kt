/*
 * Drives the main player's controls: seek bar, position and duration labels, live badge,
 * accessibility button and optional thumbnail sprite sheet. The seek bar listener and the
 * intent-based onPositionUpdated share mIsSeeking, so player updates cannot move the thumb while
 * the user drags it. Track-detection callbacks store the subtitle and audio lists, and
 * refreshAccessibilityButtonVisibility derives the button state from them. init must run first,
 * since it reads the thumbnail setting and attaches every listener.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.config.FtvPlayerConfiguration
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.R
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.util.TimeUtil

/**
Show player controller view
 */
class FtvControllerView(context: Context) : AbstractFtvControllerView(context) {
    /**
     * Read once in init, so a later configuration change has no effect on this view.
     */
    private var mSpriteSheetEnabled = false
    private var mIsSeeking = false
    /**
     * Null until a detection callback arrives, and null counts the same as an empty list.
     */
    private var mSubtitlesTrackCodesEnabled : ArrayList<TrackFormat>?=null
    private var mAudioTrackCodesEnabled : ArrayList<TrackFormat>?=null

    override fun init(attrs: FtvPlayerAttrs) {
        super.init(attrs)
        mSpriteSheetEnabled = FtvPlayerConfiguration.getInstance().isThumbnailsEnabled
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by code, such as in the private onPositionUpdated, fires with
                // fromUser false and is ignored here, which prevents re-entry.
                if(fromUser){
                    this@FtvControllerView.show(true)
                    // Updates the position label while the user drags, since player broadcasts are
                    // held back by mIsSeeking.
                    onPositionUpdated(progress, seekBar.max)
                    if(mSpriteSheetEnabled)
                        findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).onUpdatePosition(progress, seekBar.max)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                this@FtvControllerView.mIsSeeking = true
                // Passes the thumb position at the start of the touch, and the matching
                // stopSeeking below passes the release position.
                mController.startSeeking(seekBar.progress)
                this@FtvControllerView.show(true)
                if(mSpriteSheetEnabled)
                    findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                this@FtvControllerView.mIsSeeking = false
                mController.stopSeeking(seekBar.progress)
                if(mSpriteSheetEnabled)
                    findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).visibility = View.GONE
            }

        })

        findViewById<ImageButton>(R.id.ftv_player_accessibility).setOnClickListener {
            mController.showSettings()
        }
        refreshAccessibilityButtonVisibility()
        findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet)
    }

     override fun getLayoutId(): Int = R.layout.ftv_player_controller_view
    override fun getUUID(attrs : FtvPlayerAttrs) : String = attrs.playerUUID
     override fun findFullscreenView(): ImageButton = findViewById(R.id.ftv_player_fullscreen)
     override fun findPlayPauseView(): ImageButton = findViewById(R.id.ftv_player_play_button)

     override fun onFullscreenClicked() {
         mController.setFullScreen( DisplayMode.Fullscreen != mDisplayMode)
     }

    override fun setLive(isLive : Boolean) {
        super.setLive(isLive)
        // Each view changes only when enabled, so a disabled view keeps the visibility it already
        // has. Live mode hides the seek bar and the time labels but keeps their space, and shows
        // the live badge.
        if(findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).isEnabled)
            findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).visibility = if(isLive) View.INVISIBLE else View.VISIBLE
        if(findViewById<TextView>(R.id.ftv_player_position).isEnabled)
            findViewById<TextView>(R.id.ftv_player_position).visibility = if(isLive) View.INVISIBLE else View.VISIBLE
        if(findViewById<TextView>(R.id.ftv_player_duration).isEnabled)
            findViewById<TextView>(R.id.ftv_player_duration).visibility = if(isLive) View.INVISIBLE else View.VISIBLE
        if(findViewById<ImageView>(R.id.ftv_player_live).isEnabled)
            findViewById<ImageView>(R.id.ftv_player_live).visibility = if(isLive) View.VISIBLE else View.INVISIBLE
    }

    private fun refreshAccessibilityButtonVisibility() {
        // A disabled accessibility button keeps its current visibility
        if(findViewById<ImageButton>(R.id.ftv_player_accessibility)?.isEnabled == false)
            return
        // Shows the button when either list has at least one track, for example one audio track
        // with null subtitles. Both lists null or empty gives GONE.
        if(mSubtitlesTrackCodesEnabled?.isEmpty() == false || mAudioTrackCodesEnabled?.isEmpty() == false) {
            findViewById<ImageButton>(R.id.ftv_player_accessibility)?.visibility = View.VISIBLE
        }else{
            findViewById<ImageButton>(R.id.ftv_player_accessibility)?.visibility = View.GONE
        }
    }

    override fun onSubtitlesTrackDetected(tracks: ArrayList<TrackFormat>) {
        mSubtitlesTrackCodesEnabled = tracks
        refreshAccessibilityButtonVisibility()
    }

    override fun onAudioTrackDetected(tracks: ArrayList<TrackFormat>) {
        mAudioTrackCodesEnabled = tracks
        refreshAccessibilityButtonVisibility()
    }

    override fun onPositionUpdated(intent: Intent) {
        // Drops player position broadcasts during a drag so the thumb stays under the finger.
        if(!mIsSeeking){
            // Missing keys read as 0 through Bundle.getInt, and the values are in seconds.
            onPositionUpdated(intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC"),
                    intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC"))
        }
    }

    override fun onSpriteSheetListUpdated(spriteSheetsArray: Array<String>?) {
        // Sprite URLs are ignored when thumbnails are off or no list is given.
        if (!mSpriteSheetEnabled || spriteSheetsArray == null) {
            return
        }
        findViewById<SpriteSheetView>(R.id.ftv_player_spritesheet).onUpdateSpriteSheetUrls(spriteSheetsArray)
    }

     override fun onMediaPlayingStarted(intent: Intent){
        intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC").apply {
            // The duration label is written only here, not in the private onPositionUpdated.
            findViewById<TextView>(R.id.ftv_player_duration).text = TimeUtil.formatTime(this)
        }
    }

    override fun onMediaStopped() {
        resetPosition()
    }

    override fun onMediaCompleted() {
        resetPosition()
    }

    /**
     * Sets progress, max and the position label to 0, while the duration label keeps its last
     * value.
     */
    private fun resetPosition() {
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).progress = 0
        onPositionUpdated(0, 0)
    }

    private fun onPositionUpdated(position: Int, duration: Int) {
        // Both progress and max are in seconds, so the bar's range equals the media duration.
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).progress = position
        findViewById<AppCompatSeekBar>(R.id.ftv_player_seek_bar).max = duration
        findViewById<TextView>(R.id.ftv_player_position).text = TimeUtil.formatTime(position)
    }

    /**
     * Animates the whole controller as one view, unlike the ads controller, which animates a list
     * of child views.
     */
    override fun getViewsToAnimate(): Array<View> = arrayOf(this@FtvControllerView)
}
