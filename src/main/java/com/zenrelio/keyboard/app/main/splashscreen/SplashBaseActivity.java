/*
 * Base for the splash activity that connects it to Hilt. It lazily creates one
 * ActivityComponentManager and injects the activity through SplashInjector before the superclass
 * onCreate runs. It also routes default view-model creation to Hilt's activity factory when one
 * exists.
 */
package com.zenrelio.keyboard.app.main.splashscreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

public abstract class SplashBaseActivity extends AppCompatActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
   private volatile dagger.hilt.android.internal.managers.ActivityComponentManager hiltManager;
   private final Object componentLock = new Object();

   SplashBaseActivity() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Injection must come before super.onCreate so injected fields are ready before restored
      // fragments or view models use them.
      this.injectSplashActivity();
      super.onCreate(savedInstanceState);
   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
      return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
   }

   /**
    * Double-checked locking on the volatile field makes concurrent callers share one manager; the
    * lock is taken only while the field is still null.
    */
   public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
      if (this.hiltManager == null) {
         synchronized (this.componentLock) {
            if (this.hiltManager == null) {
               this.hiltManager = this.createComponentManager();
            }
         }
      }
      return this.hiltManager;
   }

   protected void injectSplashActivity() {
      ((SplashInjector)this.generatedComponent()).inject((SplashActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      ViewModelProvider.Factory hiltViewModelFactory = dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this);
      // Falls back to the AppCompat default factory when Hilt supplies none.
      if (hiltViewModelFactory != null) {
         return hiltViewModelFactory;
      } else {
         ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
         return superFactory;
      }
   }
}
