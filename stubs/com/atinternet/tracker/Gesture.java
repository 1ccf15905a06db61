// Stand-in for AT Internet's Gesture (com.atinternet.tracker): a touch or an exit, sent as one hit.
package com.atinternet.tracker;

public class Gesture
{

  private final Tracker tracker;

  private final String[] labels;

  Gesture(Tracker tracker, String name, String... chapters)
  {
    this.tracker = tracker;
    this.labels = new String[chapters.length + 1];
    System.arraycopy(chapters, 0, labels, 0, chapters.length);
    labels[chapters.length] = name;
  }

  public void sendTouch()
  {
    tracker.send("touch", labels, "");
  }

  public void sendExit()
  {
    tracker.send("exit", labels, "");
  }

}
