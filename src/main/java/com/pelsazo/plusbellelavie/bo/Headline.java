/*
 * Jackson-bound headline holding its ordered HeadlineContent items and its list of targets.
 * Taxonomy.findHeadlineByType selects a headline by type and keeps it only when isAppTarget finds
 * the app target. HeadlineContent items sort by their order field.
 */
package com.pelsazo.plusbellelavie.bo;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.smartnsoft.droid4me.app.ActivityController;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Headline implements Serializable
{
  public static final class HeadlineContent implements Serializable, Comparable<HeadlineContent>
  {
    public final int id;

    public final int order;

    public final Content content;

    public HeadlineContent(@JsonProperty("id") int id, @JsonProperty("order") int order, @JsonProperty("content") Content content)
    {
      this.id = id;
      this.order = order;
      this.content = content;
    }

    @Override
    public int compareTo(HeadlineContent another)
    {
      // Sorts ascending by order. For example, order 2 against order 5 gives -3, so the first item
      // sorts earlier.
      return order - another.order;
    }

  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static enum HeadlineTarget
  {
    app,
    @JsonEnumDefaultValue
    unknown;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static enum HeadlineType
  {
    mise_en_avant,
    @JsonEnumDefaultValue
    unknown;
  }

  public final int id;

  public final HeadlineType type;

  public final List<HeadlineContent> items;

  public final List<HeadlineTarget> targets;

  public final String label;

  /**
   * "headline_has_contents" fills items and "target" fills targets. Targets that are not app map
   * to unknown and never satisfy isAppTarget.
   */
  public Headline(@JsonProperty("id") int id, @JsonProperty("type") HeadlineType type, @JsonProperty("headline_has_contents") List<HeadlineContent> items,
      @JsonProperty("target") List<HeadlineTarget> targets, @JsonProperty("label") String label)
  {
    this.id = id;
    this.type = type;
    this.items = items;
    this.targets = targets;
    this.label = label;
  }

  /**
   * Package-private for Taxonomy.findHeadlineByType; true if any target is app, false when targets
   * is null or has none.
   */
  boolean isAppTarget()
  {
    if (targets != null)
    {
      for (HeadlineTarget target : targets)
      {
        if (target == HeadlineTarget.app)
        {
          // Writes a debug line with this headline's label at the first app target found, before
          // returning true.
          ActivityController.Interceptor.log.debug("fouuuund headlineTarget " + label);
          return true;
        }
      }
    }
    return false;
  }

}
