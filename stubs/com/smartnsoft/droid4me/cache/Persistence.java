// Stand-in for the droid4me framework's persistence (com.smartnsoft.droid4me.cache), written from the app's callers.
package com.smartnsoft.droid4me.cache;

import java.io.IOException;
import java.util.Arrays;

import com.smartnsoft.droid4me.bo.Business;

/**
 * A store of input streams keyed by URI. The application sets {@link #CACHE_DIRECTORY_PATHS}, {@link #INSTANCES_COUNT}
 * and {@link #IMPLEMENTATION_FQN} at start; {@link #getInstance(int)} then creates each instance once, by reflection,
 * through the implementation's {@code (String storageDirectoryPath, int instanceIndex)} constructor.
 */
public abstract class Persistence
{

  public static class PersistenceException
      extends Exception
  {

    public PersistenceException(String message, Throwable cause)
    {
      super(message, cause);
    }

  }

  public static String[] CACHE_DIRECTORY_PATHS;

  public static int INSTANCES_COUNT = 1;

  public static String IMPLEMENTATION_FQN;

  private static Persistence[] instances = new Persistence[0];

  public static synchronized Persistence getInstance(int index)
  {
    if (index >= instances.length)
    {
      instances = Arrays.copyOf(instances, Math.max(index + 1, INSTANCES_COUNT));
    }
    if (instances[index] == null)
    {
      try
      {
        instances[index] = (Persistence) Class.forName(IMPLEMENTATION_FQN).getConstructor(String.class, int.class).newInstance(CACHE_DIRECTORY_PATHS[index], index);
      }
      catch (Exception exception)
      {
        throw new IllegalStateException("Cannot create the persistence instance " + index + " of '" + IMPLEMENTATION_FQN + "'", exception);
      }
    }
    return instances[index];
  }

  protected final String storageDirectoryPath;

  protected final int instanceIndex;

  protected Persistence(String storageDirectoryPath, int instanceIndex)
  {
    this.storageDirectoryPath = storageDirectoryPath;
    this.instanceIndex = instanceIndex;
  }

  /**
   * @return the stored atom for this URI, or {@code null} when none is stored
   */
  public abstract Business.InputAtom extractInputStream(String uri)
      throws IOException;

  /**
   * Consumes the atom's stream and stores its bytes and date under the URI.
   *
   * @return a new atom whose stream re-reads the stored bytes, or {@code null} when the atom's stream could not be read
   */
  public abstract Business.InputAtom flushInputStream(String uri, Business.InputAtom inputAtom);

}
