// Stand-in for the smartnsoft recyclerview library's DiffUtil wrapper (com.smartnsoft.recyclerview.wrapper), written from the app's callers.
package com.smartnsoft.recyclerview.wrapper;

/**
 * A wrapper whose content is compared through {@link #getDiffUtilHashCode()} when the list is diffed.
 */
public abstract class DiffUtilSmartRecyclerViewWrapper<BusinessObjectClass>
    extends SmartRecyclerViewWrapper<BusinessObjectClass>
{

  public DiffUtilSmartRecyclerViewWrapper(BusinessObjectClass businessObject, int type, int layoutId)
  {
    super(businessObject, type, layoutId);
  }

  /**
   * Two wrappers of the same item with equal values show the same content.
   */
  public abstract long getDiffUtilHashCode();

}
