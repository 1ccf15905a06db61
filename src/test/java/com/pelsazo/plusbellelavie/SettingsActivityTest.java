/*
 * Opens the settings screen against StandInServer and drives its preferences. Clicking the opt-in
 * preference twice toggles push, user notifications and in-app messages off, then on, through
 * UAirship. Then it checks the version row's summary and that the legal mentions row starts
 * WebViewActivity with its address and title.
 */
package com.pelsazo.plusbellelavie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsazo.plusbellelavie.fragment.SettingsFragment;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{

  @Test
  public void theOptInSwitchesPushAndTheRowsShowTheVersionAndOpenTheLegalMentions()
      throws Exception
  {
    standin.StandInServer.ensureStarted();
    final SettingsActivity activity = (SettingsActivity) AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    final SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

    // The first click turns everything off and the second turns it back on, so the opt-in starts
    // enabled.
    for (boolean optIn : new boolean[] { false, true })
    {
      fragment.findPreference(SettingsFragment.OPT_IN_PREFERENCES_KEY).performClick();
      assertEquals(optIn, UAirship.shared().getPushManager().isPushEnabled());
      assertEquals(optIn, UAirship.shared().getPushManager().isUserNotificationsEnabled());
      assertEquals(optIn, UAirship.shared().getInAppMessagingManager().isEnabled());
    }

    // The summary joins the version name with the version code in parentheses.
    assertEquals("2.1.1 (32)", fragment.findPreference(activity.getString(R.string.settingsVersion)).getSummary());
    fragment.findPreference(activity.getString(R.string.settingsLegalMentions)).performClick();
    final Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(activity.getString(R.string.legalMentionsUrl), started.getStringExtra("pageUrlExtra"));
    assertEquals(activity.getString(R.string.settingsLegalMentions), started.getStringExtra("screenTitleExtra"));
  }

}
