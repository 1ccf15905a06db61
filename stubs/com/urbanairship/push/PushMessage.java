// Stand-in for Urban Airship's PushMessage (urbanairship-core): a push's data and the actions it names.
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A received push, from its data bundle; the extra {@link #EXTRA_ACTIONS} holds the actions as a JSON object
 * (action name to value).
 */
public final class PushMessage
{

  public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

  private final Bundle pushBundle;

  public PushMessage(Bundle pushBundle)
  {
    this.pushBundle = pushBundle;
  }

  /**
   * @return the actions of the push by name, empty when it names none or they cannot be read
   */
  public Map<String, ActionValue> getActions()
  {
    final Map<String, ActionValue> actions = new HashMap<>();
    final String json = pushBundle.getString(EXTRA_ACTIONS);
    if (json != null)
    {
      try
      {
        final JSONObject object = new JSONObject(json);
        for (final Iterator<String> names = object.keys(); names.hasNext(); )
        {
          final String name = names.next();
          actions.put(name, new ActionValue(object.get(name)));
        }
      }
      catch (JSONException exception)
      {
        actions.clear();
      }
    }
    return actions;
  }

}
