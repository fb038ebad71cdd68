/*
 * Supplies SplashViewModelFactory objects for Dagger injection: get delegates to createFactory,
 * which hands the stored AgreementRepository provider to newInstance, so each call builds a new
 * factory.
 */
package com.zenrelio.keyboard.app.main.splashscreen;

import com.zenrelio.keyboard.repository.AgreementRepository;

import javax.inject.Provider;

public final class SplashViewModelFactoryProvider implements dagger.internal.Factory {
   private final Provider<AgreementRepository> provider;

   public SplashViewModelFactoryProvider(Provider<AgreementRepository> provider) {
      this.provider = provider;
   }

   @Override
   public Object get() {
      return this.createFactory();
   }

   public SplashViewModelFactory createFactory() {
      // The Provider itself is passed on without calling get, so no repository is obtained here.
      return newInstance(this.provider);
   }

   public static SplashViewModelFactory newInstance(Provider<AgreementRepository> provider) {
      return new SplashViewModelFactory(provider);
   }
}
