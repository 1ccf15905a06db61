/*
 * Holds one image entry whose urls map links size keys to image URLs. The two getters pick the 400
 * and 1024 width variants by exact key. Content.ContentMedia reaches them through carre and
 * vignette_16x9 patterns.
 */
package com.pelsazo.plusbellelavie.bo;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents an image
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Pattern implements Serializable
{

  /**
   * These keys must match the keys in urls exactly, including the "w:" prefix.
   */
  private static final String SQUARE_IMAGE_KEY = "w:400";

  private static final String VIGNETTE_IMAGE_KEY = "w:1024";

  public static enum PatternType
  {
    vignette_16x9, carre,
    @JsonEnumDefaultValue
    unknown;
  }

  public final int id;

  public final PatternType type;

  public final String originalPath;

  public final String originalName;

  public final Map<String, String> urls;

  public Pattern(@JsonProperty("id") int id, @JsonProperty("type") PatternType type, @JsonProperty("original_path") String originalPath,
      @JsonProperty("original_name") String originalName, @JsonProperty("urls") Map<String, String> urls)
  {
    this.id = id;
    this.type = type;
    this.originalPath = originalPath;
    this.originalName = originalName;
    this.urls = urls;
  }

  public String getSquareImage()
  {
    // Scans the entries for the first key equal to SQUARE_IMAGE_KEY. Because map keys are unique,
    // this gives the same value as a direct lookup. The method returns null when the key is
    // absent, and urls must be non-null.
    for (Map.Entry<String, String> entry : urls.entrySet())
    {
      if (SQUARE_IMAGE_KEY.equals(entry.getKey()))
      {
        return entry.getValue();
      }
    }
    return null;
  }

  public String getVignetteImage()
  {
    // Same scan as getSquareImage, keyed on VIGNETTE_IMAGE_KEY.
    for (Map.Entry<String, String> entry : urls.entrySet())
    {
      if (VIGNETTE_IMAGE_KEY.equals(entry.getKey()))
      {
        return entry.getValue();
      }
    }
    return null;
  }

}
