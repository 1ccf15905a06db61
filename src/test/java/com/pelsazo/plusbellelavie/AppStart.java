package com.pelsazo.plusbellelavie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smartnsoft.droid4me.app.SmartSplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start, run only when selected ({@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=URI]}):
 * starts the stand-in server, then the launcher activity (or the activity that the link resolves to) through the manifest, follows the
 * activities it starts until the screen has loaded, prints the screen's visible texts and writes {@code target/app-start.png}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{

  @Test
  public void start()
      throws Exception
  {
    standin.StandInServer.ensureStarted();
    final String link = System.getProperty("link", "");
    final Activity activity = launch(link.isEmpty() ? launcherIntent() : linkIntent(link));
    System.out.println("Screen: " + activity.getClass().getSimpleName());
    for (String text : texts(activity.getWindow().getDecorView()))
    {
      System.out.println(text);
    }
    final View root = activity.getWindow().getDecorView();
    final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    final File file = new File("target/app-start.png");
    try (OutputStream output = new FileOutputStream(file))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
    }
    System.out.println("Screenshot: " + file.getAbsolutePath());
  }

  static Intent launcherIntent()
  {
    final Application application = RuntimeEnvironment.getApplication();
    return application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
  }

  static Intent linkIntent(String uri)
  {
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
  }

  /**
   * Starts the intent's activity, then the activity that it starts, and so on.
   *
   * @return the last activity, once its screen has loaded
   */
  static Activity launch(Intent intent)
      throws Exception
  {
    Activity activity = null;
    while (intent != null)
    {
      activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
      settle(activity);
      // Of the activities started at once (a back stack), the top one, the latest, is created
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
    return activity;
  }

  /**
   * Runs the UI thread (advancing its clock) until the activity starts another one, or until it shows no loading view and its texts stay
   * the same for a while.
   */
  static void settle(Activity activity)
      throws Exception
  {
    List<String> texts = null;
    for (int step = 0, stable = 0; step < 400 && stable < 4; step++)
    {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
      if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)
      {
        return;
      }
      final List<String> now = texts(activity.getWindow().getDecorView());
      final View loading = activity.findViewById(R.id.loading);
      final boolean handsOver = activity instanceof SmartSplashScreenActivity || activity instanceof DeeplinkDispatcherActivity;
      stable = handsOver == false && (loading == null || loading.isShown() == false) && now.equals(texts) ? stable + 1 : 0;
      texts = now;
    }
  }

  static List<String> texts(View view)
  {
    final List<String> texts = new ArrayList<>();
    if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
    {
      texts.add(((TextView) view).getText().toString());
    }
    for (int index = 0; view.isShown() && view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++)
    {
      texts.addAll(texts(((ViewGroup) view).getChildAt(index)));
    }
    return texts;
  }

}
