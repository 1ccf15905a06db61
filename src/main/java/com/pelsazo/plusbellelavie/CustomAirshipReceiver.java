/*
 * Decides, for each opened push notification, with or without an action button, whether the
 * message carries a deep link action. It returns true only when the message's actions include the
 * key "deep_link_action" or "^d".
 */
package com.pelsazo.plusbellelavie;

import android.content.Context;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.actions.ActionValue;

import java.util.Map;

/**
 * Custom UrbanAirship receiver.
 */
public final class CustomAirshipReceiver
    extends AirshipReceiver
{

  @Override
  protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
      ActionButtonInfo actionButtonInfo)
  {
    return computeOnNotificationOpenAction(notificationInfo);
  }

  @Override
  protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo)
  {
    return computeOnNotificationOpenAction(notificationInfo);
  }

  private boolean computeOnNotificationOpenAction(NotificationInfo notificationInfo)
  {
    // handle deeplink and open app only if a deeplink was retrieved from UA
    if (notificationInfo != null && notificationInfo.getMessage() != null)
    {
      // A null info, a null message, or a null or empty action map gives false.
      if ((notificationInfo.getMessage().getActions() != null) && (notificationInfo.getMessage().getActions().isEmpty() == false))
      {
        final Map<String, ActionValue> actions = notificationInfo.getMessage().getActions();
        return actions.containsKey("deep_link_action") || actions.containsKey("^d");
      }
    }
    return false;
  }

}
