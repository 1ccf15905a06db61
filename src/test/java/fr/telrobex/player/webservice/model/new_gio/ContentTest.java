/*
 * Parses, with Gson, a new_gio answer that holds only a meta id, and checks that each of the four
 * eStat getters returns null.
 */
package fr.telrobex.player.webservice.model.new_gio;

import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentTest {

    @Test
    public void answerWithoutMarkersHasNoEstatLevels() {
        Content content = new Gson().fromJson("{\"meta\":{\"id\":\"1234\"}}", Content.class);

        assertNull(content.getSerial());
        assertNull(content.getLevel1());
        assertNull(content.getNewLevel1());
        assertNull(content.getMediaContentId());
    }
}
