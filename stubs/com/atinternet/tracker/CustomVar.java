// Stand-in for AT Internet's CustomVar (com.atinternet.tracker): one custom variable of a screen view.
package com.atinternet.tracker;

public class CustomVar
{

  /**
   * The scope of a custom variable, and the prefix of its hit parameter.
   */
  public enum CustomVarType
  {
    App("x");

    private final String prefix;

    CustomVarType(String prefix)
    {
      this.prefix = prefix;
    }
  }

  private final int id;

  private final String value;

  private final CustomVarType type;

  CustomVar(int id, String value, CustomVarType type)
  {
    this.id = id;
    this.value = value;
    this.type = type;
  }

  /**
   * @return the hit parameter, such as {@code x2=4}
   */
  String toParameter()
  {
    return type.prefix + id + "=" + Tracker.encode(String.valueOf(value));
  }

}
