// Stand-in for the droid4me framework's image view (com.smartnsoft.droid4me.support.v7.widget), written from the app's callers.
package com.smartnsoft.droid4me.support.v7.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height follows its width by a ratio, when one is set.
 */
public class SmartAppCompatImageView
    extends AppCompatImageView
{

  private float ratio;

  public SmartAppCompatImageView(Context context)
  {
    super(context);
  }

  public SmartAppCompatImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SmartAppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr)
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
