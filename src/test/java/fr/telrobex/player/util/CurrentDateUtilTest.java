/*
 * Checks CurrentDateUtil's clock. After syncCurrentDate, the returned date is the server time
 * moved on by the device time elapsed since the sync. With nothing synced, or with an expiration
 * in the past, the returned date follows the device clock.
 */
package fr.telrobex.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The player library's own test: a plain Application, not the app's.
@Config(application = Application.class)
public class CurrentDateUtilTest {

    private static final long HOUR = 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void syncedDateMovesOnWithTheDeviceClockThenExpiresAfterTenMinutes() throws Exception {
        // The server time is set an hour ahead so it cannot be mistaken for the device clock.
        // After the 50 ms sleep, the offset from it must be at least 50 ms and under 5 s.
        long serverTime = System.currentTimeMillis() + HOUR;
        CurrentDateUtil.syncCurrentDate(context, serverTime);
        Thread.sleep(50);
        long elapsed = CurrentDateUtil.getCurrentDate(context).getTime() - serverTime;
        assertTrue("server date moved on by " + elapsed, elapsed >= 50 && elapsed < 5000);

        // Once the ten minutes are over, the device clock is used again.
        context.getSharedPreferences("fr.telrobex.player.current.date", Context.MODE_PRIVATE).edit()
                .putLong("fr.telrobex.player.current.date.expiration.key", System.currentTimeMillis() - 1).commit();
        // Writing an expiration 1 ms in the past into the preferences takes the place of ten
        // minutes passing. The date must then be within 5 s of now.
        assertEquals(System.currentTimeMillis(), CurrentDateUtil.getCurrentDate(context).getTime(), 5000);
    }

    @Test
    public void deviceClockIsUsedWhenNothingWasSynced() {
        assertEquals(System.currentTimeMillis(), CurrentDateUtil.getCurrentDate(context).getTime(), 5000);
    }
}
