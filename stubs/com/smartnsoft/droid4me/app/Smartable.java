// Stand-in for the droid4me framework's Smartable (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * A screen (activity or fragment) which follows the {@link LifeCycle}.
 */
public interface Smartable<A>
    extends Smarted<A>, LifeCycle
{

  Logger log = LoggerFactory.getInstance(Smartable.class);

}
