// Stand-in for the droid4me framework's Jackson web-service caller (com.smartnsoft.droid4me.ext.ws), written from the app's callers.
package com.smartnsoft.droid4me.ext.ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.smartnsoft.droid4me.ws.WebServiceCaller;

/**
 * A {@link WebServiceCaller} whose answers are JSON, parsed by Jackson into business objects.
 */
public abstract class JacksonURLConnectionWebServiceCaller
    extends WebServiceCaller
{

  /**
   * Parses JSON bodies, read in the caller's content encoding, with the caller's {@link ObjectMapper}.
   */
  public final class JacksonParser
  {

    private volatile ObjectMapper objectMapper;

    private JacksonParser()
    {
    }

    public <T> T deserializeJson(InputStream inputStream, Class<T> valueType)
        throws CallException
    {
      try
      {
        return getObjectMapper().readValue(new InputStreamReader(inputStream, toCharsetName(getContentEncoding())), valueType);
      }
      catch (IOException | RuntimeException exception)
      {
        throw new CallException(exception);
      }
    }

    private ObjectMapper getObjectMapper()
    {
      if (objectMapper == null)
      {
        synchronized (this)
        {
          if (objectMapper == null)
          {
            objectMapper = computeObjectMapper();
          }
        }
      }
      return objectMapper;
    }

  }

  protected final JacksonParser jacksonParser = new JacksonParser();

  protected JacksonURLConnectionWebServiceCaller(int connectTimeoutInMilliseconds, int readTimeoutInMilliseconds, boolean acceptGzip)
  {
    super(connectTimeoutInMilliseconds, readTimeoutInMilliseconds, acceptGzip);
  }

  /**
   * @return a new mapper, which ignores the properties that the business objects do not declare
   */
  public ObjectMapper computeObjectMapper()
  {
    final ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    return objectMapper;
  }

}
