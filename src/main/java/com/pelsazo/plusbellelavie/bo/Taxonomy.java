/*
 * Jackson-bound taxonomy node. child is a nested node read from the JSON key "taxonomy", which is
 * how Content.getCategory and Content.getTag read a type and label two levels deep.
 * findHeadlineByType searches the node's headlines for one aimed at the app.
 */
package com.pelsazo.plusbellelavie.bo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Taxonomy implements Serializable
{
  public final int id;

  public final String type;

  public final String url;

  /**
   * The complete URL of the resource, with its slashes replaced by underscores
   */
  public final String url_complete;

  public final List<Headline> headlines;

  public final Taxonomy child;

  public final String label;

  public Taxonomy(@JsonProperty("id") int id, @JsonProperty("type") String type, @JsonProperty("url") String url,
      @JsonProperty("url_complete") String url_complete, @JsonProperty("headlines") List<Headline> headlines, @JsonProperty("taxonomy") Taxonomy child,
      @JsonProperty("label") String label)
  {
    this.id = id;
    this.type = type;
    this.url = url;
    // Applies the same rule as Content: "a/b" becomes "a_b", while null and the empty string pass
    // through unchanged.
    this.url_complete = ((url_complete != null) && (!url_complete.isEmpty())) ? url_complete.replace("/", "_") : url_complete;
    this.child = child;
    this.headlines = headlines;
    this.label = label;
  }

  /**
   * Returns the first headline, in list order, whose type matches and that has an app target, or
   * null when none does. headlines must be non-null.
   */
  public Headline findHeadlineByType(Headline.HeadlineType type)
  {
    for (Headline headline : this.headlines)
    {
      if (headline.type == type && headline.isAppTarget())
      {
        return headline;
      }
    }
    return null;
  }
}
