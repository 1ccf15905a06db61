package fr.telrobex.player.core.init;

import android.content.Context;

import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.util.Date;

public abstract class FtvVideoOffline extends FtvVideo {

    /**
     * The type is OFFLINE; title, value and gio URL start null; content type is DEFAULT.
     */
    protected FtvVideoOffline() {
        super(Type.OFFLINE, null, null, null);
    }

    public abstract void onPrepare(Context context);

    public abstract void onFinish(Context context);


    /**
     * @return InfoOeuvre to fulfill preview screen
     */
    public abstract InfoOeuvre getInfos(Context context);

    /**
     * @return Expiration date
     */
    public abstract Date getExpireDate();

    /**
     * @return The path of the video to the video cache
     */
    public abstract String getLocalPath(Context context);
}
