// Stand-in for the droid4me framework's ActivityAnnotations (com.smartnsoft.droid4me.ext.app), written from the app's callers.
package com.smartnsoft.droid4me.ext.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotations which describe a screen: its layout, toolbar, fragment and action bar.
 */
public final class ActivityAnnotations
{

  public enum ActionBarBehavior
  {
    None, ShowAsUp, ShowAsDrawer
  }

  public enum ActionBarTitleBehavior
  {
    None, UseTitle
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  public @interface ActivityAnnotation
  {

    int contentViewIdentifier() default -1;

    /**
     * The fragment added at creation; {@code Void.class} means none.
     */
    Class<?> fragmentClass() default Void.class;

    int fragmentContainerIdentifier() default -1;

    int toolbarIdentifier() default -1;

    ActionBarBehavior actionBarUpBehavior() default ActionBarBehavior.None;

    ActionBarTitleBehavior actionBarTitleBehavior() default ActionBarTitleBehavior.None;

    boolean canRotate() default false;

  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  public @interface FragmentAnnotation
  {

    int layoutIdentifier() default -1;

    int fragmentTitleIdentifier() default -1;

    boolean homeAsBack() default false;

    boolean surviveOnConfigurationChanged() default false;

  }

  private ActivityAnnotations()
  {
  }

}
