package fr.telrobex.player.freewheel

import android.content.Intent
import android.widget.FrameLayout
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.control.FtvRemoteInterface
import fr.telrobex.player.core.state.IFtvStateListener

/**
 * You can use your own IAdsPlayer to handle Ads event
 */
interface IFtvAdsPlayer : IFtvStateListener {
    /**
     * Receives the container ads render into.
     */
    fun initAds(ftvPlayerAttrs: FtvPlayerAttrs, container: FrameLayout, remoteInterface: FtvRemoteInterface)
    fun requestAds()
    fun launchAds()
    fun onAdsRetrieved(intent: Intent)
    fun play()
    fun pause()
    fun release()
}
