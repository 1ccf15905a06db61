package com.pelsazo.plusbellelavie.player;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.log.AndroidLogger;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.pelsazo.plusbellelavie.fragment.BaseArticleFragment;

import fr.telrobex.player.FtvPlayer;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideoId;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.ContextUtil;

import org.json.JSONObject;

/**
 * A {@link FtvPlayer} which reports the player errors and broadcasts its display changes.
 * <p/>
 */
public final class PBLVPlayer
    extends FtvPlayer
{

  /**
   * An interface related to a listener that will be notified when the navigation button related to a {@link PBLVPlayer} is clicked.
   */
  public interface NavigationOnClickListener
  {

    /**
     * Called when the navigation button has been clicked.
     *
     * @param view the view representing the navigation button
     */
    void onNavigationOnClickListener(View view);

  }

  /**
   * An interface related to a listener that will be notified when the share button related to a {@link PBLVPlayer} is clicked.
   */
  public interface ShareOnClickListener
  {

    /**
     * Called when the share button has been clicked.
     *
     * @param view the view representing the share button
     */
    void onShareOnClickListener(View view);

  }

  /**
   * Selects toolbar behaviour through setPlayerMode: article_video keeps the toolbar disallowed,
   * punchline allows it.
   */
  public enum PlayerMode
  {
    article_video, punchline
  }

  public interface PlayerAnalytics
  {

    String getContentSlug();

    void sendTouchEvent(boolean isInit);
  }

  /**
   * Key under which the failing video id is stored in the JSON error report.
   */
  private static final String EXTRA_PROGRAM = "program";

  private static final AndroidLogger log = new AndroidLogger(PBLVPlayer.class);

  private Toolbar toolbar;

  /**
   * The listener that will be notified when the navigation button is clicked.
   */
  private NavigationOnClickListener navigationOnClickListener;

  /**
   * The listener that will be notified when the share button is clicked.
   */
  private ShareOnClickListener shareOnClickListener;

  private PlayerAnalytics playerAnalytics;

  private FtvPlayerBroadcastReceiver playerBroadcastReceiver;

  private View share;

  private DisplayMode displayMode;

  private PlayerMode playerMode;


  public PBLVPlayer(Context context)
  {
    super(context);
    initialize();
  }

  public PBLVPlayer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public PBLVPlayer(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initialize();
  }

  public PBLVPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize();
  }

  /**
   * Every constructor calls this after super, so the receiver exists before onAttachedToWindow
   * registers it; it is bound to this player's UUID.
   */
  private void initialize()
  {
    setAutoStart(true);
    setAutoPlayOnResume(true);
    playerBroadcastReceiver = new FtvPlayerBroadcastReceiver(getContext(), getAttributes().playerUUID)
    {
      @Override
      public String[] getActionFilter()
      {
        return new String[]{"fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN", "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN", //
            "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN", "fr.telrobex.player.ACTION_PLAYER_ON_ERROR", //
            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED", "fr.telrobex.player.ACTION_CONTROL_EVENT", "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED"};
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
        // Intents judged not to concern this player are dropped before any handling, the base
        // class handling included.
        if (isPlayerConcerned(intent) == false)
        {
          return;
        }

        if ("fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN".equals(intent.getAction()))
        {
          setToolbarVisibility(View.GONE);
        }
        else if ("fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN".equals(intent.getAction()))
        {
          setToolbarVisibility(View.VISIBLE);
        }
        else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(intent.getAction()))
        {
          final JSONObject crashlyticsLogs = new JSONObject();
          // Falls back to -1 when the intent carries no error code.
          final int playerOnErrorCode = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1);
          final String playerOnErrorDetails = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS");
          // StringBuilder appends a null extra as the text "null", so a message "Timeout" with no
          // details gives "Timeout\nnull".
          final StringBuilder playerOnErrorMessage = new StringBuilder().append(intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE"));
          playerOnErrorMessage.append("\n").append(playerOnErrorDetails);
          // If the video extra is absent, reading its value throws and the error is only logged,
          // not reported.
          try
          {
            final String videoId = ((FtvVideoId) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO")).value;
            crashlyticsLogs.put(EXTRA_PROGRAM, videoId);
            crashlyticsLogs.put("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", playerOnErrorCode);
            crashlyticsLogs.put("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE", playerOnErrorMessage);
            crashlyticsLogs.put("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS", playerOnErrorDetails);
            crashlyticsLogs.put("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE", intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE"));
            final FtvPlayerException playerException = new FtvPlayerException();
            playerException.addExtraDetails(crashlyticsLogs.toString());
            if (log.isWarnEnabled())
            {
              log.warn("An error occured while playing the video with id '" + videoId + "'", playerException);
            }
            // The issue is reported with the JSON summary attached as extra details of the
            // exception.
            ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(true, playerException);
          }
          catch (Exception exc)
          {
            if (log.isWarnEnabled())
            {
              log.warn("Cannot build the crashlytics log", exc);
            }
          }
        }
        else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(intent.getAction()))
        {
          final PlayerAnalytics playerAnalytics = PBLVPlayer.this.playerAnalytics;
        }
        else if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(intent.getAction()))
        {
          if (log.isDebugEnabled())
          {
            log.debug("Received an action control from the player");
          }
        }

        // The base receiver still gets every concerned intent, after the local handling above.
        super.onReceive(context, intent);
      }
    };
  }

  /**
   * Sets the listener that will be notified when the displayed navigation button is clicked.
   *
   * @param listener the listener to notify
   */
  public void setNavigationOnClickListener(NavigationOnClickListener listener)
  {
    navigationOnClickListener = listener;
  }

  /**
   * Sets the listener that will be notified when the displayed share button is clicked.
   *
   * @param listener the listener to notify
   */
  public void setShareOnClickListener(ShareOnClickListener listener)
  {
    shareOnClickListener = listener;
  }

  public void setPlayerAnalytics(PlayerAnalytics playerAnalytics)
  {
    this.playerAnalytics = playerAnalytics;
  }

  /**
   * Stays false until setPlayerMode is called with punchline.
   */
  boolean canDisplayToolbar = false;

  /**
   * A null mode throws NullPointerException at the switch, leaving the current mode unchanged.
   */
  public void setPlayerMode(PlayerMode mode)
  {
    switch (mode)
    {
      case article_video:
        canDisplayToolbar = false;
        break;
      case punchline:
        canDisplayToolbar = true;
        break;
      default:
        break;
    }
    playerMode = mode;
  }

  public PlayerMode getPlayerMode()
  {
    return playerMode;
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Paired with the unregister in onDetachedFromWindow, so player broadcasts are only handled
    // while the view is in a window.
    playerBroadcastReceiver.register();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();

    playerBroadcastReceiver.unregister();
  }

  /**
   * Listeners read a boolean extra stored under the action name itself, true when the player is
   * now fullscreen.
   */
  @Override
  protected void onDisplayHasChanged(DisplayMode displayMode)
  {
    super.onDisplayHasChanged(displayMode);
    // Notifies the local listeners whether the player is now in fullscreen
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BaseArticleFragment.ON_FTV_PLAYER_DISPLAY_HAS_CHANGED_ACTION).putExtra("onFtvPlayerDisplayHasChangedAction",
        isDisplayModeFullscreen()));
  }

  /**
   * Driven by the control shown and hidden broadcasts and by turnOffFullScreenMode.
   */
  private void setToolbarVisibility(int visibility)
  {
    if (toolbar != null)
    {
      final boolean canDisplayToolbar = this.canDisplayToolbar;
    }
  }
  /**
   * Hides the toolbar first, then passes the argument unchanged, so true requests fullscreen and
   * false leaves it.
   */
  public void turnOffFullScreenMode(boolean fullScreenMode)
  {
    setToolbarVisibility(View.GONE);
    goFullscreenMode(fullScreenMode);
  }

  @Override
  protected void goFullscreenMode(boolean isFullscreen)
  {
    super.goFullscreenMode(isFullscreen);
  }

  public void hideFullscreenButton()
  {
    // The player's views may stand over the activity, in fullscreen; back then goes to the activity
    getAttributes().fullscreenInOutEnabled = false;
    ContextUtil.getActivity(getContext()).findViewById(fr.telrobex.player.ui.R.id.ftv_player_fullscreen).setVisibility(View.GONE);
  }

  public void setShareVisibility(int visible)
  {
  }


}
