/*
 * Gives extract JSON answers built by hand, in both the gio and the new_gio Content models,
 * together with the current time and the country FR. Each test checks the error code that the
 * thrown FtvPlayerException carries.
 */
package fr.telrobex.player.webservice.service.gio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.Gson;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Picks the video to play from gio answers as ContentRetriever parses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentExtractVideoHelperTest {

    @Test
    public void videoOfAnotherCountryEndsInTheGeoBlockErrorWhenOursHasNoWindow() {
        FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        // Only the BE video has a plages_ouverture entry, from 0 to 0, and the FR video has none.
        // With the country FR, the expected code is GioSelectGeoBlockError.
        assertError(FtvPlayerError.GioSelectGeoBlockError, new Gson().fromJson("{\"videos\":["
                + "{\"url_secure\":\"https://media.example/be.mp4\",\"format\":\"mp4\",\"geoblocage\":[\"BE\"],"
                + "\"plages_ouverture\":[{\"debut\":0,\"fin\":0}]},"
                + "{\"url_secure\":\"https://media.example/fr.mp4\",\"format\":\"mp4\",\"geoblocage\":[\"FR\"]}]}", Content.class));
    }

    @Test
    public void newGioAnswerWithoutVideoEndsInTheNoVideoError() {
        // This is the same meta-only JSON as in ContentTest, parsed into the new_gio model, and it
        // carries no video at all.
        assertError(FtvPlayerError.GioVideoEmptyError, new Gson().fromJson("{\"meta\":{\"id\":\"1234\"}}",
                fr.telrobex.player.webservice.model.new_gio.Content.class));
    }

    /**
     * extract must throw. If it returns, fail raises an AssertionError, which is not a
     * FtvPlayerException and so escapes this catch. Errors are compared by code, not by identity.
     */
    private static void assertError(FtvPlayerError expected, InfoOeuvre infoOeuvre) {
        try {
            ContentExtractVideoHelper.extract(infoOeuvre, System.currentTimeMillis(), "FR");
            fail("no error");
        } catch (FtvPlayerException e) {
            assertEquals(expected.code, e.getErrorCode());
        }
    }
}
