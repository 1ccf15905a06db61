// Stand-in for Urban Airship's DefaultNotificationFactory (urbanairship-core): holds the notifications' icon and colour.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory
{

  private int smallIconId;

  private int color;

  public DefaultNotificationFactory(Context context)
  {
  }

  public void setSmallIconId(int smallIconId)
  {
    this.smallIconId = smallIconId;
  }

  public void setColor(int color)
  {
    this.color = color;
  }

}
