/*
 * Drives an EstatStreamingTagger through play, pause and stop events, then reads the measurement
 * hits that StandInServer recorded under the serial's path, parsed into maps of query parameters.
 * Each test starts the server, clears the recorded hits and initialises Estat, so hits from one
 * test do not leak into the next. The tagger reads the player position through a lambda over the
 * position field, which a test changes between advances of Robolectric's main-looper clock to see
 * what the periodic hits report. Hits can arrive after notifyEvent returns, so hits(count) polls
 * until enough are recorded.
 */
package fr.evdevio.mesure.library.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import fr.evdevio.mesure.library.android.EstatStreamingTagger.StreamingConfig;
import fr.evdevio.mesure.library.android.EstatStreamingTagger.StreamingEvent;
import fr.evdevio.mesure.library.android.EstatStreamingTagger.StreamingType;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EstatStreamingTest {

    /**
     * Serial given to the tagger; hits are looked up under /m/web/ followed by it.
     */
    private static final String SERIAL = "800000000001";

    /**
     * Value returned by the tagger's position supplier; replay hits report it as msPos.
     */
    private int position = 60;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // Clearing hits keeps the counts and the oldest-first order limited to this test's events.
        StandInServer.clearHits();
        Estat.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void playPauseStopSendsOneHitEachWithTheStreamParameters() throws Exception {
        EstatStreamingTagger tagger = tagger(StreamingType.LIVE);
        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.PAUSE);
        tagger.notifyEvent(StreamingEvent.STOP);

        List<Map<String, String>> hits = hits(3);
        assertEquals(3, hits.size());
        // Expected msEv codes for PLAY, PAUSE and STOP, in that order.
        String[] codes = {"5", "7", "12"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> hit = hits.get(i);
            assertEquals(codes[i], hit.get("msEv"));
            // Every hit carries the first hit's session id: play, pause and stop belong to one
            // session.
            assertEquals(hits.get(0).get("msSid"), hit.get("msSid"));
            assertEquals("Episode 12", hit.get("msName"));
            // msVol is the volume argument 80 from tagger(); c, l5 and msGenre come from the
            // StreamingConfig, and crmid from the user argument.
            assertEquals("80", hit.get("msVol"));
            assertEquals("series", hit.get("c"));
            assertEquals("player", hit.get("l5"));
            assertEquals("drama", hit.get("msGenre"));
            assertEquals("user-1", hit.get("crmid"));
            assertEquals("5.13.1", hit.get("v"));
        }
        // A live stream reports no position and no timestamp; the install's id stays the same.
        assertEquals(null, hits.get(0).get("msPos"));
        assertEquals(null, hits.get(0).get("ts"));
        assertTrue(hits.get(0).get("uid").length() > 0);
        assertEquals(hits.get(0).get("uid"), hits.get(2).get("uid"));
    }

    @Test
    public void invalidTransitionsSendNothingAndStopRenewsTheSession() throws Exception {
        EstatStreamingTagger tagger = tagger(StreamingType.LIVE);
        // Trace: PAUSE before any play sends nothing, PLAY sends 5, the second PLAY sends nothing,
        // STOP sends 12, PAUSE after stop sends nothing, and PLAY sends 5 again, which makes 3
        // hits.
        tagger.notifyEvent(StreamingEvent.PAUSE);
        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.STOP);
        tagger.notifyEvent(StreamingEvent.PAUSE);
        tagger.notifyEvent(StreamingEvent.PLAY);

        List<Map<String, String>> hits = hits(3);
        assertEquals(3, hits.size());
        assertEquals("5", hits.get(0).get("msEv"));
        assertEquals("12", hits.get(1).get("msEv"));
        assertEquals("5", hits.get(2).get("msEv"));
        assertEquals(hits.get(0).get("msSid"), hits.get(1).get("msSid"));
        // The hit after STOP opens a new session, so its msSid differs.
        assertNotEquals(hits.get(1).get("msSid"), hits.get(2).get("msSid"));
    }

    @Test
    public void replayPositionsAreSentEveryPeriodWhilePlaying() throws Exception {
        // A replay stream, unlike live, reports msPos and ts on each hit.
        EstatStreamingTagger tagger = tagger(StreamingType.REPLAY);
        tagger.notifyEvent(StreamingEvent.PLAY);
        position = 65;
        // Advancing the main-looper clock 5 s runs the tagger's next position hit, which reads 65;
        // the next advance reads 70.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        position = 70;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tagger.notifyEvent(StreamingEvent.PAUSE);
        // Twenty seconds of pause add no hits: the expected list goes straight from the pause hit
        // to the stop hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        tagger.notifyEvent(StreamingEvent.STOP);

        List<Map<String, String>> hits = hits(5);
        assertEquals(5, hits.size());
        // Each row is {msEv, msPos}: the play hit at 60, two periodic play hits at 65 and 70, then
        // pause and stop at 70.
        String[][] expected = {{"5", "60"}, {"5", "65"}, {"5", "70"}, {"7", "70"}, {"12", "70"}};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i][0], hits.get(i).get("msEv"));
            assertEquals(expected[i][1], hits.get(i).get("msPos"));
            assertTrue(hits.get(i).get("ts").length() > 0);
        }
    }

    /**
     * Arguments: serial, stream name, volume 80, user id, 5, stream type, position supplier and
     * config.
     */
    private EstatStreamingTagger tagger(StreamingType type) {
        return Estat.getStreaming(SERIAL, "Episode 12", 80, "user-1", 5, type, () -> position,
                new StreamingConfig().setLevel1("series").setLevel5("player").setMediaGenre("drama"));
    }

    // Waits for count hits at most, and gives their query parameters, oldest first.
    private static List<Map<String, String>> hits(int count) throws Exception {
        // Each recorded line holds a request, with the query after its first '?'.
        List<String> lines = StandInServer.hits("/m/web/" + SERIAL);
        // Gives up after 10 s and returns what has arrived, so callers still assert the size.
        for (long end = System.currentTimeMillis() + 10000; lines.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            lines = StandInServer.hits("/m/web/" + SERIAL);
        }
        List<Map<String, String>> hits = new ArrayList<>();
        for (String line : lines) {
            Map<String, String> params = new HashMap<>();
            // split("=", 2) keeps any '=' that is inside a value, and URLDecoder turns '+' back
            // into a space, as in "Episode 12".
            for (String pair : line.substring(line.indexOf('?') + 1).split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
            hits.add(params);
        }
        return hits;
    }
}
