/*
 * Checks how Content orders itself, using instances parsed from JSON with Jackson. Contents
 * without a last publication date sort before dated ones, whichever list order they start in, and
 * two undated contents compare as equal.
 */
package com.pelsazo.plusbellelavie.bo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentTest
{

  @Test
  public void contentsWithoutADateSortFirstWhateverTheirPlace()
      throws Exception
  {
    final Content dated = content("{\"id\":1,\"last_publication_date\":\"2018-03-14T10:00:00+01:00\"}");
    final Content undated = content("{\"id\":2}");
    final List<Content> one = new ArrayList<>(Arrays.asList(dated, undated));
    final List<Content> other = new ArrayList<>(Arrays.asList(undated, dated));
    Collections.sort(one);
    Collections.sort(other);
    assertEquals(Arrays.asList(undated, dated), one);
    assertEquals(one, other);
    // Contents 2 and 3 differ only in identifier, so the comparison ignores the identifier when
    // both lack a date.
    assertEquals(0, undated.compareTo(content("{\"id\":3}")));
  }

  private static Content content(String json)
      throws Exception
  {
    return new ObjectMapper().readValue(json, Content.class);
  }

}
