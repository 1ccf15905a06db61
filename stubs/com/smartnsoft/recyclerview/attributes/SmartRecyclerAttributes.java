// Stand-in for the smartnsoft recyclerview library's view holder (com.smartnsoft.recyclerview.attributes), written from the app's callers.
package com.smartnsoft.recyclerview.attributes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder of a wrapper: it binds the wrapper's business object to the row's views.
 */
public abstract class SmartRecyclerAttributes<BusinessObjectClass>
    extends RecyclerView.ViewHolder
{

  /**
   * The context the row's view was inflated with.
   */
  protected final Context context;

  /**
   * The identifier of the business object last bound, for subclasses that skip rebinding the same one.
   */
  protected int businessObjectIdentifier = -1;

  public SmartRecyclerAttributes(View view)
  {
    super(view);
    context = view.getContext();
  }

  /**
   * Called by the adapter on every full bind.
   */
  public void update(BusinessObjectClass businessObject, boolean isAttachedEvent)
  {
    onBusinessObjectUpdated(businessObject, isAttachedEvent);
  }

  public void onBusinessObjectUpdated(BusinessObjectClass businessObject, boolean isAttachedEvent)
  {
  }

}
