package com.pelsazo.plusbellelavie.bo;

import android.content.Intent;

import java.io.Serializable;

/**
 * Immutable block of four int references plus the Intent it carries, all set once in the
 * constructor.
 */
public class CommunityBlock implements Serializable
{
  public final int title;

  public final int icon;

  public final int summary;

  public final int button;

  public final Intent intent;

  public CommunityBlock(int title, int icon, int summary, int button, Intent intent)
  {
    this.title = title;
    this.icon = icon;
    this.summary = summary;
    this.button = button;
    this.intent = intent;
  }
}
