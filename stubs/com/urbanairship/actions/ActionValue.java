// Stand-in for Urban Airship's ActionValue (urbanairship-core): the value given to one action of a push.
package com.urbanairship.actions;

public final class ActionValue
{

  private final Object value;

  public ActionValue(Object value)
  {
    this.value = value;
  }

  /**
   * @return the value when it is a string, else null
   */
  public String getString()
  {
    return value instanceof String ? (String) value : null;
  }

}
