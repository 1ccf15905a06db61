package fr.telrobex.player.tracking.npaw

import android.content.Context
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2
import fr.telrobex.player.util.logger.Log
import fr.telrobex.player.webservice.model.gio.Video

/**
 * The playback-analytics plugin of one player. Its analytics SDK is not in the build, so the
 * sessions it would open and close are reported to the player's log.
 */
class NiceFtvPlugin private constructor(private val playerUUID: String) {

    private var registered = false
    private var video: Video? = null
    private var player: FtvExoPlayer2? = null

    fun register() {
        registered = true
    }

    fun unregister() {
        registered = false
    }

    fun setMedia(video: Video?) {
        this.video = video
    }

    fun setExoPlayer(player: FtvExoPlayer2) {
        this.player = player
    }

    fun fireStartAdapter() {
        if (registered) Log.v(LOG_TAG, "$playerUUID start: ${video?.videoPath}")
    }

    fun fireStopAdapter() {
        if (registered) Log.v(LOG_TAG, "$playerUUID stop: ${video?.videoPath}")
    }

    companion object {
        private const val LOG_TAG = "NiceFtvPlugin"
        private val instances = HashMap<String, NiceFtvPlugin>()

        fun getInstance(context: Context, playerUUID: String): NiceFtvPlugin = synchronized(instances) {
            instances.getOrPut(playerUUID) { NiceFtvPlugin(playerUUID) }
        }
    }
}
