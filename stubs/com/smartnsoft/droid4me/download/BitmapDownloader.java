// Stand-in for the droid4me framework's bitmap downloader (com.smartnsoft.droid4me.download), written from the app's callers.
package com.smartnsoft.droid4me.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * Binds bitmaps to views: from memory when held there, else a temporary bitmap first, then the real one once read from
 * the instructions' store or downloaded over HTTP. A view only ever gets the bitmap of the last URL asked for it. Each
 * instance keeps its bitmaps in memory, least recently used first out, between the water marks of its index.
 */
public final class BitmapDownloader
{

  private static final Logger log = LoggerFactory.getInstance(BitmapDownloader.class);

  public static boolean IS_DEBUG_TRACE = false;

  public static boolean IS_DUMP_TRACE = false;

  public static int INSTANCES_COUNT = 1;

  public static long[] HIGH_LEVEL_MEMORY_WATER_MARK_IN_BYTES = { 3 * 1024 * 1024 };

  public static long[] LOW_LEVEL_MEMORY_WATER_MARK_IN_BYTES = { 1024 * 1024 };

  private static int preThreadPoolSize = 3;

  private static int downloadThreadPoolSize = 3;

  private static ExecutorService preThreadPool;

  private static ExecutorService downloadThreadPool;

  private static BitmapDownloader[] instances = new BitmapDownloader[0];

  /**
   * Sets the size of the pool that reads the stored streams; to be called before the first download.
   */
  public static void setPreThreadPoolSize(int size)
  {
    preThreadPoolSize = size;
  }

  /**
   * Sets the size of the pool that downloads the streams; to be called before the first download.
   */
  public static void setDownloadThreadPoolSize(int size)
  {
    downloadThreadPoolSize = size;
  }

  public static BitmapDownloader getInstance()
  {
    return getInstance(0);
  }

  public static synchronized BitmapDownloader getInstance(int index)
  {
    if (index >= instances.length)
    {
      instances = Arrays.copyOf(instances, Math.max(index + 1, INSTANCES_COUNT));
    }
    if (instances[index] == null)
    {
      instances[index] = new BitmapDownloader(index);
    }
    return instances[index];
  }

  private static synchronized ExecutorService getPreThreadPool()
  {
    if (preThreadPool == null)
    {
      preThreadPool = Executors.newFixedThreadPool(preThreadPoolSize, runnable -> newDaemonThread(runnable, "BitmapDownloader-pre"));
    }
    return preThreadPool;
  }

  private static synchronized ExecutorService getDownloadThreadPool()
  {
    if (downloadThreadPool == null)
    {
      downloadThreadPool = Executors.newFixedThreadPool(downloadThreadPoolSize, runnable -> newDaemonThread(runnable, "BitmapDownloader-download"));
    }
    return downloadThreadPool;
  }

  private static Thread newDaemonThread(Runnable runnable, String name)
  {
    final Thread thread = new Thread(runnable, name);
    thread.setDaemon(true);
    return thread;
  }

  private final String name;

  private final long highWaterMarkInBytes;

  private final long lowWaterMarkInBytes;

  /**
   * The bitmaps in memory, in access order.
   */
  private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<>(16, 0.75f, true);

  private long bitmapsSizeInBytes;

  /**
   * The last URL asked for each view.
   */
  private final Map<View, String> viewUrls = new WeakHashMap<>();

  private volatile boolean isConnected = true;

  private BitmapDownloader(int index)
  {
    name = "BitmapDownloader#" + index;
    highWaterMarkInBytes = HIGH_LEVEL_MEMORY_WATER_MARK_IN_BYTES[index];
    lowWaterMarkInBytes = LOW_LEVEL_MEMORY_WATER_MARK_IN_BYTES[index];
  }

  /**
   * Tells whether the device has network connectivity: when it has none, no download is attempted.
   */
  public void setConnected(boolean isConnected)
  {
    this.isConnected = isConnected;
  }

  /**
   * Binds the bitmap of the URL to the view, through the instructions; to be called on the UI thread.
   *
   * @param handler the handler of the UI thread, on which the bitmap is bound once loaded
   */
  public void get(final View view, final String url, final Object imageSpecs, final Handler handler, final DownloadInstructions.Instructions instructions)
  {
    synchronized (viewUrls)
    {
      viewUrls.put(view, url);
    }
    final Bitmap cachedBitmap = getCachedBitmap(url);
    if (cachedBitmap != null)
    {
      instructions.onBindBitmap(true, view, cachedBitmap, url, imageSpecs);
      return;
    }
    final Bitmap temporaryBitmap = instructions.hasTemporaryBitmap(view, url, imageSpecs);
    if (temporaryBitmap != null)
    {
      instructions.onBindTemporaryBitmap(view, temporaryBitmap, url, imageSpecs);
    }
    getPreThreadPool().execute(() -> {
      final String fingerprint = instructions.computeInputStreamFingerprint(url, imageSpecs);
      try
      {
        final InputStream inputStream = instructions.getInputStream(url, imageSpecs, fingerprint, null);
        if (inputStream != null)
        {
          decodeAndBind(inputStream, view, url, imageSpecs, fingerprint, handler, instructions);
        }
        else if (isConnected == false)
        {
          if (IS_DEBUG_TRACE && log.isDebugEnabled())
          {
            log.debug(name + ": no connectivity to download '" + url + "'");
          }
        }
        else
        {
          getDownloadThreadPool().execute(() -> download(view, url, imageSpecs, fingerprint, handler, instructions));
        }
      }
      catch (Exception exception)
      {
        warn("Cannot read the stored bitmap of '" + url + "'", exception);
      }
    });
  }

  private void download(View view, String url, Object imageSpecs, String fingerprint, Handler handler, DownloadInstructions.Instructions instructions)
  {
    HttpURLConnection connection = null;
    try
    {
      if (IS_DEBUG_TRACE && log.isDebugEnabled())
      {
        log.debug(name + ": downloading '" + url + "'");
      }
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      final int statusCode = connection.getResponseCode();
      if (statusCode >= 400)
      {
        throw new IOException("The download of '" + url + "' failed with the status code " + statusCode);
      }
      final InputStream inputStream = instructions.onInputStreamDownloaded(url, imageSpecs, fingerprint, connection.getInputStream());
      if (inputStream != null)
      {
        decodeAndBind(inputStream, view, url, imageSpecs, fingerprint, handler, instructions);
      }
    }
    catch (Exception exception)
    {
      warn("Cannot download the bitmap of '" + url + "'", exception);
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  private void decodeAndBind(InputStream inputStream, final View view, final String url, final Object imageSpecs, String fingerprint, Handler handler, final DownloadInstructions.Instructions instructions)
      throws IOException
  {
    final Bitmap bitmap;
    try
    {
      bitmap = instructions instanceof DownloadInstructions.AbstractInstructions ? ((DownloadInstructions.AbstractInstructions) instructions).convertInputStreamToBitmap(inputStream, url, imageSpecs, fingerprint) : BitmapFactory.decodeStream(inputStream);
    }
    finally
    {
      inputStream.close();
    }
    if (bitmap == null)
    {
      warn("Cannot decode the bitmap of '" + url + "'", null);
      return;
    }
    putCachedBitmap(url, bitmap);
    handler.post(() -> {
      final String wantedUrl;
      synchronized (viewUrls)
      {
        wantedUrl = viewUrls.get(view);
      }
      if (url.equals(wantedUrl))
      {
        instructions.onBindBitmap(false, view, bitmap, url, imageSpecs);
      }
    });
  }

  private Bitmap getCachedBitmap(String url)
  {
    synchronized (bitmaps)
    {
      return bitmaps.get(url);
    }
  }

  private void putCachedBitmap(String url, Bitmap bitmap)
  {
    synchronized (bitmaps)
    {
      final Bitmap previousBitmap = bitmaps.put(url, bitmap);
      if (previousBitmap != null)
      {
        bitmapsSizeInBytes -= previousBitmap.getByteCount();
      }
      bitmapsSizeInBytes += bitmap.getByteCount();
      if (bitmapsSizeInBytes > highWaterMarkInBytes)
      {
        final Iterator<Bitmap> iterator = bitmaps.values().iterator();
        while (bitmapsSizeInBytes > lowWaterMarkInBytes && iterator.hasNext())
        {
          bitmapsSizeInBytes -= iterator.next().getByteCount();
          iterator.remove();
        }
        if (IS_DUMP_TRACE && log.isDebugEnabled())
        {
          log.debug(name + ": " + bitmaps.size() + " bitmaps in memory, " + bitmapsSizeInBytes + " bytes");
        }
      }
    }
  }

  private void warn(String message, Throwable throwable)
  {
    if (log.isWarnEnabled())
    {
      log.warn(name + ": " + message, throwable);
    }
  }

}
