// Stand-in for Urban Airship's AirshipReceiver (urbanairship-core): turns an "opened" broadcast into the app's callbacks and runs its deep-link action.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;

/**
 * On {@link #ACTION_NOTIFICATION_OPENED}, builds the notification from the intent's extras and calls
 * {@link #onNotificationOpened(Context, NotificationInfo)}, or its form with the action button when
 * {@link #EXTRA_NOTIFICATION_BUTTON_ID} is set; then runs the push's deep-link action, if any, and when the callback returned false,
 * starts the app's launcher activity.
 */
public class AirshipReceiver
    extends BroadcastReceiver
{

  public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";

  /**
   * The push's data (a Bundle, see {@link PushMessage}).
   */
  public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";

  public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

  public static class NotificationInfo
  {

    private final PushMessage message;

    public NotificationInfo(PushMessage message)
    {
      this.message = message;
    }

    public PushMessage getMessage()
    {
      return message;
    }

  }

  public static class ActionButtonInfo
  {

    private final String buttonId;

    public ActionButtonInfo(String buttonId)
    {
      this.buttonId = buttonId;
    }

  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) == false)
    {
      return;
    }
    final Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH_MESSAGE);
    final NotificationInfo notificationInfo = new NotificationInfo(new PushMessage(pushBundle == null ? new Bundle() : pushBundle));
    final String buttonId = intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID);
    final boolean handled = buttonId == null ? onNotificationOpened(context, notificationInfo) : onNotificationOpened(context, notificationInfo, new ActionButtonInfo(buttonId));
    // The deep-link action (by its name or its short name) views its URI in this app
    for (final String name : new String[] { "deep_link_action", "^d" })
    {
      final ActionValue deepLink = notificationInfo.getMessage().getActions().get(name);
      if (deepLink != null && deepLink.getString() != null)
      {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink.getString())).setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        break;
      }
    }
    if (handled == false)
    {
      final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      if (launchIntent != null)
      {
        context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    }
  }

  /**
   * @return true when the app handles the opening itself, false to have its launcher activity started
   */
  protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo)
  {
    return false;
  }

  protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo)
  {
    return false;
  }

}
