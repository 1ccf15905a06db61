// Stand-in for the smartnsoft recyclerview library's wrapper (com.smartnsoft.recyclerview.wrapper), written from the app's callers.
package com.smartnsoft.recyclerview.wrapper;

import android.content.Context;
import android.view.View;

import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;

/**
 * One row of a recycler list: a business object, its view type and the layout it is shown with.
 */
public abstract class SmartRecyclerViewWrapper<BusinessObjectClass>
{

  private final BusinessObjectClass businessObject;

  private final int type;

  private final int layoutId;

  public SmartRecyclerViewWrapper(BusinessObjectClass businessObject, int type, int layoutId)
  {
    this.businessObject = businessObject;
    this.type = type;
    this.layoutId = layoutId;
  }

  public BusinessObjectClass getBusinessObject()
  {
    return businessObject;
  }

  public int getType()
  {
    return type;
  }

  public int getLayoutId()
  {
    return layoutId;
  }

  /**
   * The stable id of the row; a wrapper without business object is identified by its type.
   */
  public long getId()
  {
    return businessObject == null ? type : businessObject.hashCode();
  }

  /**
   * Creates the attributes (view holder) of a freshly inflated view, for the adapter.
   */
  public final SmartRecyclerAttributes<?> getNewViewAttributes(Context context, View view)
  {
    return (SmartRecyclerAttributes<?>) extractNewViewAttributes(context, view, businessObject);
  }

  /**
   * @return the {@link SmartRecyclerAttributes} that hold the view's references
   */
  protected abstract Object extractNewViewAttributes(Context context, View view, BusinessObjectClass businessObject);

}
