// Stand-in for the app's publishing API, the player's web services (geo, gateway, token, media) and the collectors' hit endpoints: a local HTTP server.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers every route from the data set kept as JSON files beside this class (contents, taxonomies, headlines, tags)
 * and records every request it gets. Start it with {@link #main(String[])} (the port as argument) or, in tests, with
 * {@link #ensureStarted()}.
 */
public final class StandInServer
{

  private static final String API = "/standard/publish";

  private static final String[] PROPERTIES = { "pblv.serverUrl", "player.serverUrl", "estat.serverUrl", "atinternet.serverUrl" };

  private static final Pattern CONTENT = Pattern.compile(API + "/contents/(\\d+)");

  private static final Pattern HEADLINE = Pattern.compile(API + "/headlines/(\\d+)");

  private static final Pattern TAXONOMY = Pattern.compile(API + "/taxonomies/([^/]+)(/contents/?)?");

  private static final Pattern VIDEO = Pattern.compile("/v1/videos/([^/]+)");

  private static final Pattern MEDIA = Pattern.compile("/media/([^/]+)\\.mp4");

  private final ObjectMapper mapper = new ObjectMapper();

  private final List<JsonNode> contents = new ArrayList<>();

  private final JsonNode taxonomies;

  private final JsonNode headlines;

  private final JsonNode tags;

  private final Set<String> images = new HashSet<>();

  private final byte[] mp4;

  private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

  /**
   * Starts one server per JVM on a free loopback port (the JVM-global system property {@code standin.baseUrl} carries
   * it across class loaders) and points the {@code *.serverUrl} properties at it.
   *
   * @return its base URL, as http://127.0.0.1:PORT
   */
  public static String ensureStarted()
  {
    synchronized (System.getProperties())
    {
      String base = System.getProperty("standin.baseUrl");
      if (base == null)
      {
        try
        {
          base = new StandInServer(new File("stubs/standin")).start(InetAddress.getLoopbackAddress(), 0);
        }
        catch (IOException exception)
        {
          throw new UncheckedIOException(exception);
        }
        System.setProperty("standin.baseUrl", base);
      }
      for (String property : PROPERTIES)
      {
        System.setProperty(property, base);
      }
      return base;
    }
  }

  /**
   * @return the recorded requests, as "METHOD path?query" lines, whose path starts with the given prefix, oldest first
   */
  public static List<String> hits(String pathPrefix)
  {
    final List<String> lines = new ArrayList<>();
    for (String line : new String(call("GET"), StandardCharsets.UTF_8).split("\n"))
    {
      if (line.indexOf(' ') > 0 && line.substring(line.indexOf(' ') + 1).startsWith(pathPrefix))
      {
        lines.add(line);
      }
    }
    return lines;
  }

  public static void clearHits()
  {
    call("DELETE");
  }

  public static void main(String[] args)
      throws Exception
  {
    final String base = new StandInServer(new File("stubs/standin")).start(null, args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Stand-in server listening on " + base);
  }

  private static byte[] call(String method)
  {
    try
    {
      final HttpURLConnection connection = (HttpURLConnection) new URL(ensureStarted() + "/__hits").openConnection();
      connection.setRequestMethod(method);
      try (InputStream input = connection.getInputStream())
      {
        return readAll(input);
      }
    }
    catch (IOException exception)
    {
      throw new UncheckedIOException(exception);
    }
  }

  private StandInServer(File directory)
      throws IOException
  {
    for (JsonNode content : read(directory, "contents.json"))
    {
      contents.add(content);
    }
    // Newest first, as the lists of the API are
    contents.sort((first, second) -> second.path("last_publication_date").asText().compareTo(first.path("last_publication_date").asText()));
    taxonomies = read(directory, "taxonomies.json");
    headlines = read(directory, "headlines.json");
    tags = read(directory, "tags.json");
    collectImages(read(directory, "contents.json"));
    mp4 = Files.readAllBytes(new File(directory, "placeholder.mp4").toPath());
  }

  private JsonNode read(File directory, String name)
      throws IOException
  {
    return mapper.readTree(new File(directory, name));
  }

  private void collectImages(JsonNode node)
  {
    if (node.isTextual() && node.asText().startsWith("/") && node.asText().matches(".*\\.(jpg|jpeg|png)"))
    {
      images.add(node.asText());
    }
    for (JsonNode child : node)
    {
      collectImages(child);
    }
  }

  private String start(InetAddress address, int port)
      throws IOException
  {
    final HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
      final Thread thread = new Thread(runnable, "standin");
      thread.setDaemon(true);
      return thread;
    }));
    server.createContext("/", exchange -> {
      try
      {
        handle(exchange);
      }
      catch (RuntimeException exception)
      {
        exception.printStackTrace();
        send(exchange, 500, "text/plain", String.valueOf(exception).getBytes(StandardCharsets.UTF_8));
      }
      finally
      {
        exchange.close();
      }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange)
      throws IOException
  {
    final String path = exchange.getRequestURI().getRawPath();
    final String query = exchange.getRequestURI().getRawQuery();
    if (path.equals("/__hits"))
    {
      if ("DELETE".equals(exchange.getRequestMethod()))
      {
        hits.clear();
      }
      send(exchange, 200, "text/plain", String.join("\n", new ArrayList<>(hits)).getBytes(StandardCharsets.UTF_8));
      return;
    }
    hits.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
    final String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
    Matcher matcher;
    if ((matcher = CONTENT.matcher(path)).matches())
    {
      json(exchange, findContent(Integer.parseInt(matcher.group(1))));
    }
    else if ((matcher = HEADLINE.matcher(path)).matches())
    {
      json(exchange, headline(Integer.parseInt(matcher.group(1))));
    }
    else if ((matcher = TAXONOMY.matcher(path)).matches())
    {
      final String taxonomy = matcher.group(1);
      if (matcher.group(2) == null)
      {
        json(exchange, taxonomies.get(taxonomy));
      }
      else
      {
        final Map<String, String> parameters = parameters(query, StandardCharsets.ISO_8859_1);
        json(exchange, list(taxonomy, parameters.get("filter"), null, parameters));
      }
    }
    else if (path.equals(API + "/tags/"))
    {
      final List<JsonNode> all = new ArrayList<>();
      tags.forEach(all::add);
      json(exchange, page(all, all.size(), 0));
    }
    else if (path.equals(API + "/search/contents/"))
    {
      final Map<String, String> parameters = parameters(query, StandardCharsets.ISO_8859_1);
      json(exchange, list(parameters.get("taxonomy"), parameters.get("filter"), parameters.get("query"), parameters));
    }
    else if (path.equals("/ws/edgescape.json"))
    {
      json(exchange, mapper.readTree("{\"reponse\":{\"geo_info\":{\"country_code\":\"FR\"}}}"));
    }
    else if ((matcher = VIDEO.matcher(path)).matches())
    {
      final JsonNode media = findMedia(URLDecoder.decode(matcher.group(1), "UTF-8"));
      if (media == null)
      {
        final ObjectNode error = mapper.createObjectNode().put("code", 2002).put("message", "Contenu indisponible").put("id", matcher.group(1));
        send(exchange, 404, "application/json; charset=UTF-8", mapper.writeValueAsBytes(error));
      }
      else
      {
        json(exchange, gateway(base, media));
      }
    }
    else if (path.equals("/esi/TA"))
    {
      // The url parameter comes last and may be sent unencoded, so it is the rest of the query
      final String url = URLDecoder.decode(query.substring(query.indexOf("url=") + 4), "UTF-8");
      json(exchange, mapper.createObjectNode().put("url", url + (url.contains("?") ? "&" : "?") + "token=standin"));
    }
    else if ((matcher = MEDIA.matcher(path)).matches())
    {
      final JsonNode media = findMedia(matcher.group(1));
      if (media == null)
      {
        send(exchange, 404, "text/plain", new byte[0]);
      }
      else if (media.path("geoblocked").asBoolean())
      {
        exchange.getResponseHeaders().set("X-ErrorType", "geo");
        send(exchange, 403, "text/plain", new byte[0]);
      }
      else
      {
        send(exchange, 200, "video/mp4", mp4);
      }
    }
    else if (images.contains(path))
    {
      send(exchange, 200, "image/png", png(0x404040 | (path.hashCode() & 0xbfbfbf)));
    }
    else
    {
      send(exchange, 204, null, null);
    }
  }

  private JsonNode findContent(int id)
  {
    for (JsonNode content : contents)
    {
      if (content.path("id").asInt() == id)
      {
        return content;
      }
    }
    return null;
  }

  /**
   * @return the main media of the data whose (si-video) id is given and that has a replay version, or null: a paid
   *         (DTO, DTR) video is not served
   */
  private JsonNode findMedia(String siId)
  {
    for (JsonNode content : contents)
    {
      for (JsonNode contentMedia : content.path("content_has_medias"))
      {
        final JsonNode media = contentMedia.path("media");
        if (siId.equals(media.path("si_id").asText()) && "dailymotion".equals(media.path("si_origin").asText()) == false
            && media.path("versions").findValuesAsText("offer").contains("REPLAY"))
        {
          return media;
        }
      }
    }
    return null;
  }

  private JsonNode findContent(JsonNode media)
  {
    for (JsonNode content : contents)
    {
      for (JsonNode contentMedia : content.path("content_has_medias"))
      {
        if (contentMedia.path("media") == media)
        {
          return content;
        }
      }
    }
    return null;
  }

  private JsonNode headline(int id)
  {
    for (JsonNode headline : headlines)
    {
      if (headline.path("id").asInt() == id)
      {
        // The data names each item's content by its id: the answer carries the content itself
        final ObjectNode answer = headline.deepCopy();
        for (JsonNode item : answer.path("headline_has_contents"))
        {
          ((ObjectNode) item).set("content", findContent(item.path("content").asInt()));
        }
        return answer;
      }
    }
    return null;
  }

  /**
   * The contents of a taxonomy (its path, its url, or a parent of its complete url), newest first; "filter=article"
   * keeps the articles, no filter keeps the others; a query keeps the titles that hold it.
   */
  private JsonNode list(String taxonomy, String filter, String query, Map<String, String> parameters)
  {
    final List<JsonNode> found = new ArrayList<>();
    for (JsonNode content : contents)
    {
      final boolean isArticle = "article".equals(content.path("class").asText());
      if ((filter == null ? isArticle == false : filter.equals(content.path("class").asText())) && belongs(content.path("content_has_taxonomys"), taxonomy)
          && (query == null || content.path("title").asText().toLowerCase(Locale.FRENCH).contains(query.toLowerCase(Locale.FRENCH))))
      {
        found.add(content);
      }
    }
    final int size = Integer.parseInt(parameters.getOrDefault("size", String.valueOf(Math.max(1, found.size()))));
    return page(found, size, Integer.parseInt(parameters.getOrDefault("page", "0")));
  }

  private static boolean belongs(JsonNode node, String taxonomy)
  {
    if (node.isArray())
    {
      for (JsonNode child : node)
      {
        if (belongs(child, taxonomy))
        {
          return true;
        }
      }
    }
    final String complete = node.path("url_complete").asText().replace('/', '_');
    return node.isObject() && (taxonomy.equals(node.path("url").asText()) || taxonomy.equals(complete) || complete.startsWith(taxonomy + "_")
        || belongs(node.path("taxonomy"), taxonomy));
  }

  private JsonNode page(List<JsonNode> items, int size, int page)
  {
    final int count = items.size();
    final int last = Math.max(0, (count + size - 1) / size - 1);
    final int from = Math.min(count, page * size);
    final int to = Math.min(count, from + size);
    final ObjectNode answer = mapper.createObjectNode();
    answer.putObject("cursor").put("current", page).put("next", Math.min(page + 1, last)).put("last", last).put("count", count).put("nb", to - from);
    answer.putArray("result").addAll(items.subList(from, to));
    return answer;
  }

  private JsonNode gateway(String base, JsonNode media)
  {
    final String siId = media.path("si_id").asText();
    final String url = base + "/media/" + siId + ".mp4";
    final ObjectNode answer = mapper.createObjectNode();
    final ObjectNode video = answer.putObject("video").put("url", url).put("format", "mp4").put("is_live", false).put("duration", media.path("duration").asInt())
        .put("offline_rights", false).put("is_DVR", false).put("embed", false);
    try
    {
      video.put("token", base + "/esi/TA?format=json&url=" + URLEncoder.encode(url, "UTF-8"));
    }
    catch (IOException exception)
    {
      throw new UncheckedIOException(exception);
    }
    video.putArray("spritesheets");
    final JsonNode content = findContent(media);
    final JsonNode image = content.findValue("w:1024");
    answer.putObject("meta").put("id", siId).put("title", media.path("title").asText()).put("additional_title", content.path("title").asText())
        .put("image_url", image == null ? null : base + image.asText());
    final ObjectNode markers = answer.putObject("markers");
    markers.putObject("pub").put("csid", "standin_android").put("caid", siId).put("afid", "0").put("sfid", "0");
    markers.putObject("estat").put("serial", "standin").put("level1", "plus-belle-la-vie").put("level2", "replay").put("level3", "serie")
        .put("streamName", media.path("title").asText()).put("mediaContentId", siId);
    return answer;
  }

  private static Map<String, String> parameters(String query, java.nio.charset.Charset charset)
      throws IOException
  {
    final Map<String, String> parameters = new HashMap<>();
    if (query != null)
    {
      for (String parameter : query.split("&"))
      {
        final int equals = parameter.indexOf('=');
        if (equals > 0)
        {
          parameters.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), charset.name()));
        }
      }
    }
    return parameters;
  }

  private void json(HttpExchange exchange, JsonNode body)
      throws IOException
  {
    if (body == null)
    {
      send(exchange, 404, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
    }
    else
    {
      send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(body));
    }
  }

  private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
      throws IOException
  {
    final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    exchange.getResponseHeaders().set("Date", format.format(new Date()));
    if (contentType != null)
    {
      exchange.getResponseHeaders().set("Content-Type", contentType);
    }
    exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
    if (body != null && body.length > 0)
    {
      try (OutputStream output = exchange.getResponseBody())
      {
        output.write(body);
      }
    }
  }

  /**
   * @return a 16×16 PNG of one colour
   */
  private static byte[] png(int rgb)
      throws IOException
  {
    final ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels))
    {
      for (int row = 0; row < 16; row++)
      {
        deflater.write(0);
        for (int column = 0; column < 16; column++)
        {
          deflater.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
        }
      }
    }
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    final DataOutputStream output = new DataOutputStream(png);
    output.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
    chunk(output, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
    chunk(output, "IDAT", pixels.toByteArray());
    chunk(output, "IEND", new byte[0]);
    return png.toByteArray();
  }

  private static void chunk(DataOutputStream output, String type, byte[] data)
      throws IOException
  {
    final CRC32 crc = new CRC32();
    crc.update(type.getBytes(StandardCharsets.US_ASCII));
    crc.update(data);
    output.writeInt(data.length);
    output.writeBytes(type);
    output.write(data);
    output.writeInt((int) crc.getValue());
  }

  private static byte[] readAll(InputStream input)
      throws IOException
  {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final byte[] buffer = new byte[8192];
    for (int read; (read = input.read(buffer)) > 0; )
    {
      output.write(buffer, 0, read);
    }
    return output.toByteArray();
  }

}
