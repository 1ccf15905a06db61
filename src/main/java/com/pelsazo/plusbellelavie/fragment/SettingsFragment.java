/*
 * Shows the app settings from the R.xml.preferences resource and gives the version entry a fixed
 * summary. A click on the legal mentions entry opens WebViewActivity with the page URL and title
 * as extras. Changes to the opt-in key are sent to the Airship push, notification and in-app
 * messaging managers. The preference change listener is registered in onResume and removed in
 * onPause, so only changes made while the screen is in the foreground reach
 * onSharedPreferenceChanged.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.support.v7.app.SmartPreferenceFragmentCompat;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.WebViewActivity;
import com.pelsazo.plusbellelavie.app.PBLVFragmentAggregate;
import com.urbanairship.UAirship;

/**
 * Display a PreferenceFragment where some app's settings can be entered (OptIn, ...)
 */
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = -1, fragmentTitleIdentifier = R.string.settings, homeAsBack = true)
public final class SettingsFragment
    extends SmartPreferenceFragmentCompat<PBLVFragmentAggregate>
    implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{

  /**
   * Used as key for the "opt-in" Preference key.
   */
  public static final String OPT_IN_PREFERENCES_KEY = "optIn";

  /**
   * {@link Preference} for the legal mentions link
   */
  private Preference legalMentionsPreference;

  @Override
  public void onResume()
  {
    super.onResume();
    // Registering here and removing in onPause keeps the listener tied to the visible period of
    // the fragment.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause()
  {
    // Removing the listener before super.onPause mirrors onResume, so a change made while paused
    // is not forwarded to Airship by this fragment.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey)
  {
    addPreferencesFromResource(R.xml.preferences);
    // Both keys come from string resources and must match keys declared in R.xml.preferences,
    // since findPreference returns null for an unknown key and the next call uses the result
    // directly.
    final Preference versionInfos = findPreference(getString(R.string.settingsVersion));
    versionInfos.setSummary("2.1.1 (32)");

    // Handle legal mentions
    legalMentionsPreference = findPreference(getString(R.string.settingsLegalMentions));
    legalMentionsPreference.setOnPreferenceClickListener(this);
  }

  @Override
  public boolean onPreferenceClick(final Preference preference)
  {
    final Intent intent = new Intent(getActivity(), WebViewActivity.class);
    // Every clicked preference routed here starts WebViewActivity, but only the legal mentions one
    // gets the URL and the "screenTitleExtra" title that WebViewFragment reads; returning true
    // marks the click as handled.
    if (preference.equals(legalMentionsPreference))
    {
      intent.putExtra("pageUrlExtra", getString(R.string.legalMentionsUrl));
      intent.putExtra("screenTitleExtra", getString(R.string.settingsLegalMentions));
    }
    startActivity(intent);
    return true;
  }

  @Override
  public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
  {

    // Refresh airship settings 
    if (OPT_IN_PREFERENCES_KEY.equals(key))
    {
      // One boolean, defaulting to true when the key is absent, drives all three Airship switches,
      // so the single toggle turns push, user notifications and in-app messages on or off
      // together.
      UAirship.shared().getPushManager().setPushEnabled(sharedPreferences.getBoolean(key, true));
      UAirship.shared().getPushManager().setUserNotificationsEnabled(sharedPreferences.getBoolean(key, true));
      UAirship.shared().getInAppMessagingManager().setEnabled(sharedPreferences.getBoolean(key, true));
    }
  }
}
