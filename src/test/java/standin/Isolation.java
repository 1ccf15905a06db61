package standin;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * What keeps one Robolectric test apart from the others that run in the same JVM.
 */
public final class Isolation
{

  /**
   * The support library's local broadcast manager is created once and keeps the application and the receivers of the
   * test that created it: forgetting it gives the next receivers this test's application, and no earlier listeners.
   */
  public static void forgetLocalBroadcastManager()
      throws ReflectiveOperationException
  {
    final Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  private Isolation()
  {
  }

}
