// Stand-in for the droid4me framework's web-service client (com.smartnsoft.droid4me.ws), written from the app's callers.
package com.smartnsoft.droid4me.ws;

import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * The types shared by the web-service callers.
 */
public interface WebServiceClient
{

  Logger log = LoggerFactory.getInstance(WebServiceClient.class);

  enum CallType
  {
    Get, Post, Put, Delete
  }

  /**
   * Raised when a web-service call fails: the cause is the underlying failure, or the status code is the HTTP error.
   */
  class CallException
      extends Exception
  {

    private final int statusCode;

    public CallException(Throwable cause)
    {
      super(cause);
      statusCode = 0;
    }

    public CallException(String message, int statusCode)
    {
      super(message);
      this.statusCode = statusCode;
    }

    /**
     * @return the HTTP status code of the failed call, or 0 when the call failed before any answer
     */
    public int getStatusCode()
    {
      return statusCode;
    }

  }

  /**
   * An URL together with the HTTP method and the request body.
   */
  class HttpCallTypeAndBody
  {

    public final String url;

    public final CallType callType;

    public final String body;

    public HttpCallTypeAndBody(String url)
    {
      this(url, CallType.Get, null);
    }

    public HttpCallTypeAndBody(String url, CallType callType, String body)
    {
      this.url = url;
      this.callType = callType;
      this.body = body;
    }

  }

}
