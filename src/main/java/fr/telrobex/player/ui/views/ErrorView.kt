/*
 * Shows a playback error as a styled, multi-line text report. The init block fixes colours,
 * padding, text size, background and a shared view id. setError reads the error intent and hands
 * it to formatError. formatError rebuilds one reused SpannableStringBuilder on each call. The
 * report holds the enlarged message, the error code, an optional video id, device model and OS
 * version, connection type, player version, and app version name and code.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.webkit.URLUtil
import android.widget.TextView

import fr.telrobex.player.core.error.FtvPlayerError
import fr.telrobex.player.core.init.FtvVideo
import fr.telrobex.player.ui.R
import fr.telrobex.player.util.DeviceUtil
import fr.telrobex.player.util.NetworkUtil
import fr.telrobex.player.util.VersionUtil

import java.util.Locale

/**
 * Create error view with information about device, os, player, app and the error
 */
open class ErrorView(context: Context): TextView(context) {
    /**
     * Reused across calls, so each setError clears it and the text returned is this same object.
     */
    private val mBuilder = SpannableStringBuilder()
    /**
     * For example, version name 2.1 and code 42 format as 2.1(42).
     */
    private val VERSION_PATTERN = "%s(%s)"

    init {
        setTextColor(ContextCompat.getColor(context, R.color.ftv_player_error))
        gravity = Gravity.CENTER_VERTICAL
        val pad = context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_padding)
        setPadding(pad, pad, pad, pad)
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_text).toFloat())
        setBackgroundColor(ContextCompat.getColor(context, R.color.ftv_player_error_background))
        // Every ErrorView receives the same id, R.id.ftv_player_error.
        id = R.id.ftv_player_error
    }
    fun setError(intent: Intent){
        text = formatError(intent)
    }

    private fun formatError(intent: Intent) : Spannable{
        // The video extra is optional, and when it is absent the id line is skipped entirely. A
        // missing error code falls back to the UnknowError code.
        val ftvVideo = intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO") as FtvVideo?
        val errorCode = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE",
                FtvPlayerError.UnknowError.code)
        val errorMessage = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE")
        mBuilder.clear()
        mBuilder.append(errorMessage)
        // The span is set before any further appends, and EXCLUSIVE_EXCLUSIVE keeps text added
        // later from growing the 1.5x size, so only the message is enlarged.
        mBuilder.setSpan( RelativeSizeSpan(1.5f), 0, mBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mBuilder.append("\n").append("\n").append("\n")
        mBuilder.append(context.getString(R.string.ftv_player_error_code)).append(" ").append(errorCode.toString()).append("\n")
        ftvVideo?.let {
            mBuilder.append(context.getString(R.string.ftv_player_error_id))
            // The id label is always written, but a value that is a network URL is left out, so
            // only non-URL identifiers are shown.
            if(!URLUtil.isNetworkUrl(ftvVideo.value))
                mBuilder.append(" ").append(ftvVideo.value)
            mBuilder.append("\n")
        }
        mBuilder.append(DeviceUtil.getDeviceModel()).append(" ").append(DeviceUtil.getOSVersion()).append("\n")
        val connectionType = NetworkUtil.getConnectionType(context)
        // Capitalises only the first character, for example wifi becomes Wifi. The fixed player
        // version 5.0.3 follows on the next line.
        mBuilder.append(connectionType.first().toUpperCase()).append(connectionType.substring(1)).append("\n")
                .append(context.getString(R.string.ftv_player_error_player)).append(" ").append("5.0.3").append("\n")
                .append(context.getString(R.string.ftv_player_error_app)).append(" ")
                .append(String.format(Locale.FRENCH, VERSION_PATTERN, VersionUtil.getApplicationVersionName(context), VersionUtil.getApplicationVersionCode(context)))
        return mBuilder
    }
}
