// Stand-in for Urban Airship's PushManager (urbanairship-core): stores the switches; no channel is ever registered.
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public final class PushManager
{

  private boolean pushEnabled;

  private boolean userNotificationsEnabled;

  private DefaultNotificationFactory notificationFactory;

  public void setPushEnabled(boolean enabled)
  {
    pushEnabled = enabled;
  }

  public boolean isPushEnabled()
  {
    return pushEnabled;
  }

  public void setUserNotificationsEnabled(boolean enabled)
  {
    userNotificationsEnabled = enabled;
  }

  public boolean isUserNotificationsEnabled()
  {
    return userNotificationsEnabled;
  }

  public void setNotificationFactory(DefaultNotificationFactory factory)
  {
    notificationFactory = factory;
  }

  /**
   * @return null, as this stand-in registers no channel
   */
  public String getChannelId()
  {
    return null;
  }

}
