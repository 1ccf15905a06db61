// Stand-in for the smartnsoft recyclerview library's span wrapper (com.smartnsoft.recyclerview.wrapper), written from the app's callers.
package com.smartnsoft.recyclerview.wrapper;

/**
 * A DiffUtil wrapper which spans a number of columns of a grid.
 */
public abstract class DiffUtilSpanRecyclerViewWrapper<BusinessObjectClass>
    extends DiffUtilSmartRecyclerViewWrapper<BusinessObjectClass>
{

  private final int spanSize;

  public DiffUtilSpanRecyclerViewWrapper(BusinessObjectClass businessObject, int type, int layoutId, int spanSize)
  {
    super(businessObject, type, layoutId);
    this.spanSize = spanSize;
  }

  public int getSpanSize()
  {
    return spanSize;
  }

}
