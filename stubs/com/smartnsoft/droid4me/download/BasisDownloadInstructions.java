// Stand-in for the droid4me framework's download instructions (com.smartnsoft.droid4me.download), written from the app's callers.
package com.smartnsoft.droid4me.download;

/**
 * Container of the types shared by the download instructions.
 */
public final class BasisDownloadInstructions
{

  /**
   * What the downloader hands to {@link DownloadInstructions.Instructions#getInputStream} so that the instructions may
   * take part in the download; {@link BitmapDownloader} hands none ({@code null}) and downloads itself.
   */
  public interface InputStreamDownloadInstructor
  {
  }

  private BasisDownloadInstructions()
  {
  }

}
