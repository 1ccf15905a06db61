// Stand-in for the droid4me framework's cached values (com.smartnsoft.droid4me.cache), written from the app's callers.
package com.smartnsoft.droid4me.cache;

/**
 * Container of the types shared by the cached values.
 */
public final class Values
{

  /**
   * Is told where a cached value came from; the application always passes {@code null}.
   */
  public interface CachingEvent
  {
  }

  /**
   * Raised when a value can be had neither from the cache nor from its source; the cause tells why.
   */
  public static class CacheException
      extends Exception
  {

    public CacheException(String message, Throwable cause)
    {
      super(message, cause);
    }

    public CacheException(Throwable cause)
    {
      super(cause);
    }

  }

  private Values()
  {
  }

}
