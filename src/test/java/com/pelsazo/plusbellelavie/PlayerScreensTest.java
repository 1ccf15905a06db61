/*
 * Plays videos through the app's player screens under Robolectric, with a shadow that gives
 * SurfaceView a surface. Before each test a receiver on the application's LocalBroadcastManager
 * records every player-started broadcast in actions. waitFor then polls, idling the main looper,
 * until that action arrives and the server shows the video's media request. The tests cover
 * playback inside an article, a full-screen player that back closes, the fullscreen button with
 * its landscape orientation and back handling, and the logging of a player error. back sends a
 * full key press and idles the looper, so the screens handle it as they would a real key.
 */
package com.pelsazo.plusbellelavie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.pelsazo.plusbellelavie.player.PBLVPlayer;

import fr.telrobex.player.core.exception.FtvPlayerException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.Isolation;
import standin.StandInServer;

/**
 * The app's player screens, playing the stand-in server's videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.SurfaceViewWithASurface.class)
public class PlayerScreensTest
{

  /**
   * The action the player library broadcasts when playback starts; the receiver's filter matches
   * only this action.
   */
  private static final String STARTED = "fr.telrobex.player.ACTION_MEDIA_STARTED";

  /**
   * JUnit builds a new instance per test, so each test starts with an empty list that its own
   * receiver fills.
   */
  private final List<String> actions = new ArrayList<>();

  @Before
  public void listenToThePlayers()
      throws ReflectiveOperationException
  {
    // The manager is forgotten before registering, so the receiver binds to this test's
    // application and not to one left by an earlier test.
    unbindTheBroadcastManager();
    StandInServer.ensureStarted();
    StandInServer.clearHits();
    // Registered on the application's manager, so it hears the players of every activity this test
    // launches.
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        actions.add(intent.getAction());
      }
    }, new IntentFilter(STARTED));
  }

  @After
  public void unbindTheBroadcastManager()
      throws ReflectiveOperationException
  {
    // The support library's local broadcast manager would keep another test's application for this test's receivers
    Isolation.forgetLocalBroadcastManager();
  }

  @Test
  public void theArticleOfAReplayVideoPlaysItInThePage()
      throws Exception
  {
    final Activity article = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("contentIdExtra", 2001));
    assertTrue(article.findViewById(R.id.player).isShown());
    waitFor(() -> actions.contains(STARTED));
    // A request for the video's media path shows the player fetched the video itself, not only its
    // page.
    assertFalse(StandInServer.hits("/media/c5a1b2d4-0000-4000-8000-000000002001").isEmpty());
  }

  @Test
  public void thePunchlinePlaysFullScreen()
      throws Exception
  {
    final Activity activity = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("siIdExtra",
        "c5a1b2d4-0000-4000-8000-000000003001").putExtra("slugExtra", "la-punchline-de-roland"));
    // Its views stand over the whole activity, with no button to leave
    assertEquals(0, ((PBLVPlayer) activity.findViewById(R.id.player)).getChildCount());
    // No fullscreen button is shown, since this screen is already full screen.
    assertFalse(activity.findViewById(fr.telrobex.player.ui.R.id.ftv_player_fullscreen).isShown());
    waitFor(() -> actions.contains(STARTED));
    assertFalse(StandInServer.hits("/media/c5a1b2d4-0000-4000-8000-000000003001").isEmpty());

    // A single back closes this screen, with no fullscreen step before it.
    back(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theFullscreenButtonTurnsTheScreenAndBackLeavesFullscreenFirst()
      throws Exception
  {
    final Activity article = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("contentIdExtra", 2001));
    final PBLVPlayer player = (PBLVPlayer) article.findViewById(R.id.player);
    // Idling lets the click's posted work switch the player to full screen and request landscape.
    article.findViewById(fr.telrobex.player.ui.R.id.ftv_player_fullscreen).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(player.isFullscreen());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, article.getRequestedOrientation());

    // The first back only leaves full screen; the article stays open.
    back(article);
    assertFalse(player.isFullscreen());
    assertFalse(article.isFinishing());
  }

  @Test
  public void aPlayerErrorIsReportedWithItsDetails()
      throws Exception
  {
    ShadowLog.clear();
    // An identifier the server does not know makes the player fail, and it logs the failure under
    // the PBLVPlayer tag.
    AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("siIdExtra", "unknown-video"));
    waitFor(() -> ShadowLog.getLogsForTag("PBLVPlayer").isEmpty() == false);
    // The first log entry's throwable is cast to FtvPlayerException so its error details can be
    // read.
    final String details = ((FtvPlayerException) ShadowLog.getLogsForTag("PBLVPlayer").get(0).throwable).getErrorDetails();
    assertTrue(details, details.contains("\"program\":\"unknown-video\"") && details.contains("Contenu indisponible"));
  }

  private static void back(Activity activity)
  {
    // Back is sent as a down then an up event, as a physical key would send it.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Polls for up to 30 seconds of wall-clock time. Each round advances the main looper by 50 ms of
   * simulated time and sleeps 20 ms, so background network threads can progress, then fails
   * through the final assertion if the condition never held.
   */
  private static void waitFor(java.util.function.BooleanSupplier condition)
      throws InterruptedException
  {
    final long end = System.currentTimeMillis() + 30000;
    while (condition.getAsBoolean() == false && System.currentTimeMillis() < end)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

}
