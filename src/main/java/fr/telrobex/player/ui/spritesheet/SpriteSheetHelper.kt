/*
 * Sends the sprite sheets for the video that is starting to the player's broadcaster, but only
 * when thumbnails are enabled in the configuration. If the video's uuid has no entry, or an empty
 * one, the code throws. The catch turns that into a null sprite-sheet update, so listeners are
 * still notified.
 */
package fr.telrobex.player.ui.spritesheet

import android.content.Context
import fr.telrobex.player.config.FtvPlayerConfiguration
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster
import fr.telrobex.player.core.init.FtvVideo
import fr.telrobex.player.util.logger.Log

object SpriteSheetHelper {

    private val LOG_TAG = SpriteSheetHelper::class.java.simpleName

    fun onMediaStartPlaying(context: Context, playerUUID: String, ftvVideo: FtvVideo) {
        try {
            if (FtvPlayerConfiguration.getInstance().isThumbnailsEnabled) {
                val spriteSheets = ftvVideo.spriteSheets
                // The lookup is keyed by the inner video's uuid, not the player uuid; a null map
                // and a missing key both end in the catch below.
                if (spriteSheets == null || !spriteSheets.containsKey(ftvVideo.video.uuid)) throw Exception("Cannot found any spritesheets configuration associated to media.")
                if (spriteSheets[ftvVideo.video.uuid]?.size == 0) throw Exception("Spritesheets configuration associated to media is empty.")

                val spriteSheetDataForUiPlayer = spriteSheets[ftvVideo.video.uuid]
                val broadcaster = FtvPlayerBroadcaster.getInstance(context, playerUUID)
                broadcaster.sendSpriteSheetUpdated(spriteSheetDataForUiPlayer?.toTypedArray())

            }
        } catch (e: Exception) {
            // Any failure, including the two thrown above, is only logged at verbose level and
            // then reported as a null list.
            Log.v(LOG_TAG, "Cannot inialize spritesheet on media start playing: " + e.message)
            FtvPlayerBroadcaster.getInstance(context, playerUUID).sendSpriteSheetUpdated(null)
        }
    }
}
