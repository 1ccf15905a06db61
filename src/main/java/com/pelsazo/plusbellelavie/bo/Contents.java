/*
 * Holds one page of Content results from a JSON response, together with its Cursor. Both are bound
 * through @JsonCreator constructors, and unknown keys are ignored.
 */
package com.pelsazo.plusbellelavie.bo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Contents implements Serializable
{
  /**
   * Can be null when the response has no "cursor" key; Jackson passes null for an absent object
   * property.
   */
  public final Cursor cursor;

  public final List<Content> result;

  @JsonCreator
  public Contents(@JsonProperty("cursor") Cursor cursor, @JsonProperty("result") List<Content> result)
  {
    this.cursor = cursor;
    this.result = result;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public final static class Cursor implements Serializable
  {

    public final int current;

    public final int next;

    public final int last;

    public final int count;

    public final int nb;

    /**
     * Every field is a primitive int, so any key missing from the JSON arrives as 0 rather than
     * null.
     */
    @JsonCreator
    public Cursor(@JsonProperty("current") int current, @JsonProperty("next") int next, @JsonProperty("last") int last, @JsonProperty("count") int count,
        @JsonProperty("nb") int nb)
    {
      this.current = current;
      this.next = next;
      this.last = last;
      this.count = count;
      this.nb = nb;
    }

  }

}
