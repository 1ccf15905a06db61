/*
 * Checks that TimeKeeper takes its server lag from the latest pair of dates it is given, not from
 * a mix of both pairs. The test works on a fresh keeper by clearing the shared instance through
 * reflection, and clears it again afterwards so later tests build their own.
 */
package com.pelsazo.plusbellelavie.ws;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeKeeperTest
{

  @Test
  public void aServerTimeSetAfterTheDeviceClockMovedKeepsItsOwnLag()
      throws Exception
  {
    // A keeper of its own, forgotten afterwards, as the instance is shared
    final Field instance = TimeKeeper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    try
    {
      final TimeKeeper keeper = TimeKeeper.getInstance();
      // Each pair differs by 5000 ms, and the second pair is 3600000 ms later; the lag must stay
      // 5000 and must not absorb that hour.
      keeper.setServerTime(new Date(1521021605000L), new Date(1521021600000L));
      // The device clock was put one hour forward since
      keeper.setServerTime(new Date(1521025205000L), new Date(1521025200000L));
      final Field lag = TimeKeeper.class.getDeclaredField("serverLagInMilliseconds");
      lag.setAccessible(true);
      assertEquals(5000L, lag.get(keeper));
    }
    finally
    {
      instance.set(null, null);
    }
  }

}
