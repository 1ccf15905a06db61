/*
 * Each test builds a real FtvPlayerCore and FtvPlayerManager under Robolectric, with decoders
 * registered on the shadow codec list so that ExoPlayer can decode the MP4. The test then drives
 * playback through setVideo, through direct manager calls or through FtvPlayerController. The
 * anonymous receiver built in setUp appends every awaited broadcast to events, and find and await
 * read that list. Waiting is done by polling: await idles the main looper in short slices until a
 * matching intent appears or 30 seconds pass. Because find returns the first match, tests clear
 * events before they wait again for an action they have already seen.
 */
package fr.telrobex.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.TextureView;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.Isolation;
import standin.StandInServer;

/**
 * Plays the stand-in server's placeholder MP4 on ExoPlayer through FtvPlayerManager, as the
 * player view drives it: the manager receives the controller's keys and tells its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FtvPlayerManagerTest {

    /**
     * The same id serves as the id given to FtvVideo.createFromId and as the MP4 file name under
     * /media/ in the offline test.
     */
    private static final String EPISODE_3512 = "c5a1b2d4-0000-4000-8000-000000002001";
    /**
     * Each event name is appended to this prefix, and the resulting full action string is what the
     * receiver filters on and what find compares exactly.
     */
    private static final String ACTION = "fr.telrobex.player.ACTION_";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the intents in order of arrival, and the receiver is the only code that adds to it; a
     * test empties it before waiting again for an action it has already received.
     */
    private final List<Intent> events = new ArrayList<>();
    private String base;
    private FtvPlayerAttrs attrs;
    private FtvPlayerManager manager;
    private FtvPlayerController controller;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The local broadcast manager keeps the first test's application; receivers must get this one's.
        Isolation.forgetLocalBroadcastManager();
        // ensureStarted gives the base URL that the offline paths are built on. Clearing the hits
        // makes awaitHit see only the hits sent during this test.
        base = StandInServer.ensureStarted();
        StandInServer.clearHits();
        FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        // A device's decoders for the placeholder's H.264 video and AAC audio.
        addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel62);
        addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, MediaCodecInfo.CodecProfileLevel.AACObjectLC, 0);

        attrs = new FtvPlayerAttrs(context, null);
        // With autoStart set, setVideo alone leads to MEDIA_PLAYING_STARTED, which play() and the
        // other tests wait for.
        attrs.autoStart = true;
        attrs.ads = 0;
        // The broadcaster, the controller and the receiver below are all given attrs.playerUUID.
        FtvPlayerBroadcaster broadcaster = FtvPlayerBroadcaster.getInstance(context, attrs.playerUUID);
        SurfaceRenderer surface = new SurfaceRenderer();
        surface.setTextureView(new TextureView(context));
        FtvPlayerCore core = new FtvPlayerCore.Builder().getPlayerCore(context, attrs, broadcaster, surface, new WeakReference<>(null));
        manager = new FtvPlayerManager(context, attrs, broadcaster, core);
        // register() is the step the Javadoc credits with letting the manager receive the
        // controller's keys, so it runs before any test sends one.
        manager.register();
        controller = new FtvPlayerController(context, attrs.playerUUID);
        // Every one of the eight actions that the tests await or look up is listed here, so an
        // action left out of the filter would make its await time out.
        new FtvPlayerBroadcastReceiver(context, attrs.playerUUID) {
            @Override
            public String[] getActionFilter() {
                return new String[]{ACTION + "MEDIA_POSITION_UPDATED", ACTION + "MEDIA_IS_PAUSED", ACTION + "MEDIA_IS_RESUMED",
                        ACTION + "MEDIA_IS_STOP", ACTION + "PLAYER_ON_ERROR", ACTION + "AUDIO_TRACK_DETECTED",
                        ACTION + "SUBTITLES_TRACK_DETECTED", ACTION + "MEDIA_PLAYING_STARTED"};
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }.register();
    }

    /**
     * The first position update is taken as proof that playback advanced. Then the audio track
     * list must be non-empty, the subtitles event must be absent, and a hit carrying msEv=5 must
     * reach StandInServer.
     */
    @Test
    public void videoPlaysWithPositionsItsTracksAndItsMeasurement() throws Exception {
        play();
        await("a position update", ACTION + "MEDIA_POSITION_UPDATED");
        assertTrue(manager.getState().isPlaying());

        assertFalse(find(ACTION + "AUDIO_TRACK_DETECTED").getParcelableArrayListExtra(
                "fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST").isEmpty());
        // The placeholder has no subtitles: no empty list is sent.
        assertEquals(null, find(ACTION + "SUBTITLES_TRACK_DETECTED"));
        // The eStat tagger told the stand-in that the stream plays.
        awaitHit("msEv=5");
    }

    @Test
    public void pauseResumeAndStop() throws Exception {
        play();
        controller.pause();
        await("the pause", ACTION + "MEDIA_IS_PAUSED");
        controller.play();
        await("the resume", ACTION + "MEDIA_IS_RESUMED");

        controller.stop();
        await("the stop", ACTION + "MEDIA_IS_STOP");
        // After the stop the state reports ready, and the subtitles test then starts the same
        // manager again with controller.play().
        assertTrue(manager.getState().isReady());
    }

    @Test
    public void unreachablePathEndsInThePlayerError() throws Exception {
        // Nothing is served at this path on the base URL. The error code extra defaults to -1, so
        // an error sent without a code fails the equality check.
        manager.setVideo(offline(base + "/media/missing.mp4"));
        await("the error", ACTION + "PLAYER_ON_ERROR");
        assertEquals(FtvPlayerError.VideoExoPlayerError.code,
                find(ACTION + "PLAYER_ON_ERROR").getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1));
        assertTrue(manager.getState().isError());
    }

    @Test
    public void aLiveThatCannotResumeStartsAgainAtItsPosition() throws Exception {
        // The start position must be set before setVideo so that it applies to this playback, and
        // the final assertion expects this same value of 1.
        attrs.startPositionSec = 1;
        manager.setVideo(offline(base + "/media/" + EPISODE_3512 + ".mp4?/zouzous_tv"));
        await("the start", ACTION + "MEDIA_PLAYING_STARTED");
        events.clear();
        // The manager is called directly rather than through the controller, and the test expects
        // MEDIA_IS_STOP instead of MEDIA_IS_PAUSED.
        manager.onPlayerPaused(true);
        await("the stop", ACTION + "MEDIA_IS_STOP");

        events.clear();
        // The list was cleared just before, so the MEDIA_PLAYING_STARTED that find returns is the
        // new start, and its position must equal startPositionSec.
        manager.onPlayerResumed(true, true);
        await("the new start", ACTION + "MEDIA_PLAYING_STARTED");
        assertEquals(1, find(ACTION + "MEDIA_PLAYING_STARTED").getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", -1));
    }

    @Test
    public void selectedSubtitlesTrackIsAppliedAndRemembered() throws Exception {
        play();
        TrackFormat french = new TrackFormat("fr", "fr");
        controller.selectSubtitlesTrack(french);
        // No broadcast confirms the selection, so the check runs after one idle slice instead of
        // an await.
        idle();
        assertEquals(french, CaptionUtils.getSelectedTrack(context));

        // The next playback starts with the remembered track applied.
        controller.stop();
        await("the stop", ACTION + "MEDIA_IS_STOP");
        // The first start is cleared away so that find returns the second MEDIA_PLAYING_STARTED,
        // whose subtitles extra must hold the remembered track.
        events.clear();
        controller.play();
        await("the second start", ACTION + "MEDIA_PLAYING_STARTED");
        assertEquals(french, find(ACTION + "MEDIA_PLAYING_STARTED").getParcelableExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT"));
    }

    /**
     * Loads the episode by id and waits for it to start, which relies on autoStart being set in
     * setUp.
     */
    private void play() throws InterruptedException {
        manager.setVideo(FtvVideo.createFromId(EPISODE_3512));
        await("the start", ACTION + "MEDIA_PLAYING_STARTED");
    }

    /**
     * Returns a FtvVideoOffline whose only meaningful answer is the given local path. The instance
     * initializer sets value to "offline", getInfos and getExpireDate return null, and the prepare
     * and finish callbacks do nothing.
     */
    private static FtvVideoOffline offline(final String path) {
        return new FtvVideoOffline() {
            {
                value = "offline";
            }

            @Override
            public void onPrepare(Context context) {
            }

            @Override
            public void onFinish(Context context) {
            }

            @Override
            public InfoOeuvre getInfos(Context context) {
                return null;
            }

            @Override
            public Date getExpireDate() {
                return null;
            }

            @Override
            public String getLocalPath(Context context) {
                return path;
            }
        };
    }

    /**
     * Registers one codec info on Robolectric's shadow codec list, with a single profile and
     * level, and a shadow decoder under the same name. That decoder copies each input buffer to
     * the output, with buffers of 100 000 bytes each way.
     */
    private static void addDecoder(String mimeType, int profile, int level) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        // The same name links the codec list entry to the decoder added at the end of this method,
        // so the two registrations must match.
        String name = "device." + mimeType;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{profileLevel});
        // Only video codecs get a color format, here flexible YUV 4:2:0.
        if (mimeType.startsWith("video/")) {
            capabilities.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    /**
     * Scans events in order of arrival and returns the first intent whose action matches exactly,
     * or null when there is none.
     */
    private Intent find(String action) {
        for (Intent event : events) {
            if (action.equals(event.getAction())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Advances the main looper's clock by 20 ms and runs the tasks that fall due, then sleeps 5 ms
     * of real time so that work on other threads can move on.
     */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(5);
    }

    /**
     * Any matching intent already in events ends the wait at once. Each pass checks the 30 second
     * wall-clock deadline, and the failure message names what was awaited.
     */
    private void await(String what, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (find(action) == null) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Polls the hits recorded under /m/web/ until one contains the parameter, for up to 10
     * seconds. On failure the message lists StandInServer.hits("").
     */
    private void awaitHit(String parameter) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (StandInServer.hits("/m/web/").stream().noneMatch(hit -> hit.contains(parameter))) {
            assertTrue("no eStat hit with " + parameter + ": " + StandInServer.hits(""), System.currentTimeMillis() < end);
            idle();
        }
    }
}
