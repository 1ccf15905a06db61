// Stand-in for Urban Airship's UAirship (urbanairship-core): a plain holder of the push and in-app messaging switches.
package com.urbanairship;

import com.urbanairship.iam.InAppMessageManager;
import com.urbanairship.push.PushManager;

/**
 * The single Airship instance, ready at first use (there is no take-off to wait for).
 */
public final class UAirship
{

  private static UAirship instance;

  private final PushManager pushManager = new PushManager();

  private final InAppMessageManager inAppMessageManager = new InAppMessageManager();

  public static synchronized UAirship shared()
  {
    if (instance == null)
    {
      instance = new UAirship();
    }
    return instance;
  }

  private UAirship()
  {
  }

  public PushManager getPushManager()
  {
    return pushManager;
  }

  public InAppMessageManager getInAppMessagingManager()
  {
    return inAppMessageManager;
  }

}
