// Stand-in for Urban Airship's ActionValue (urbanairship-core): the value given to one action of a push.
package com.urbanairship.actions;

public final class ActionValue
{

  private final Object value;

  public ActionValue(Object value)
  {
    this.value = value;
  }

}
