// Stand-in for the droid4me framework's linear layout (com.smartnsoft.droid4me.widget), written from the app's callers.
package com.smartnsoft.droid4me.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout whose height follows its width by a ratio, when one is set.
 */
public class SmartLinearLayout
    extends LinearLayout
{

  private float ratio;

  public SmartLinearLayout(Context context)
  {
    super(context);
  }

  public SmartLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SmartLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * @param ratio the width divided by the height; 0 or less lets the height be measured as usual
   */
  public void setRatio(float ratio)
  {
    this.ratio = ratio;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (ratio > 0)
    {
      final int width = getMeasuredWidth();
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.round(width / ratio), MeasureSpec.EXACTLY));
    }
  }

}
