// Stand-in for the droid4me framework's page indicator (com.smartnsoft.droid4me.widget), written from the app's callers.
package com.smartnsoft.droid4me.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page, the dot of the current page being selected (its drawable tells the states apart).
 */
public class SmartPageIndicator
    extends LinearLayout
{

  public SmartPageIndicator(Context context)
  {
    super(context);
  }

  public SmartPageIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SmartPageIndicator(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Replaces the dots by {@code pagesCount} dots showing the drawable, {@code dotSpacingInPixels} apart.
   */
  public void setPagesCount(int pagesCount, int dotDrawableResourceId, int dotSpacingInPixels)
  {
    removeAllViews();
    for (int index = 0; index < pagesCount; index++)
    {
      final ImageView dot = new ImageView(getContext());
      dot.setImageResource(dotDrawableResourceId);
      final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      if (index > 0)
      {
        layoutParams.leftMargin = dotSpacingInPixels;
      }
      addView(dot, layoutParams);
    }
  }

  /**
   * Selects the dot of that page; a position with no dot is ignored.
   */
  public void setSelection(int position)
  {
    if (position < 0 || position >= getChildCount())
    {
      return;
    }
    for (int index = 0; index < getChildCount(); index++)
    {
      getChildAt(index).setSelected(index == position);
    }
  }

}
