// Stand-in for AT Internet's Screen (com.atinternet.tracker): a screen view, sent as one hit with its custom variables.
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

public class Screen
{

  public final class CustomVars
  {

    public CustomVar add(int id, String value, CustomVar.CustomVarType type)
    {
      final CustomVar customVar = new CustomVar(id, value, type);
      customVars.add(customVar);
      return customVar;
    }

  }

  private final Tracker tracker;

  private final String[] labels;

  private final List<CustomVar> customVars = new ArrayList<>();

  Screen(Tracker tracker, String name, String chapter1, String chapter2)
  {
    this.tracker = tracker;
    this.labels = new String[]{chapter1, chapter2, name};
  }

  public CustomVars CustomVars()
  {
    return new CustomVars();
  }

  public void sendView()
  {
    final StringBuilder parameters = new StringBuilder();
    for (final CustomVar customVar : customVars)
    {
      parameters.append('&').append(customVar.toParameter());
    }
    tracker.send("screen", labels, parameters.toString());
  }

}
