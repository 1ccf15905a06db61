// Stand-in for the droid4me framework's analytics (com.smartnsoft.droid4me.analytics), written from the app's callers.
package com.smartnsoft.droid4me.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Sends screens, events and errors to an analytics service.
 */
public interface AnalyticsSender<T>
{

  void onStartActivity(Activity activity, String pageStateName, T customInfos);

  void onEndActivity(Activity activity);

  void logEvent(Context context, String eventLabel, T customInfos);

  void logError(Context context, String errorLabel, T customInfos);

}
