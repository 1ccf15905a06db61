/*
 * Pairs four int references with an Intent and converts the Intent to and from a URI string during
 * Java serialization. writeObject emits the final ints through defaultWriteObject and then the URI
 * string or null. readObject must read them back in that same order, rebuilding the Intent from
 * the string.
 */
package com.pelsazo.plusbellelavie.bo;

import android.content.Intent;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URISyntaxException;

/**
 * Block of four int references plus the Intent it carries, all set once in the constructor; the
 * Intent, which is not serializable, is serialized as its URI.
 */
public class CommunityBlock implements Serializable
{
  public final int title;

  public final int icon;

  public final int summary;

  public final int button;

  /**
   * Marked transient so defaultWriteObject skips it; writeObject and readObject carry it instead.
   */
  public transient Intent intent;

  public CommunityBlock(int title, int icon, int summary, int button, Intent intent)
  {
    this.title = title;
    this.icon = icon;
    this.summary = summary;
    this.button = button;
    this.intent = intent;
  }

  private void writeObject(ObjectOutputStream outputStream)
      throws IOException
  {
    outputStream.defaultWriteObject();
    // A null intent is written as a null object so that readObject can restore null. The same
    // URI_INTENT_SCHEME flag must be passed to parseUri on the way back.
    outputStream.writeObject(intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME));
  }

  private void readObject(ObjectInputStream inputStream)
      throws IOException, ClassNotFoundException
  {
    inputStream.defaultReadObject();
    final String intentUri = (String) inputStream.readObject();
    try
    {
      intent = intentUri == null ? null : Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
    }
    catch (URISyntaxException exception)
    {
      // A malformed URI becomes a stream error for the caller; only the message of the
      // URISyntaxException is kept.
      throw new InvalidObjectException(exception.getMessage());
    }
  }
}
