package com.zenrelio.keyboard.app.main.splashscreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

public abstract class SplashBaseActivity extends AppCompatActivity implements dagger.hilt.a.c {
   private volatile dagger.hilt.android.internal.managers.a_2 hiltManager;
   private final Object componentLock = new Object();

   SplashBaseActivity() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      this.injectSplashActivity();
      super.onCreate(savedInstanceState);
   }

   @Override
   public final Object b() {
      return this.getComponentManager().b();
   }

   protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
      return new dagger.hilt.android.internal.managers.a_2(this);
   }

   public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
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
      ((SplashInjector)this.b()).inject((SplashActivity)dagger.hilt.a.e.a(this));
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      ViewModelProvider.Factory hiltViewModelFactory = dagger.hilt.android.internal.b.a_2.a(this);
      if (hiltViewModelFactory != null) {
         return hiltViewModelFactory;
      } else {
         ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
         return superFactory;
      }
   }
}
