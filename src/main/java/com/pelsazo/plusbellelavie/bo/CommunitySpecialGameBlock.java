/*
 * Adds an image reference to CommunityBlock; Java serialization writes the parent's fields and
 * intent URI through its hooks first, then writes image by default.
 */
package com.pelsazo.plusbellelavie.bo;

import android.content.Intent;

import java.io.Serializable;

public final class CommunitySpecialGameBlock extends CommunityBlock implements Serializable
{

  public final int image;

  public CommunitySpecialGameBlock(int title, int icon, int summary, int button, int image, Intent intent)
  {
    super(title, icon, summary, button, intent);
    this.image = image;
  }

}
