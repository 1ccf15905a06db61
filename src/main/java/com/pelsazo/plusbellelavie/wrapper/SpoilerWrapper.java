/*
 * Shared base types for recycler items that carry a spoiler overlay flag. SpoilerItem holds that
 * flag, and SpoilerItemWrappers passes its arguments straight through to the diff-aware span
 * wrapper. SpoilerItemAttributes looks up the viewContainer group once and, on every bind, hands
 * the item to the overridable updateOverlay hook. ContentSpoilerItem pairs a content with its
 * color set and category, and ListContentSpoilerItem groups several of them into one serializable
 * row.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.view.View;
import android.view.ViewGroup;

import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.bo.ColorSetFactory;
import com.pelsazo.plusbellelavie.bo.Content;

import java.io.Serializable;
import java.util.List;

public abstract class SpoilerWrapper
{

  public static abstract class SpoilerItem
      implements Serializable
  {

    public final boolean displaySpoilerOverlay;

    public SpoilerItem(boolean displaySpoilerOverlay)
    {
      this.displaySpoilerOverlay = displaySpoilerOverlay;
    }
  }

  /**
   * Allows to manage the spoiler overlay in the elements views.
   * <p/>
   * @param <BusinessObjectClass> the business object
   */
  public static abstract class SpoilerItemWrappers<BusinessObjectClass extends SpoilerItem>
      extends DiffUtilSpanRecyclerViewWrapper<BusinessObjectClass>
  {

    public SpoilerItemWrappers(BusinessObjectClass businessObject, int wrapperType, int layoutId, int spanSize)
    {
      super(businessObject, wrapperType, layoutId, spanSize);
    }

    /**
     * Allows to manage the spoiler overlay in the elements views.
     * <p/>
     * @param <BusinessObjectClass> the business object
     */
    public static abstract class SpoilerItemAttributes<BusinessObjectClass extends SpoilerItem>
        extends SmartRecyclerAttributes<BusinessObjectClass>
    {

      /**
       * The blur radius.
       */
      public static final float BLUR_RADIUS = 25f;

      /**
       * The last business object identifier.
       */
      private int businessObjectIdentifier = -1;

      /**
       * The content layer
       */
      protected final ViewGroup viewContainer;

      /**
       * Package-private, so only subclasses declared in this package can call it; the small video
       * holder sets the background of viewContainer, which needs that view in its layout.
       */
      SpoilerItemAttributes(View view)
      {
        super(view);
        viewContainer = (ViewGroup) view.findViewById(R.id.viewContainer);
      }

      @Override
      public void onBusinessObjectUpdated(BusinessObjectClass businessObject, boolean isAttachedEvent)
      {
        final int currentBusinessObjectIdentifier = System.identityHashCode(businessObject);
        // Every bind ends in updateOverlay, whose body here is empty, so overlay behaviour comes
        // only from subclasses that override it.
        updateOverlay(businessObject);
      }

      /**
       * A method dedicated to change the overlay colors
       */
      public void updateOverlay(BusinessObjectClass businessObject)
      {
      }
    }
  }

  public static final class ListContentSpoilerItem
      implements Serializable
  {

    public final List<ContentSpoilerItem> contentSpoilerItemList;

    public final Content.ContentCategories contentCategories;

    public final ColorSetFactory.ColorSet colorSet;

    public ListContentSpoilerItem(List<ContentSpoilerItem> contentSpoilerItemList, Content.ContentCategories contentCategories, ColorSetFactory.ColorSet colorSet)
    {
      this.contentSpoilerItemList = contentSpoilerItemList;
      this.contentCategories = contentCategories;
      this.colorSet = colorSet;
    }

    @Override
    public int hashCode()
    {
      // Mixes only the item list and the category: colorSet is left out, so two lists that differ
      // just by colors hash the same. Null parts count as 0, e.g. a null list and a null category
      // give 0.
      int result = contentSpoilerItemList != null ? contentSpoilerItemList.hashCode() : 0;
      result = 31 * result + (contentCategories != null ? contentCategories.hashCode() : 0);
      return result;
    }
  }

  public static final class ContentSpoilerItem
      extends SpoilerItem
  {


    public final Content content;

    public final ColorSetFactory.ColorSet colorSet;

    public final Content.ContentCategories contentCategories;

    public ContentSpoilerItem(boolean displaySpoilerOverlay, Content content, ColorSetFactory.ColorSet colorSet, Content.ContentCategories contentCategories)
    {
      super(displaySpoilerOverlay);
      this.content = content;
      this.colorSet = colorSet;
      this.contentCategories = contentCategories;
    }

    @Override
    public int hashCode()
    {
      // Delegates to content, so content must be non-null; displaySpoilerOverlay, colorSet and
      // category do not affect the result, and the video wrappers add the overlay flag themselves.
      return content.hashCode();
    }
  }

}
