package fr.telrobex.player.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import fr.telrobex.player.executor.FtvExecutor
import fr.telrobex.player.util.logger.Log
import java.io.IOException
import java.net.URL

/**
 * Shows the sprite sheet matching the seek bar position: the sheets share the timeline equally,
 * in their order. They are downloaded in the background as soon as their urls are known.
 */
class SpriteSheetView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private var mUrls: Array<String> = emptyArray()
    private val mSheets = HashMap<String, Bitmap>()

    fun onUpdateSpriteSheetUrls(urls: Array<String>) {
        mUrls = urls
        mSheets.clear()
        for (url in urls) {
            FtvExecutor.PLAYER_UI_BACKGROUND_EXECUTOR.execute {
                try {
                    val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    post { if (bitmap != null && mUrls.contains(url)) mSheets[url] = bitmap }
                } catch (e: IOException) {
                    Log.v("SpriteSheetView", "Cannot load the sprite sheet $url: ${e.message}")
                }
            }
        }
    }

    fun onUpdatePosition(progress: Int, max: Int) {
        if (mUrls.isEmpty() || max <= 0) {
            return
        }
        val index = Math.min(mUrls.size - 1, (progress.toLong() * mUrls.size / max).toInt())
        setImageBitmap(mSheets[mUrls[index]])
    }
}
