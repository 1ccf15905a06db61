// Stand-in for the droid4me framework's Smarted (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import android.os.Handler;

/**
 * An entity holding an aggregate and a handler on the main thread.
 */
public interface Smarted<A>
{

  A getAggregate();

  void setAggregate(A aggregate);

  Handler getHandler();

}
