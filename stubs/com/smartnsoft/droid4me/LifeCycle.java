// Stand-in for the droid4me framework's LifeCycle (com.smartnsoft.droid4me), written from the app's callers.
package com.smartnsoft.droid4me;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The life cycle of a screen: display objects, then business objects, then fulfilment (once) and synchronization (each time).
 */
public interface LifeCycle
{

  /**
   * Raised when the business objects of a screen cannot be retrieved.
   */
  class BusinessObjectUnavailableException
      extends Exception
  {

    public BusinessObjectUnavailableException(String message)
    {
      super(message);
    }

    public BusinessObjectUnavailableException(Throwable cause)
    {
      super(cause);
    }

    public BusinessObjectUnavailableException(String message, Throwable cause)
    {
      super(message, cause);
    }

  }

  /**
   * A class carrying this annotation retrieves its business objects on a worker thread.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @Inherited
  @interface BusinessObjectsRetrievalAsynchronousPolicy
  {

  }

  void onRetrieveDisplayObjects();

  void onRetrieveBusinessObjects()
      throws BusinessObjectUnavailableException;

  void onFulfillDisplayObjects();

  void onSynchronizeDisplayObjects();

  /**
   * Retrieves the business objects again when asked, then synchronizes the display, and runs {@code onOver} on the UI thread.
   */
  void refreshBusinessObjectsAndDisplay(boolean retrieveBusinessObjects, Runnable onOver, boolean immediately);

}
