/*
 * Exercises FtvPlayer inside a Robolectric activity. setUp builds the activity, adds an
 * auto-starting player that uses a texture view to a FrameLayout page, and registers a receiver
 * for the player's UUID that records the preroll, started and error actions in arrival order. Some
 * tests set a video and poll the main looper until an action is recorded; others press the
 * fullscreen button, send key events or open the settings panel, then check the view tree.
 * tearDown unregisters the receiver, releases the player and resets the local broadcast manager,
 * so the next test starts with new instances.
 */
package fr.telrobex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.video.TrackFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Isolation;
import standin.StandInServer;

/**
 * The player view in an activity, playing the stand-in server's videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FtvPlayerTest {

    /**
     * Content id from the server's data set; the player's requests for it appear under /media/
     * followed by the id.
     */
    private static final String EPISODE_3512 = "c5a1b2d4-0000-4000-8000-000000002001";
    /**
     * Actions named in the receiver's filter; any other action never reaches the list.
     */
    private static final String PREROLL = "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL";
    private static final String STARTED = "fr.telrobex.player.ACTION_MEDIA_STARTED";
    private static final String ERROR = "fr.telrobex.player.ACTION_PLAYER_ON_ERROR";

    /**
     * Filled by the receiver in arrival order; the tests check positions in it to assert order.
     */
    private final List<String> actions = new ArrayList<>();
    private Activity activity;
    private FtvPlayer player;
    private FtvPlayerBroadcastReceiver receiver;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.clearHits();
        FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        // setup() takes the activity through create, start and resume, so views can be added and
        // shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new FtvPlayer(activity);
        // With auto start on, setVideo alone starts playback; the tests never call play.
        player.setAutoStart(true);
        // Robolectric's SurfaceView holds no Surface (a null one, which the core cannot clear)
        player.setUseTextureView(true);
        FrameLayout page = new FrameLayout(activity);
        page.addView(player);
        activity.setContentView(page);
        // The receiver is built with this player's UUID, so it records that player's broadcasts.
        receiver = new FtvPlayerBroadcastReceiver(activity.getApplicationContext(), player.getAttributes().playerUUID) {
            @Override
            public String[] getActionFilter() {
                return new String[]{PREROLL, STARTED, ERROR};
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        receiver.register();
        // Runs the tasks that setup posted to the main looper before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        receiver.unregister();
        player.release();
        // The local broadcast manager would hand this test's application to the next tests' receivers
        Isolation.forgetLocalBroadcastManager();
    }

    @Test
    public void aVideoPlaysOnceThePrerollWithNoSlotsHandsBack() throws InterruptedException {
        player.setVideo(FtvVideo.createFromId(EPISODE_3512));
        // waitFor fails the test if STARTED is not recorded within 30 s.
        waitFor(STARTED);

        // The preroll call is recorded before the start of the media, and the media still starts.
        assertEquals(PREROLL, actions.get(0));
        assertEquals(STARTED, actions.get(1));
        assertFalse(StandInServer.hits("/media/" + EPISODE_3512).isEmpty());
    }

    @Test
    public void anUnknownVideoShowsTheServerMessage() throws InterruptedException {
        player.setVideo(FtvVideo.createFromId("unknown-video"));
        waitFor(ERROR);

        // The error view shows the message text from the server's answer for the unknown id.
        TextView error = (TextView) activity.findViewById(fr.telrobex.player.ui.R.id.ftv_player_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString(), error.getText().toString().contains("Contenu indisponible"));
    }

    @Test
    public void theFullscreenButtonAndBackMoveThePlayerOverTheActivityAndBack() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The player's only child, followed as it moves into and out of fullscreen.
        View component = player.getChildAt(0);

        // The click takes effect after the main looper runs what it posted.
        activity.findViewById(fr.telrobex.player.ui.R.id.ftv_player_fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFullscreen());
        assertEquals(0, player.getChildCount());
        // In fullscreen the component leaves the player and sits in a container whose parent is
        // the activity's content view.
        assertSame(content, component.getParent().getParent());

        // Only an ACTION_UP for BACK is sent, and it leaves fullscreen with no idling of the
        // looper.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isFullscreen());
        assertSame(player, component.getParent());
        // The content view holds only the page again, so the fullscreen container is gone.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void theSettingsPanelNamesATrackWithNoLanguageAndOnlyBackClosesIt() {
        // Announces one audio track with a null language before the panel opens, so the panel
        // lists it.
        FtvPlayerBroadcaster.getInstance(activity, player.getAttributes().playerUUID)
                .sendAudioTracksDetected(new ArrayList<>(Collections.singletonList(new TrackFormat("1", null))));
        new FtvPlayerController(activity, player.getAttributes().playerUUID).showSettings();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup audio = (ViewGroup) activity.findViewById(fr.telrobex.player.ui.R.id.radio_audio);
        assertTrue(audio.isShown());
        // A track with no language is labelled "Français".
        assertEquals("Français", ((TextView) audio.getChildAt(0)).getText().toString());

        // A D-pad key leaves the panel open; only BACK closes it.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(audio.isShown());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(audio.isShown());
    }

    /**
     * Polls for up to 30 s, idling the main looper every 20 ms so that posted work runs; the final
     * message lists the actions recorded so far.
     */
    private void waitFor(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!actions.contains(action) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(action + " in " + actions, actions.contains(action));
    }
}
