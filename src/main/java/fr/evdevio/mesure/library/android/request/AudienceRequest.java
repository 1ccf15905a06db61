/*
 * Request type that reports itself as never sendable. Its toString shows the serial and the c, p,
 * l3 and l4 parameters, and String.format prints null for any that are absent.
 */
package fr.evdevio.mesure.library.android.request;

import java.util.HashMap;
import java.util.Locale;

public class AudienceRequest extends BaseRequest {

    @Override
    public boolean isSendable() {
        return false;
    }

    @Override
    public String toString() {
        HashMap params = getParams();
        return String.format(Locale.getDefault(), "AudienceRequest Serial( %s ) Levels( %s / %s / %s / %s )", getSerial(), params.get("c"), params.get("p"), params.get("l3"), params.get("l4"));
    }
}
