/*
 * Runs Scheduler on the player core executor for one FtvVideo and records which callback ends the
 * run: onPrepared stores the video and onError stores the exception. prepare polls the main looper
 * until one of them is set, and each test then checks the prepared video's fields or the error's
 * code and message, along with the requests StandInServer recorded. setUp keeps the server's base
 * URL to rebuild absolute media paths, clears the recorded hits and selects the PROD
 * configuration.
 */
package fr.telrobex.player.core.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Prepares videos of the stand-in server's data set as FtvPlayerManager does: a Scheduler run on
 * the player core executor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedulerTest {

    /**
     * Content ids from the server's data set: a playable episode and a geo-blocked one.
     */
    private static final String EPISODE_3512 = "c5a1b2d4-0000-4000-8000-000000002001";
    private static final String GEO_BLOCKED = "c5a1b2d4-0000-4000-8000-000000002008";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Base URL returned by ensureStarted; recorded hits hold paths relative to it.
     */
    private String base;
    /**
     * JUnit builds a new test instance for each test, so both result fields start as null.
     */
    private FtvVideo prepared;
    private FtvPlayerException error;

    @Before
    public void setUp() {
        base = StandInServer.ensureStarted();
        StandInServer.clearHits();
        FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
    }

    @Test
    public void knownIdEndsWithItsVideoTokenizedCheckedAndTheServerDateSynced() throws Exception {
        prepare(EPISODE_3512);

        assertNull(error);
        assertEquals("Épisode 3512", prepared.getTitle());
        Video video = prepared.getVideo();
        assertEquals(EPISODE_3512, video.getContentId());
        assertEquals(1560, video.getDuration());
        // Expected path after tokenization: base, /media/, the id, .mp4 and the token query.
        String path = base + "/media/" + EPISODE_3512 + ".mp4?token=standin";
        assertEquals(path, video.getVideoPath());
        // The gateway was asked with the geo service's country, and the tokenized path was checked.
        assertTrue(StandInServer.hits("/v1/videos/" + EPISODE_3512).get(0).contains("country_code=FR"));
        // Each hit is "GET " followed by the path under base; the first media hit is the check of
        // the tokenized path.
        assertEquals("GET " + path.substring(base.length()), StandInServer.hits("/media/").get(0));
        // The server's Date header was stored as the current date.
        assertTrue(context.getSharedPreferences("fr.telrobex.player.current.date", Context.MODE_PRIVATE)
                .contains("fr.telrobex.player.current.date.value.key"));
    }

    @Test
    public void unknownIdEndsInTheErrorWithTheServerMessage() throws Exception {
        prepare("unknown-video");

        assertNull(prepared);
        assertEquals("Contenu indisponible", error.getMessage());
        // The error code taken from the server's answer for the unknown id.
        assertEquals(2002, error.getErrorCode());
        // No media request was made: the run ends on the gateway's error.
        assertTrue(StandInServer.hits("/media/").isEmpty());
    }

    @Test
    public void geoBlockedPathEndsInTheGeoError() throws Exception {
        prepare(GEO_BLOCKED);

        assertNull(prepared);
        assertEquals(FtvPlayerError.VideoSecurityGeoError.code, error.getErrorCode());
        // The message names the country in parentheses; FR is the country the geo service returns.
        assertTrue(error.getMessage(), error.getMessage().contains("(FR)"));
    }

    @Test
    public void localFileGivenAsFileUriIsFound() throws Exception {
        File file = File.createTempFile("local", ".mp4");
        file.deleteOnExit();
        prepare(new FtvVideo(FtvVideo.Type.LOCAL, null, "file://" + file.getAbsolutePath(), null) {
        });

        assertNull(error);
        assertEquals("file://" + file.getAbsolutePath(), prepared.getVideo().getVideoPath());
    }

    @Test
    public void mockContentServiceIsAskedUnderItsPath() throws Exception {
        // With MOCK_PROD, the content and geo services call their mock paths, and each path is hit
        // exactly once.
        new ContentRetriever(context, null, false, FtvPlayerConfiguration.Environment.MOCK_PROD)
                .doSynchronousGetInfosOeuvreRequest("1234", "Info-web");

        assertEquals(1, StandInServer.hits("/gio/tools/getInfosOeuvre/v2/?idDiffusion=1234").size());
        GeoWebServiceHelper.getUserCountryCode(new GeoWebService.Builder().getService(context, FtvPlayerConfiguration.Environment.MOCK_PROD));
        assertEquals(1, StandInServer.hits("/geo/origin/ws/edgescape.json").size());
    }

    private void prepare(String id) throws InterruptedException {
        prepare(FtvVideo.createFromId(id));
    }

    private void prepare(FtvVideo video) throws InterruptedException {
        FtvPlayerAttrs attributes = new FtvPlayerAttrs(context, null);
        new Scheduler(context, attributes, FtvPlayerBroadcaster.getInstance(context, attributes.playerUUID),
                new Scheduler.SchedulerCallback() {
                    @Override
                    public void onPrepared(FtvVideo ftvVideo) {
                        prepared = ftvVideo;
                    }

                    @Override
                    public void onError(FtvVideo ftvVideo, FtvPlayerException exception) {
                        error = exception;
                    }
                }).executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR, video);
        long end = System.currentTimeMillis() + 30000;
        // Idles the main looper each round so that callbacks posted there can run; gives up after
        // 30 s.
        while (prepared == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails on timeout here, rather than letting the null fields make the later assertions
        // fail for an unclear reason.
        assertTrue("the scheduler ended", prepared != null || error != null);
    }
}
