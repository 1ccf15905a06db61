/*
 * Checks that FtvPlayerController sends control events only to receivers registered for its player
 * UUID, and sends nothing once it is disabled. Two receivers, one for each UUID, collect
 * control-event intents; the controller seeks, is disabled and pauses, and idling the main looper
 * then delivers the queued broadcasts.
 */
package fr.telrobex.player.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FtvPlayerControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void controlEventsReachOnlyTheirPlayerWhileTheControllerIsEnabled() {
        List<Intent> player = receive("player");
        List<Intent> otherPlayer = receive("other-player");
        FtvPlayerController controller = new FtvPlayerController(context, "player");

        // Sent while the controller is enabled: one intent whose event key is 8 and whose seek
        // position is 90.
        controller.seekTo(90);
        controller.disable();
        // Sent after disable(), so it produces no intent, which keeps the player's list at one.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, player.size());
        assertEquals(8, player.get(0).getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1));
        assertEquals(90, player.get(0).getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", -1));
        assertTrue(otherPlayer.isEmpty());
    }

    /**
     * Registers a receiver for control events of this UUID and returns the list it fills.
     */
    private List<Intent> receive(String playerUUID) {
        final List<Intent> received = new ArrayList<>();
        new FtvPlayerBroadcastReceiver(context, playerUUID) {
            @Override
            public String[] getActionFilter() {
                return new String[]{"fr.telrobex.player.ACTION_CONTROL_EVENT"};
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }.register();
        return received;
    }
}
