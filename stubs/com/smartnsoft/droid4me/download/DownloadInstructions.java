// Stand-in for the droid4me framework's download instructions (com.smartnsoft.droid4me.download), written from the app's callers.
package com.smartnsoft.droid4me.download;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Container of the instructions that tell {@link BitmapDownloader} how to show, store and decode the bitmaps.
 */
public final class DownloadInstructions
{

  /**
   * The callbacks of a {@link BitmapDownloader#get} call.
   */
  public interface Instructions
  {

    /**
     * @return the key under which the stream of that image is stored
     */
    String computeInputStreamFingerprint(String url, Object imageSpecs);

    /**
     * @return the bitmap to show while the real one is loaded, or {@code null} for none
     */
    Bitmap hasTemporaryBitmap(View view, String url, Object imageSpecs);

    void onBindTemporaryBitmap(View view, Bitmap temporaryBitmap, String url, Object imageSpecs);

    /**
     * @param isImmediate whether the bitmap was in memory, and is bound during the {@link BitmapDownloader#get} call
     * @return whether the bitmap was bound
     */
    boolean onBindBitmap(boolean isImmediate, View view, Bitmap bitmap, String url, Object imageSpecs);

    /**
     * @return the stored stream of the image, or {@code null} when it must be downloaded
     */
    InputStream getInputStream(String url, Object imageSpecs, String inputStreamFingerprint, BasisDownloadInstructions.InputStreamDownloadInstructor inputStreamDownloadInstructor)
        throws IOException;

    /**
     * Is given the downloaded stream, to store it.
     *
     * @return the stream to decode, or {@code null} when there is none
     */
    InputStream onInputStreamDownloaded(String url, Object imageSpecs, String inputStreamFingerprint, InputStream inputStream);

  }

  /**
   * The base of the instructions: the image's fingerprint is its URL, and its stream is decoded by {@link BitmapFactory}.
   */
  public static abstract class AbstractInstructions
      implements Instructions
  {

    @Override
    public String computeInputStreamFingerprint(String url, Object imageSpecs)
    {
      return url;
    }

    protected Bitmap convertInputStreamToBitmap(InputStream inputStream, String url, Object imageSpecs, String inputStreamFingerprint)
    {
      return BitmapFactory.decodeStream(inputStream);
    }

  }

  private DownloadInstructions()
  {
  }

}
