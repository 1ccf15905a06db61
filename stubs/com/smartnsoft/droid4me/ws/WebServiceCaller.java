// Stand-in for the droid4me framework's web-service caller (com.smartnsoft.droid4me.ws), written from the app's callers.
package com.smartnsoft.droid4me.ws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Builds the web-service URIs and runs the HTTP calls over {@link HttpURLConnection}.
 */
public abstract class WebServiceCaller
    implements WebServiceClient
{

  /**
   * What an HTTP call answered: its status code, its header fields and its whole body.
   */
  public static final class HttpResponse
  {

    public final int statusCode;

    public final Map<String, List<String>> headerFields;

    public final InputStream inputStream;

    HttpResponse(int statusCode, Map<String, List<String>> headerFields, InputStream inputStream)
    {
      this.statusCode = statusCode;
      this.headerFields = headerFields;
      this.inputStream = inputStream;
    }

  }

  /**
   * Builds an URI: the prefix, a "/" when the prefix does not end with one and the suffix is not empty, the suffix, then
   * the parameters sorted by name as a query string.
   *
   * @param valuesEncoded whether the parameters are already URL-encoded; otherwise they are encoded in {@code urlEncoding}
   * @param urlEncoding   a charset name, where "_" may stand for "-" (e.g. "UTF_8" or "ISO_8859_1")
   */
  public static String encodeUri(String methodUriPrefix, String methodUriSuffix, Map<String, String> uriParameters, boolean valuesEncoded, String urlEncoding)
  {
    final StringBuilder builder = new StringBuilder(methodUriPrefix);
    if (methodUriSuffix != null && methodUriSuffix.length() > 0)
    {
      if (methodUriPrefix.endsWith("/") == false)
      {
        builder.append('/');
      }
      builder.append(methodUriSuffix);
    }
    if (uriParameters != null && uriParameters.isEmpty() == false)
    {
      final String charsetName = toCharsetName(urlEncoding);
      char separator = '?';
      for (Map.Entry<String, String> entry : new TreeMap<>(uriParameters).entrySet())
      {
        builder.append(separator).append(valuesEncoded ? entry.getKey() : urlEncode(entry.getKey(), charsetName)).append('=');
        if (entry.getValue() != null)
        {
          builder.append(valuesEncoded ? entry.getValue() : urlEncode(entry.getValue(), charsetName));
        }
        separator = '&';
      }
    }
    return builder.toString();
  }

  /**
   * @return the charset name that Java knows for this encoding name ("UTF_8" gives "UTF-8"), UTF-8 when none
   */
  protected static String toCharsetName(String encoding)
  {
    if (encoding != null)
    {
      for (String name : new String[] { encoding, encoding.replace('_', '-') })
      {
        try
        {
          if (Charset.isSupported(name))
          {
            return name;
          }
        }
        catch (IllegalCharsetNameException exception)
        {
          // Tries the next form
        }
      }
    }
    return "UTF-8";
  }

  private static String urlEncode(String value, String charsetName)
  {
    try
    {
      return URLEncoder.encode(value, charsetName);
    }
    catch (UnsupportedEncodingException exception)
    {
      throw new IllegalStateException(exception);
    }
  }

  private final int connectTimeoutInMilliseconds;

  private final int readTimeoutInMilliseconds;

  private final boolean acceptGzip;

  private volatile boolean isConnected = true;

  protected WebServiceCaller(int connectTimeoutInMilliseconds, int readTimeoutInMilliseconds, boolean acceptGzip)
  {
    this.connectTimeoutInMilliseconds = connectTimeoutInMilliseconds;
    this.readTimeoutInMilliseconds = readTimeoutInMilliseconds;
    this.acceptGzip = acceptGzip;
  }

  /**
   * @return the encoding of the URIs' parameters
   */
  protected String getUrlEncoding()
  {
    return "UTF-8";
  }

  /**
   * @return the encoding of the requests' and responses' bodies
   */
  protected String getContentEncoding()
  {
    return "UTF-8";
  }

  /**
   * Tells whether the device has network connectivity: when it has none, the calls fail at once.
   */
  public void setConnected(boolean isConnected)
  {
    this.isConnected = isConnected;
  }

  public String computeUri(String methodUriPrefix, String methodUriSuffix, Map<String, String> uriParameters)
  {
    return encodeUri(methodUriPrefix, methodUriSuffix, uriParameters, false, getUrlEncoding());
  }

  /**
   * Runs an HTTP call and reads its whole answer.
   *
   * @param headers the request headers, may be {@code null}
   * @param body    the request body, may be {@code null}
   * @throws CallException wrapping any failure, or with the status code when the server answers 400 or more
   */
  public HttpResponse runRequest(String uri, CallType callType, Map<String, String> headers, String body)
      throws CallException
  {
    if (isConnected == false)
    {
      throw new CallException(new UnknownHostException("No network connectivity for '" + uri + "'"));
    }
    if (log.isDebugEnabled())
    {
      log.debug("Running the HTTP " + callType + " request '" + uri + "'");
    }
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection) new URL(uri).openConnection();
      connection.setConnectTimeout(connectTimeoutInMilliseconds);
      connection.setReadTimeout(readTimeoutInMilliseconds);
      connection.setRequestMethod(callType.name().toUpperCase(Locale.US));
      if (acceptGzip == true)
      {
        connection.setRequestProperty("Accept-Encoding", "gzip");
      }
      if (headers != null)
      {
        for (Map.Entry<String, String> header : headers.entrySet())
        {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      if (body != null)
      {
        connection.setDoOutput(true);
        try (OutputStream outputStream = connection.getOutputStream())
        {
          outputStream.write(body.getBytes(toCharsetName(getContentEncoding())));
        }
      }
      final int statusCode = connection.getResponseCode();
      final byte[] bytes = readBody(connection, statusCode);
      if (statusCode >= 400)
      {
        throw new CallException("The HTTP " + callType + " request '" + uri + "' failed with the status code " + statusCode, statusCode);
      }
      return new HttpResponse(statusCode, connection.getHeaderFields(), new ByteArrayInputStream(bytes));
    }
    catch (CallException exception)
    {
      throw exception;
    }
    catch (Exception exception)
    {
      throw new CallException(exception);
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  private byte[] readBody(HttpURLConnection connection, int statusCode)
      throws IOException
  {
    final InputStream rawInputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
    if (rawInputStream == null)
    {
      return new byte[0];
    }
    try (InputStream inputStream = "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(rawInputStream) : rawInputStream)
    {
      final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      final byte[] buffer = new byte[8192];
      int count;
      while ((count = inputStream.read(buffer)) != -1)
      {
        outputStream.write(buffer, 0, count);
      }
      return outputStream.toByteArray();
    }
  }

}
