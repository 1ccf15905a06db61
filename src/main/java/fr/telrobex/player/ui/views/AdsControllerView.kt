/*
 * Builds the controller overlay shown while an ad plays. The base class is keyed to the ads player
 * UUID through getUUID. The display-mode receiver and the controller created here use the main
 * player UUID instead. init must run before register or unregister, because it assigns both
 * lateinit fields that those calls enable, disable, register and unregister. Position broadcasts
 * carry the countdown, which updateRemainingDuration renders. The click-through URL decides
 * whether the more-info button appears and is handed to the controller when that button is tapped.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.ui.R
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.util.TextUtils

/**
Show ads controller view
 */
class AdsControllerView(context: Context) : AbstractFtvControllerView(context) {

    /**
     * Listens only for display-mode changes and is registered and unregistered together with the
     * controller.
     */
    private lateinit var mPlayerBroadcastReceiver : FtvPlayerBroadcastReceiver
    private lateinit var mPlayerController : FtvPlayerController
    /**
     * Starts null and is replaced by each updateClickThrough call.
     */
    private var mClickThroughUrl: String?=null

    override fun init(attrs : FtvPlayerAttrs){
        super.init(attrs)
        mPlayerBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context, attrs.playerUUID) {
            override fun getActionFilter(): Array<String> =
                arrayOf("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE")

            override fun onPlayerReceive(context: Context, intent: Intent?) {
                when(intent?.action){
                    "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE" ->{
                        // Passes the serialized DisplayMode extra to the base class handler.
                        onDisplayModeChanged(intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE") as DisplayMode)
                    }
                }
            }
        }
        mPlayerController = FtvPlayerController(context, attrs.playerUUID)
        // The lambda reads mClickThroughUrl when the button is tapped, so it always sends the URL
        // from the latest updateClickThrough call.
        findViewById<ImageButton>(R.id.ftv_ads_more_info).setOnClickListener { mPlayerController.actionAdMoreInfosOnClick(mClickThroughUrl) }
    }
    override fun register(displayMode: DisplayMode){
        super.register(displayMode)
        mPlayerController.enable()
        mPlayerBroadcastReceiver.register()
    }
    override fun unregister(){
        super.unregister()
        mPlayerController.disable()
        mPlayerBroadcastReceiver.unregister()
    }
     /**
      * The base class uses the ads UUID, while the receiver and controller above use
      * attrs.playerUUID.
      */
     override fun getUUID(attrs : FtvPlayerAttrs) : String = attrs.adsPlayerUUID
     override fun getLayoutId(): Int = R.layout.ftv_ads_controller_view
     override fun findPlayPauseView(): ImageButton = findViewById(R.id.ftv_ads_play_button)
     override fun findFullscreenView(): ImageButton = findViewById(R.id.ftv_ads_fullscreen)
     override fun onPositionUpdated(intent: Intent) {
         // Bundle.getInt returns 0 for a missing countdown key, and a value of 0 hides the
         // counter.
         intent.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC").apply {
             updateRemainingDuration(this)
         }
     }

     override fun onFullscreenClicked() {
         // Works as a toggle: in Fullscreen it requests false, and in any other mode it requests
         // true.
         mPlayerController.setFullScreen( DisplayMode.Fullscreen != mDisplayMode)
     }

     /**
      * Stores the URL before changing visibility, so a tap on a now-visible button sends this URL.
      */
     override fun updateClickThrough(clickThroughUrl: String?) {
         mClickThroughUrl = clickThroughUrl
         // GONE removes the button from the layout when the URL is empty, and any other value
         // shows it.
         if(TextUtils.isEmpty(clickThroughUrl)){
             findViewById<ImageButton>(R.id.ftv_ads_more_info).visibility = View.GONE
         }else{
            findViewById<ImageButton>(R.id.ftv_ads_more_info).visibility = View.VISIBLE
         }
     }

     /**
      * Reports this view as shown or hidden based only on the bottom gradient.
      */
     override fun isVisible(): Boolean = findViewById<View>(R.id.ftv_ads_gradient).visibility == View.VISIBLE

    override fun getViewsToAnimate(): Array<View> {
        return arrayOf<View>(findViewById<View>(R.id.ftv_ads_gradient),
                findViewById<ImageButton>(R.id.ftv_ads_fullscreen),
                findViewById<ImageButton>(R.id.ftv_ads_play_button))
    }
    override fun hide(longAnimation : Boolean) {
        super.hide(longAnimation)
        // The top gradient is not in getViewsToAnimate, so hide and show handle it here after the
        // base animation.
        animateView(findViewById<View>(R.id.ftv_ads_top_gradient))
    }
    override fun show(hideAfterDelay : Boolean) {
        super.show(hideAfterDelay)
        hideView(findViewById<View>(R.id.ftv_ads_top_gradient), false)
    }

    /**
     * Shows the remaining ad countdown, or clears and hides the counter when nothing remains
     */
    fun updateRemainingDuration(remainingDurationSeconds : Int){
        // Counts in whole seconds, for example 5 selects the plural form for five and the text
        // reads with 5.
        if(remainingDurationSeconds > 0){
            findViewById<TextView>(R.id.ftv_ads_counter).text = context.resources?.getQuantityString(
                    R.plurals.player_ad_countdown_shorter,remainingDurationSeconds,remainingDurationSeconds)
            findViewById<TextView>(R.id.ftv_ads_counter).visibility = View.VISIBLE
        }else{
            // Zero or a negative value clears the text, and INVISIBLE keeps the counter's layout
            // space.
            findViewById<TextView>(R.id.ftv_ads_counter).text = ""
            findViewById<TextView>(R.id.ftv_ads_counter).visibility = View.INVISIBLE
        }
    }


}
