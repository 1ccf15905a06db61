/*
 * Supplies a recycler adapter whose diff step can tell when only a spoiler item's overlay flag has
 * changed, so that just the overlay is redrawn. The adapter gives each pair of old and new wrapper
 * lists to the callback. For two content spoiler items whose content hashes match but whose
 * overlay flags differ, the callback yields the payload 2; for any other pair it yields null. The
 * adapter takes that payload in its custom bind and, for spoiler item attributes, updates the
 * overlay from the business object at that position.
 */
package com.pelsazo.plusbellelavie.widget;

import android.content.Context;
import android.support.annotation.Nullable;

import com.smartnsoft.recyclerview.adapter.DiffUtilSmartRecyclerAdapter;
import com.smartnsoft.recyclerview.adapter.DiffUtilSmartRecyclerAdapter.SmartDiffUtilCallback;
import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper.ContentSpoilerItem;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper.SpoilerItem;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper.SpoilerItemWrappers.SpoilerItemAttributes;

import java.util.List;

/**
 * Gathers the recycler adapter and its diff callback, which only refresh the spoiler overlay when it alone has changed.
 * <p>
 */
public abstract class SmartRecyclerView
{

  private static final class PBLVDiffUtilCallback
      extends SmartDiffUtilCallback
  {

    /**
     * Payload returned when only the overlay flag differs; the adapter's custom bind checks the
     * payload against this same constant.
     */
    public static final int SPOILER_OVERLAY_CHANGED = 2;

    public PBLVDiffUtilCallback(List<? extends SmartRecyclerViewWrapper<?>> oldWrappers, List<? extends SmartRecyclerViewWrapper<?>> newWrappers)
    {
      super(oldWrappers, newWrappers);
    }

    @Nullable
    @Override
    protected Object getChangePayloadCustom(int oldItemPosition, int newItemPosition, Object oldBusinessObject, Object newBusinessObject)
    {
      if (oldBusinessObject instanceof ContentSpoilerItem && newBusinessObject instanceof ContentSpoilerItem)
      {
        final ContentSpoilerItem oldContentSpoilerItem = (ContentSpoilerItem) oldBusinessObject;
        final ContentSpoilerItem newContentSpoilerItem = (ContentSpoilerItem) newBusinessObject;
        // Contents are compared only by hash code, so two contents with equal hashes and an
        // overlay flag going from false to true give payload 2.
        if (oldContentSpoilerItem.content.hashCode() == newContentSpoilerItem.content.hashCode())
        {
          if (oldContentSpoilerItem.displaySpoilerOverlay != newContentSpoilerItem.displaySpoilerOverlay)
          {
            return SPOILER_OVERLAY_CHANGED;
          }
        }
      }

      // Null for any other pair: different item types, content hashes that differ, or an unchanged
      // overlay flag.
      return null;
    }

  }

  public final static class PBLVRecyclerAdapter
      extends DiffUtilSmartRecyclerAdapter
  {

    public PBLVRecyclerAdapter(Context context)
    {
      super(context);
    }

    @Override
    public boolean onBindViewHolderCustom(SmartRecyclerAttributes attributes, int wrapperPosition, Object custom)
    {
      boolean consumed = false;
      // The payload is unboxed as an Integer, so the integer payload produced by the diff callback
      // is what this bind expects.
      final int payloadState = (Integer) custom;
      if (payloadState == PBLVDiffUtilCallback.SPOILER_OVERLAY_CHANGED)
      {
        if (attributes instanceof SpoilerItemAttributes)
        {
          SpoilerItemAttributes spoilerItemAttributes = ((SpoilerItemAttributes) attributes);
          // The business object comes from the adapter's current wrappers at this position, so the
          // overlay reflects the new list.
          SpoilerItem spoilerItem = (SpoilerItem) wrappers.get(wrapperPosition).getBusinessObject();
          spoilerItemAttributes.updateOverlay(spoilerItem);
        }
      }
      return consumed;
    }

    @Override
    public <T extends SmartDiffUtilCallback> T getDiffUtilCallback(List<? extends SmartRecyclerViewWrapper<?>> oldWrappers,
        List<? extends SmartRecyclerViewWrapper<?>> newWrappers)
    {
      // Unchecked cast: the callback is returned as whatever callback subtype the caller asks for.
      return (T) new PBLVDiffUtilCallback(oldWrappers, newWrappers);
    }

  }

}
