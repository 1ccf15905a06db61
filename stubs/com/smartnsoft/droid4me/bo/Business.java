// Stand-in for the droid4me framework's business objects (com.smartnsoft.droid4me.bo), written from the app's callers.
package com.smartnsoft.droid4me.bo;

import java.io.InputStream;
import java.util.Date;

/**
 * Container of the types shared by the web-service and cache layers.
 */
public final class Business
{

  /**
   * Where a value comes from: the network (an URI streamer) or the persistence (an IO streamer).
   */
  public enum Source
  {
    UriStreamer, IOStreamer
  }

  /**
   * A stream of data together with the date it was produced.
   */
  public static class InputAtom
  {

    public final Date timestamp;

    public final InputStream inputStream;

    public InputAtom(Date timestamp, InputStream inputStream)
    {
      this.timestamp = timestamp;
      this.inputStream = inputStream;
    }

  }

  private Business()
  {
  }

}
