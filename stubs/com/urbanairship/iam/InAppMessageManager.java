// Stand-in for Urban Airship's InAppMessageManager (urbanairship-core): stores the in-app messaging switch.
package com.urbanairship.iam;

public final class InAppMessageManager
{

  private boolean enabled;

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

}
