/*
 * Wraps a single message string as one recycler row: the wrapper fixes its view type, layout and a
 * span size of 1, and its attributes holder looks up the emptyMessage TextView once, then writes
 * the string into it on each bind.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;

public final class SearchWrapper
{

  public static final class EmptySearchWrapper
      extends DiffUtilSpanRecyclerViewWrapper<String>
  {

    public EmptySearchWrapper(String emptySearch)
    {
      super(emptySearch, PBLVApplication.Wrappers.EmptyWrapper.ordinal(), R.layout.search_empty_item, 1);
    }

    @Override
    public long getId()
    {
      // Every instance reports the same id 0; only getDiffUtilHashCode, which hashes the message
      // string, changes when the text changes.
      return 0;
    }


    @Override
    protected Object extractNewViewAttributes(Context context, View view, String emptySearch)
    {
      return new EmptySearchAttributes(view);
    }

    @Override
    public long getDiffUtilHashCode()
    {
      return getBusinessObject().hashCode();
    }

    public static final class EmptySearchAttributes
        extends SmartRecyclerAttributes<String>
    {

      public final TextView emptyMessage;

      public EmptySearchAttributes(View view)
      {
        super(view);
        emptyMessage = ((TextView) view.findViewById(R.id.emptyMessage));
      }

      @Override
      public void onBusinessObjectUpdated(String emptySearchBusinessObject, boolean isAttachedEvent)
      {
        // A null string reaches setText unchanged, so the message must be set by the caller for
        // the row to show text.
        emptyMessage.setText(emptySearchBusinessObject);
      }
    }
  }
}
