package fr.telrobex.player.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.util.logger.Log;

public abstract class SurfaceUtils {

    private static final String LOG_TAG = SurfaceUtils.class.getSimpleName();

    /**
     * Paints the current surface black so the last frame of a released video does not stay on
     * screen. A surface still held by a decoder cannot be locked and is left as it is.
     */
    public static void clearSurface(SurfaceRenderer renderer) {
        Object current = renderer != null ? renderer.getCurrentSurface() : null;
        if (current == null) {
            return;
        }
        Surface surface = current instanceof SurfaceTexture ? new Surface((SurfaceTexture) current) : (Surface) current;
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Cannot clear the surface.", e);
        } finally {
            if (current instanceof SurfaceTexture) {
                surface.release();
            }
        }
    }
}
