/*
 * Groups the abstract component types that the object graph is built from. Each class combines
 * GeneratedComponent, a standard component interface and the entry point interfaces that framework
 * managers cast to, so one object can answer all of them. AppComponent and its nested
 * implementations extend these classes. Each nested builder interface extends a library builder
 * type so that the implementation builders can be typed against it.
 */
package com.zenrelio.keyboard;

import com.zenrelio.keyboard.app.customkeyboard.CustomActivityInjector;
import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundSelectionListener;
import com.zenrelio.keyboard.app.main.splashscreen.SplashInjector;
import com.zenrelio.keyboard.ui.agreement.AgreementInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class HiltComponents {
  /**
   * Root type: it adds the application injector and the retained-builder entry point, and
   * AppComponent extends it.
   */
  @Singleton
  public abstract static class SingletonComponent implements ApplicationInjector, GeneratedComponent,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
  }

  /**
   * Extended by the retained implementation, which supplies the activity component builder and the
   * retained lifecycle.
   */
  public abstract static class ActivityRetainedComponent implements GeneratedComponent, dagger.hilt.android.components.ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    interface ActivityRetainedComponentBuilder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder { }
  }

  /**
   * Extended by the per-fragment implementation; its BackgroundSelectionListener method takes a
   * WallpapersBottomSheetFragment.
   */
  public abstract static class ActivityComponent implements BackgroundSelectionListener,
      GeneratedComponent, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint {
    interface ActivityComponentBuilder extends FragmentComponentBuilder { }
  }

  public abstract static class ViewComponent implements GeneratedComponent, dagger.hilt.android.components.ViewComponent {
    interface ViewComponentBuilder extends dagger.hilt.android.internal.builders.ViewComponentBuilder { }
  }

  public abstract static class ServiceComponent implements GeneratedComponent, ViewWithFragmentComponent {
    interface ServiceComponentBuilder extends ViewWithFragmentComponentBuilder { }
  }

  /**
   * Extended by the per-activity implementation; it adds the three activity injectors and the
   * entry points for activity view model factories and for fragment and view builders.
   */
  public abstract static class ApplicationComponent implements CustomActivityInjector,
      SplashInjector, AgreementInjector, GeneratedComponent, dagger.hilt.android.components.ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint {
    interface ApplicationComponentBuilder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder { }
  }
}
