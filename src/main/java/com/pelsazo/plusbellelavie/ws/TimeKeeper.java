package com.pelsazo.plusbellelavie.ws;

import android.os.SystemClock;

import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The goal is to provide methods to be able to determine the current good date (even in the case where the user
 * would have changed the date of his phone).
 * <p/>
 * <ul>
 * <li>it is possible to initialize the real date by send the server date and the corresponding client date;</li>
 * <li>regularly, the clock of the client is used to refine the server date.</li>
 * </ul>
 * <p/>
 * <p/>
 * The "real" date is managed as lag between the initial server date and the client date.
 */
public final class TimeKeeper
{

  private static final Logger log = LoggerFactory.getInstance(TimeKeeper.class);

  /**
   * The frequency of the TimerTask which calculates the current date.
   */
  private static long WAKE_UP_FREQUENCY_IN_MILLISECONDS = 30 * 1000;

  /**
   * Pairs a value with SystemClock.elapsedRealtime taken when it was set. That clock counts from
   * boot and does not move when the user changes the wall clock, so the gap stays meaningful.
   */
  public static final class ValueDate<T>
  {

    private T value;

    // The last time of the update.
    private long timestamp = 0;

    /**
     * @return the value.
     */
    public T getValue()
    {
      return value;
    }

    /**
     * @param value the object that meant to !!be!! set as new value.
     */
    public void setValue(T value)
    {
      this.value = value;
      this.timestamp = SystemClock.elapsedRealtime();
    }

    /**
     * @return gap of the time between now and the last update in milliseconds.
     */
    public long getGapInMilliseconds()
    {
      return SystemClock.elapsedRealtime() - timestamp;
    }

  }

  /**
   * Created eagerly when the class loads, so the null check in getInstance only acts as a
   * fallback.
   */
  private static volatile TimeKeeper instance = new TimeKeeper();

  /**
   * @return the singleton of {@link TimeKeeper}, it will be instantiated if necessary.
   */
  public static TimeKeeper getInstance()
  {
    if (instance == null)
    {
      synchronized (TimeKeeper.class)
      {
        if (instance == null)
        {
          instance = new TimeKeeper();
        }
      }
    }
    return instance;
  }

  /**
   * Represents the last date that was cached.
   */
  private final ValueDate<Date> cachedNow = new ValueDate<Date>();

  /**
   * The last server time known, expressed as a lag relatively to the client clock.
   */
  private Long serverLagInMilliseconds = null;

  /**
   * The elapsed real time at which the local date was last remembered.
   */
  private Long lastLocalElapsedTimeInMilliseconds;

  /**
   * The timestamp corresponding to the last time seen on the client side, as the local system clock.
   */
  private long localTimestamp;

  private TimeKeeper()
  {
    // Calculates the first cached value
    computeCachedNow();

    // The cached value is computed before the timer starts, so getNow never reads a null value.
    final Timer timer = new Timer("timeKeeper");
    final TimerTask task = new TimerTask()
    {
      @Override
      public void run()
      {
        computeCachedNow();
      }
    };
    timer.schedule(task, WAKE_UP_FREQUENCY_IN_MILLISECONDS, WAKE_UP_FREQUENCY_IN_MILLISECONDS);
  }

  /**
   * @return the current coherent <code>Date</code>, based on the local clock when no server time was set through
   *         {@link #setServerTime(java.util.Date, java.util.Date)}
   */
  public synchronized Date getNow()
  {
    // Returns the cached date plus the boot-clock time since it was cached. For example, a cached
    // 12:00:00 with a 12,000 ms gap gives 12:00:12. A wall-clock change only shows up at the next
    // refresh.
    return new Date(cachedNow.getValue().getTime() + cachedNow.getGapInMilliseconds());
  }

  /**
   * @return the current coherent time as measured in milliseconds
   */
  public long getNowInMillis()
  {
    return getNow().getTime();
  }

  /**
   * Indicates whether the server time was set or not.
   *
   * @return <code>true</code> if the server time was already set.
   */
  public boolean hasServerTime()
  {
    return serverLagInMilliseconds != null;
  }

  /**
   * Sets the initial <code>serverTime</code> value, at the local computing time <code>localTime</code>.
   *
   * @param serverTime the date time as received from the server.
   * @param localTime  the date as computed with the local time (on the client server), and which is associated with the server date.
   */
  public void setServerTime(Date serverTime, Date localTime)
  {
    // Lag is server minus local: server 12:00:05 and local 12:00:00 give +5000 ms. It takes effect
    // at the next refresh, up to 30 s later.
    serverLagInMilliseconds = serverTime.getTime() - localTime.getTime();
    // The fresh lag already accounts for any earlier change of the device clock
    lastLocalElapsedTimeInMilliseconds = null;
    rememberLocalDate(localTime);
  }

  /**
   * Positions the local time.
   *
   * @param localTime the date that is held locally and that must be used to know the current server time.
   */
  public void setLocalDate(Date localTime)
  {
    // Local dates are ignored until a server time has been set.
    if (serverLagInMilliseconds == null)
    {
      return;
    }
    rememberLocalDate(localTime);
  }

  private synchronized void computeCachedNow()
  {
    final Date localDate = new Date();
    if (serverLagInMilliseconds == null)
    {
      // We set the local device time by default
      cachedNow.setValue(localDate);
    }
    else
    {
      // Apply the correction
      final Date adjustedLocalDate = new Date(localDate.getTime() + serverLagInMilliseconds);
      cachedNow.setValue(adjustedLocalDate);
    }
  }

  /**
   * Are used to remember the local date as a patch to the difference of wall clock time from the last time it was received by this device. It is used to adapt the
   * server time for the user, even when he would have changed his client device clock.
   *
   * @param localTime the local time
   */
  private void rememberLocalDate(Date localTime)
  {
    final long localTimestampInMilliseconds = localTime.getTime();
    final long systemMillis = SystemClock.elapsedRealtime();
    if (lastLocalElapsedTimeInMilliseconds != null)
    {
      // Each bracket is wall clock minus boot clock. If the user moves the clock forward by 60,000
      // ms, dateGap is −60,000 and the lag drops by the same amount, so local time plus lag stays
      // the same.
      final long dateGap = (localTimestamp - lastLocalElapsedTimeInMilliseconds) - (localTimestampInMilliseconds - systemMillis);
      serverLagInMilliseconds += dateGap;
    }
    // Ok, now this time was definitely seen
    lastLocalElapsedTimeInMilliseconds = systemMillis;
    localTimestamp = localTimestampInMilliseconds;
  }

}
