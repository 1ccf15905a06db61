// Stand-in for the smartnsoft recyclerview library's DiffUtil adapter and callback (com.smartnsoft.recyclerview.adapter), written from the app's callers.
package com.smartnsoft.recyclerview.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;

import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSmartRecyclerViewWrapper;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link SmartRecyclerAdapter} which applies a new list of wrappers through {@link DiffUtil}, handing change
 * payloads to {@link #onBindViewHolderCustom(SmartRecyclerAttributes, int, Object)}.
 */
public class DiffUtilSmartRecyclerAdapter
    extends SmartRecyclerAdapter
{

  /**
   * Compares two lists of wrappers: the same item has the same id and type, the same content the same
   * {@link DiffUtilSmartRecyclerViewWrapper#getDiffUtilHashCode()}.
   */
  public static class SmartDiffUtilCallback
      extends DiffUtil.Callback
  {

    private final List<? extends SmartRecyclerViewWrapper<?>> oldWrappers;

    private final List<? extends SmartRecyclerViewWrapper<?>> newWrappers;

    public SmartDiffUtilCallback(List<? extends SmartRecyclerViewWrapper<?>> oldWrappers, List<? extends SmartRecyclerViewWrapper<?>> newWrappers)
    {
      this.oldWrappers = oldWrappers;
      this.newWrappers = newWrappers;
    }

    @Override
    public int getOldListSize()
    {
      return oldWrappers.size();
    }

    @Override
    public int getNewListSize()
    {
      return newWrappers.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
      final SmartRecyclerViewWrapper<?> oldWrapper = oldWrappers.get(oldItemPosition);
      final SmartRecyclerViewWrapper<?> newWrapper = newWrappers.get(newItemPosition);
      return oldWrapper.getId() == newWrapper.getId() && oldWrapper.getType() == newWrapper.getType();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
      final SmartRecyclerViewWrapper<?> oldWrapper = oldWrappers.get(oldItemPosition);
      final SmartRecyclerViewWrapper<?> newWrapper = newWrappers.get(newItemPosition);
      return oldWrapper instanceof DiffUtilSmartRecyclerViewWrapper && newWrapper instanceof DiffUtilSmartRecyclerViewWrapper
          && ((DiffUtilSmartRecyclerViewWrapper<?>) oldWrapper).getDiffUtilHashCode() == ((DiffUtilSmartRecyclerViewWrapper<?>) newWrapper).getDiffUtilHashCode();
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition)
    {
      return getChangePayloadCustom(oldItemPosition, newItemPosition, oldWrappers.get(oldItemPosition).getBusinessObject(),
          newWrappers.get(newItemPosition).getBusinessObject());
    }

    /**
     * @return the payload handed to the bind of a changed item, or null for a full bind
     */
    protected Object getChangePayloadCustom(int oldItemPosition, int newItemPosition, Object oldBusinessObject, Object newBusinessObject)
    {
      return null;
    }

  }

  public DiffUtilSmartRecyclerAdapter(Context context)
  {
    super(context);
  }

  /**
   * Diffs a copy of the given list against the current one, then shows it.
   */
  public void setWrappersForDiffUtil(List<? extends SmartRecyclerViewWrapper<?>> wrappers)
  {
    final List<SmartRecyclerViewWrapper<?>> newWrappers = new ArrayList<>(wrappers);
    final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(getDiffUtilCallback(this.wrappers, newWrappers));
    this.wrappers = newWrappers;
    diffResult.dispatchUpdatesTo(this);
  }

  @SuppressWarnings("unchecked")
  public <T extends SmartDiffUtilCallback> T getDiffUtilCallback(List<? extends SmartRecyclerViewWrapper<?>> oldWrappers,
      List<? extends SmartRecyclerViewWrapper<?>> newWrappers)
  {
    return (T) new SmartDiffUtilCallback(oldWrappers, newWrappers);
  }

  /**
   * Binds one change payload.
   *
   * @return true when the payload was fully handled; otherwise the row is fully bound
   */
  public boolean onBindViewHolderCustom(SmartRecyclerAttributes<?> attributes, int position, Object payload)
  {
    return false;
  }

  @Override
  public void onBindViewHolder(SmartRecyclerAttributes<?> attributes, int position, List<Object> payloads)
  {
    boolean consumed = payloads.isEmpty() == false;
    for (Object payload : payloads)
    {
      consumed = onBindViewHolderCustom(attributes, position, payload) && consumed;
    }
    if (consumed == false)
    {
      onBindViewHolder(attributes, position);
    }
  }

  public int getSpanSizeForPosition(int position)
  {
    final SmartRecyclerViewWrapper<?> wrapper = wrappers.get(position);
    return wrapper instanceof DiffUtilSpanRecyclerViewWrapper ? ((DiffUtilSpanRecyclerViewWrapper<?>) wrapper).getSpanSize() : 1;
  }

}
