/*
 * Builds a panel where the user picks an audio track and a subtitle track for a player, and sends
 * the choice to an FtvPlayerController. The player side reports available tracks through the two
 * Detected methods, which rebuild the radio groups, and reports the current choice through the two
 * Selected methods, which only store it for pre-checking. The validate button turns checked button
 * positions back into tracks. Making the panel visible rebuilds both groups from the stored lists,
 * so choices stored before showing it affect what is checked.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatRadioButton
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.core.video.TrackFormat
import fr.telrobex.player.ui.R
import fr.telrobex.player.util.ContextUtil
import fr.telrobex.player.util.DeviceUtil

import java.util.ArrayList

class AccessibilityLayout constructor(context: Context, attrs: FtvPlayerAttrs) : RelativeLayout(context) {

    /**
     * Built for the player named by attrs.playerUUID; every track choice made in this panel goes
     * through it.
     */
    private var mFtvPlayerController: FtvPlayerController? = null
    private var mAudioGroup: RadioGroup? = null
    private var mSubtitlesGroup: RadioGroup? = null
    private var mSubtitlesLabel: View? = null
    /**
     * Last reported choice; read only when buttons are rebuilt, never changed by the panel itself.
     */
    private var mSubtitlesTrackCodeSelected: TrackFormat? = null
    private var mAudioTrackCodeSelected: TrackFormat? = null
    /**
     * Tracks behind the subtitle buttons, offset by one for the leading none entry; null when none
     * were reported.
     */
    private var mSubtitlesTrackCodesEnabled: ArrayList<TrackFormat>? = null
    private var mAudioTrackCodesEnabled: ArrayList<TrackFormat>? = null
    private var mConfig: View? = null


    init {
        mFtvPlayerController = FtvPlayerController(context, attrs.playerUUID)
        mSubtitlesTrackCodesEnabled = ArrayList()
        mAudioTrackCodesEnabled = ArrayList()

        LayoutInflater.from(context).inflate(R.layout.include_ftv_accessibility, this)

        // Being clickable makes the panel consume touches instead of letting them reach views
        // behind it.
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.ftv_player_accessibility_background))
        val padding = context.resources.getDimensionPixelSize(R.dimen.ftv_player_accessibility_padding)
        setPadding(padding, padding, padding, padding)

        mSubtitlesGroup = findViewById<View>(R.id.radio_subtitles) as RadioGroup
        mSubtitlesLabel = findViewById(R.id.title_subtitles)

        mAudioGroup = findViewById<View>(R.id.radio_audio) as RadioGroup

        // Button ids equal their position, so the checked id maps back to a list index; with
        // nothing checked indexOfChild yields -1.
        findViewById<View>(R.id.accessibility_validate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectAudio(mAudioGroup!!.indexOfChild(
                        mAudioGroup!!.findViewById<View>(mAudioGroup!!.checkedRadioButtonId)))
                selectSubtitles(mSubtitlesGroup!!.indexOfChild(
                        mSubtitlesGroup!!.findViewById<View>(mSubtitlesGroup!!.checkedRadioButtonId)))

            }
        })

        mConfig = findViewById(R.id.accessibility_config)
        mConfig!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = ContextUtil.getActivity(context)

                if (activity != null) {
                    // System captioning settings screen, opened with request code 0.
                    val intent = Intent("android.settings.CAPTIONING_SETTINGS")

                    activity.startActivityForResult(intent, 0)
                }
            }
        })

    }

    /**
     * Replaces every subtitle button with one per track plus a leading none entry, or hides the
     * label when the list is null or empty.
     */
    fun onSubtitlesTrackDetected(tracks: ArrayList<TrackFormat>?) {
        mSubtitlesTrackCodesEnabled = tracks

        mSubtitlesGroup!!.removeAllViews()
        mSubtitlesGroup!!.clearCheck()

        var hasTracks = tracks != null && !tracks.isEmpty()

        if (hasTracks) {
            mSubtitlesLabel!!.visibility = View.VISIBLE

            // Button 0 is the "none" entry; track i is shown at button i + 1.
            (0..mSubtitlesTrackCodesEnabled!!.size)
                    .map {

                        // With 2 tracks the range 0..2 gives 3 buttons: button 0 is none, button 2
                        // shows tracks[1].
                        val radioButton = LayoutInflater.from(context).
                            inflate(R.layout.item_accessibility_radio, mAudioGroup, false)
                            as AppCompatRadioButton
                        mSubtitlesGroup!!.addView(radioButton)

                        radioButton.id = it
                        radioButton.text = if (it == 0)
                            resources.getString(R.string.ftv_player_subtitle_dialog_none_text)
                        else
                            mSubtitlesTrackCodesEnabled!![it - 1].getName().orEmpty()
                        radioButton.isChecked = (mSubtitlesTrackCodeSelected != null && it == 0) ||
                            (it > 0 && mSubtitlesTrackCodesEnabled!![it - 1] == mSubtitlesTrackCodeSelected)
                    }

            // If no button matched the stored choice, the none entry is checked.
            if (mSubtitlesGroup!!.checkedRadioButtonId == -1) {
                (mSubtitlesGroup!!.getChildAt(0) as RadioButton).isChecked = true
            }
        } else {
            mSubtitlesLabel!!.visibility = View.GONE
        }

        // On other devices the config button's visibility is left as it was.
        if (DeviceUtil.hasKitkat()) {
            mConfig!!.visibility = if (tracks != null && tracks.size > 0) View.VISIBLE else View.GONE
        }
    }

    fun onSubtitlesTrackSelected(track: TrackFormat?) {
        mSubtitlesTrackCodeSelected = track
    }

    /**
     * Rebuilds the audio buttons, one per track at its own index, then checks the first if none
     * matched the stored choice.
     */
    fun onAudioTrackDetected(tracks: ArrayList<TrackFormat>?) {
        mAudioTrackCodesEnabled = tracks

        mAudioGroup!!.removeAllViews()
        mAudioGroup!!.clearCheck()

        for ((index, track) in mAudioTrackCodesEnabled!!.withIndex()) {
            val radioButton = LayoutInflater.from(context).inflate(R.layout.item_accessibility_radio, mAudioGroup, false) as AppCompatRadioButton
            mAudioGroup!!.addView(radioButton)

            radioButton.id = index
            radioButton.text = track.getName().orEmpty()
            radioButton.isChecked = (mAudioTrackCodeSelected != null && index == 0) || track == mAudioTrackCodeSelected
        }

        if (mAudioGroup!!.checkedRadioButtonId == -1 && mAudioTrackCodesEnabled!!.size > 0) {
            (mAudioGroup!!.getChildAt(0) as RadioButton).isChecked = true
        }
    }

    fun onAudioTrackSelected(track: TrackFormat?) {
        mAudioTrackCodeSelected = track
    }

    /**
     * Guard against indexes past the list; the index equals the list position, since audio has no
     * none entry.
     */
    private fun selectAudio(index: Int) {
        if (mFtvPlayerController == null) return

        if (index < mAudioTrackCodesEnabled!!.size)
            mFtvPlayerController!!.selectAudioTrack(mAudioTrackCodesEnabled!![index])
    }

    /**
     * Index 0, or any index with no matching track, sends null; for example index 2 with 2 tracks
     * sends tracks[1].
     */
    private fun selectSubtitles(index: Int) {
        if (mFtvPlayerController == null) return

        var track = if ((index > 0) && (index - 1 < mSubtitlesTrackCodesEnabled!!.size))
            mSubtitlesTrackCodesEnabled!![index - 1]
        else
            null

        mFtvPlayerController!!.selectSubtitlesTrack(track)
    }

    /**
     * Rebuilding on show refreshes checked states from choices stored while hidden.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        if (visibility == View.VISIBLE) {
            onAudioTrackDetected(mAudioTrackCodesEnabled)
            onSubtitlesTrackDetected(mSubtitlesTrackCodesEnabled)
        }
    }
}
