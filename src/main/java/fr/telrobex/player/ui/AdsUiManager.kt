package fr.telrobex.player.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.ui.views.AdsControllerView

/**
 * The widgets shown while the ads player has control: its loader, then its controller once an ad
 * plays.
 */
open class AdsUiManager(context: Context, parent: ViewGroup) : AbstractUiManager(context, parent) {

    override fun init(attrs: FtvPlayerAttrs) {
        mAttributes = attrs
        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context.applicationContext, attrs.adsPlayerUUID) {
            override fun getActionFilter(): Array<String> = arrayOf(
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START",
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END",
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED")

            override fun onPlayerReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START" -> mLoaderView.visibility = View.VISIBLE
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END" -> mLoaderView.visibility = View.GONE
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED" -> setCurrentView(mControllerView)
                }
            }
        }

        mControllerView = initControllerView(attrs)
        parent.addView(mControllerView)

        mLoaderView = initLoaderView(parent)
        parent.addView(mLoaderView)

        setCurrentView(mLoaderView)
        parent.setOnClickListener { toggle() }
    }

    override fun initControllerView(attrs: FtvPlayerAttrs): AdsControllerView {
        return AdsControllerView(context).apply { init(attrs) }
    }
}
