/*
 * Defines two recycler rows that report user actions through in-app local broadcasts. A white
 * button row shows the item's label resource and, when tapped, broadcasts an Intent whose action
 * is the item's action string. A load-more row broadcasts
 * VideosCategoriesFragment.LOAD_MORE_VIDEOS_ACTION as soon as it is bound, so bringing it into
 * view is what asks for more videos. Both wrappers use the business object's hashCode as their id
 * and as their diff hash.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.fragment.VideosCategoriesFragment;

import java.io.Serializable;

/**
 * Contains all the wrappers and attributes compatible with the {@link com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper} concept.
 */
public abstract class CommonWrappers
{

  /**
   * Immutable, serializable value for a button row: label is a string resource id given to
   * Button.setText, and action is the broadcast action sent on tap.
   */
  public final static class ButtonWrappersContainerItem
      implements Serializable
  {
    public final int label;

    public final String action;

    public ButtonWrappersContainerItem(int label, String action)
    {
      this.label = label;
      this.action = action;
    }

    @Override
    public int hashCode()
    {
      // Combines both fields, e.g. label 5 with an action hash of 100 gives 31 * 5 + 100 = 255; a
      // null action throws NullPointerException here.
      return 31 * label + action.hashCode();
    }

  }

  public final static class WhiteButtonWrappers
      extends DiffUtilSpanRecyclerViewWrapper<ButtonWrappersContainerItem>
  {

    public WhiteButtonWrappers(ButtonWrappersContainerItem item)
    {
      super(item, PBLVApplication.Wrappers.Button.ordinal(), R.layout.item_button_white, 12);
    }

    @Override
    public long getId()
    {
      // Two items with the same label and action get the same id.
      return getBusinessObject().hashCode();
    }

    @Override
    public long getDiffUtilHashCode()
    {
      // Same value as getId, so both identity and content comparison depend only on label and
      // action.
      return getBusinessObject().hashCode();
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, ButtonWrappersContainerItem businessObject)
    {
      // Created once per inflated row; the attributes keep the button lookup so later bindings
      // only update its text and listener.
      return new WhiteButtonsAttributes(view);
    }

    public final static class WhiteButtonsAttributes
        extends SmartRecyclerAttributes<ButtonWrappersContainerItem>
    {

      private final Button button;

      private int businessObjectIdentifier = -1;

      public WhiteButtonsAttributes(View view)
      {
        super(view);
        button = (Button) view.findViewById(R.id.button);
      }

      @Override
      public void onBusinessObjectUpdated(final ButtonWrappersContainerItem businessObject, boolean freshObject)
      {
        super.onBusinessObjectUpdated(businessObject, freshObject);
        button.setText(businessObject.label);
        // A new listener is installed on every binding and captures that binding's item, so a
        // recycled button fires the action of the row it now shows.
        button.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            final Intent intent = new Intent(businessObject.action);
            // Uses the context inherited from SmartRecyclerAttributes; only receivers registered
            // with this local manager for that action string get the Intent.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          }

        });
      }

    }

  }

  public final static class LoadMoreWrappers
      extends DiffUtilSpanRecyclerViewWrapper<String>
  {

    public LoadMoreWrappers(String item)
    {
      super(item, PBLVApplication.Wrappers.LoadMore.ordinal(), R.layout.item_load_more, 12);
    }

    @Override
    public long getDiffUtilHashCode()
    {
      // Two load-more rows built from equal strings share this value and the id below.
      return getBusinessObject().hashCode();
    }

    @Override
    public long getId()
    {
      return getBusinessObject().hashCode();
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, String businessObject)
    {
      return new LoadMoreAttributes(view);
    }

    public final static class LoadMoreAttributes
        extends SmartRecyclerAttributes<String>
    {

      private int businessObjectIdentifier = -1;

      public LoadMoreAttributes(View view)
      {
        super(view);
      }

      @Override
      public void onBusinessObjectUpdated(String businessObject, boolean freshObject)
      {
        super.onBusinessObjectUpdated(businessObject, freshObject);
        // Runs on every binding rather than on a tap, so each rebind of this row sends one more
        // load request.
        final Intent intent = new Intent(VideosCategoriesFragment.LOAD_MORE_VIDEOS_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }

      @Override
      public int hashCode()
      {
        return getItemViewType() * 60;
      }

    }

  }

}
