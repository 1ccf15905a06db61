// Stand-in for Crashlytics (Fabric's crash reporter): a plain no-op, as no crash report leaves this machine.
package com.crashlytics.android;

public final class Crashlytics
{

  /**
   * Would attach a custom key to the next crash report; does nothing here.
   */
  public static void setString(String key, String value)
  {
  }

  private Crashlytics()
  {
  }

}
