package fr.telrobex.player.core.video

import android.view.SurfaceView
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import fr.telrobex.player.R

/**
 * Record the current surface view and provides it
 */
internal class SurfaceRenderer {

    /**
     * Save TextureView if used
     */
    var textureView: TextureView? = null
        set(value) {
            // Assigning null clears the field and leaves the previous view's layout and id
            // untouched.
            field = value
            if (field != null) {
                field?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Both setters use the same id, so a lookup by ftv_player_surface finds whichever
                // view is attached.
                field?.id = R.id.ftv_player_surface
            }
        }

    /**
     * Save SurfaceView if used
     */
    var surfaceView: SurfaceView? = null
        set(value) {
            field = value
            if (field != null) {
                field?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                field?.id = R.id.ftv_player_surface
            }
        }

     /**
     * @return the current surface according to the views saved, the TextureView taking precedence
     */
    fun getCurrentSurface(): Any? {
        val surface = surfaceView.let {
            // An invalid SurfaceView surface is reported as null rather than returned.
            if (it != null && it.holder.surface.isValid)
                it.holder.surface
            else
                null
        }
        val texture = textureView
        // A set TextureView always wins, even while its surfaceTexture is still null. The result
        // is either a Surface or a SurfaceTexture, hence Any?.
        return if (texture != null) texture.surfaceTexture else surface
    }


}
