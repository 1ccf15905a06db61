/*
 * Builds four fixed ColorSet combinations of resource references: light or dark, each in a header
 * variant and a list variant. Header sets supply a background drawable and an icon drawable, while
 * list sets supply a background color resource instead. -1 fills every slot a set does not use,
 * including subtitleColor in all four sets.
 */
package com.pelsazo.plusbellelavie.bo;

import com.pelsazo.plusbellelavie.R;

import java.io.Serializable;

public abstract class ColorSetFactory implements Serializable
{

  public final static class ColorSet implements Serializable
  {

    public final int titleColor;

    public final int subtitleColor;

    public final int timeColor;

    public final int backgroundDrawableRes;

    public final int backgroundColorRes;

    public final int iconDrawableRes;

    /**
     * The fields hold resource ids, not ARGB values. The int arguments run title, subtitle, time,
     * background drawable, background color, icon, so swapping two of them still compiles without
     * warning.
     */
    public ColorSet(int titleColor, int subtitleColor, int timeColor, int backgroundDrawableRes, int backgroundColorRes,
        int iconDrawableRes)
    {
      this.titleColor = titleColor;
      this.subtitleColor = subtitleColor;
      this.timeColor = timeColor;
      this.backgroundDrawableRes = backgroundDrawableRes;
      this.backgroundColorRes = backgroundColorRes;
      this.iconDrawableRes = iconDrawableRes;
    }

  }

  public static ColorSet createLightHeaderColorSet()
  {
    return new ColorSet(R.color.black, -1, R.color.brownishGrey, R.drawable.block_header_light_bg, -1,
        R.drawable.ic_see_all_black);
  }

  public static ColorSet createLightListColorSet()
  {
    return new ColorSet(R.color.black, -1, R.color.brownishGrey, -1, R.color.white, -1);
  }

  public static ColorSet createDarkHeaderColorSet()
  {
    return new ColorSet(R.color.white, -1, R.color.whiteTwo, R.drawable.block_header_dark_bg, -1, R.drawable.ic_see_all_white);
  }

  public static ColorSet createDarkListColorSet()
  {
    return new ColorSet(R.color.white, -1, R.color.whiteTwo, -1, R.color.black, -1);
  }

}
