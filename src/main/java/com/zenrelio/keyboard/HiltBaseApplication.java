/*
 * Base application that owns the root component. Its manager holds a supplier that builds
 * AppComponent around this application instance. onCreate fetches that component and has it inject
 * the RedrawApplication subclass, then runs the superclass onCreate.
 */
package com.zenrelio.keyboard;

import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltBaseApplication extends MultiDexApplication implements GeneratedComponentManager<Object> {
  /**
   * The supplier wraps HiltBaseApplication.this in the context module, so the built component is
   * tied to this application instance.
   */
  private final ApplicationComponentManager componentManager =
        new ApplicationComponentManager(new ComponentSupplier()
        {
        @Override
        public Object get() {
          return AppComponent.builder()
            .applicationContextModule(new ApplicationContextModule(HiltBaseApplication.this)).build();
        }
      });

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /**
   * Injection runs before super.onCreate so injected members are ready for code that runs there;
   * the cast to RedrawApplication throws ClassCastException if a different subclass extends this
   * class.
   */
  @Override
  public void onCreate() {
    ((ApplicationInjector) generatedComponent()).inject(
          (RedrawApplication) UnsafeCasts.unsafeCast(this));
    super.onCreate();
  }
}
