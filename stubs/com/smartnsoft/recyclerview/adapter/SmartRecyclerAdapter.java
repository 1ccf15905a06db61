// Stand-in for the smartnsoft recyclerview library's adapter (com.smartnsoft.recyclerview.adapter), written from the app's callers.
package com.smartnsoft.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView} adapter over a list of wrappers: each wrapper gives its row's layout, attributes and
 * business object.
 */
public class SmartRecyclerAdapter
    extends RecyclerView.Adapter<SmartRecyclerAttributes<?>>
{

  private final Context context;

  /**
   * The (wrapper type, layout) pairs met so far; a view type is an index in this list.
   */
  private final List<Long> viewTypeKeys = new ArrayList<>();

  protected List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

  public SmartRecyclerAdapter(Context context)
  {
    this.context = context;
  }

  public void setWrappers(List<? extends SmartRecyclerViewWrapper<?>> wrappers)
  {
    this.wrappers = new ArrayList<>(wrappers);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount()
  {
    return wrappers.size();
  }

  @Override
  public long getItemId(int position)
  {
    return wrappers.get(position).getId();
  }

  @Override
  public int getItemViewType(int position)
  {
    final Long key = computeViewTypeKey(wrappers.get(position));
    if (viewTypeKeys.contains(key) == false)
    {
      viewTypeKeys.add(key);
    }
    return viewTypeKeys.indexOf(key);
  }

  @Override
  public SmartRecyclerAttributes<?> onCreateViewHolder(ViewGroup parent, int viewType)
  {
    final Long key = viewTypeKeys.get(viewType);
    for (SmartRecyclerViewWrapper<?> wrapper : wrappers)
    {
      if (computeViewTypeKey(wrapper).equals(key))
      {
        final View view = LayoutInflater.from(context).inflate(wrapper.getLayoutId(), parent, false);
        return wrapper.getNewViewAttributes(context, view);
      }
    }
    throw new IllegalStateException("No wrapper of view type " + viewType);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public void onBindViewHolder(SmartRecyclerAttributes<?> attributes, int position)
  {
    ((SmartRecyclerAttributes) attributes).update(wrappers.get(position).getBusinessObject(), true);
  }

  private static Long computeViewTypeKey(SmartRecyclerViewWrapper<?> wrapper)
  {
    return ((long) wrapper.getType() << 32) | (wrapper.getLayoutId() & 0xffffffffL);
  }

}
