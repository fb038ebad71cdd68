/*
 * Builds SplashViewModel instances for the assisted view-model factory mechanism, each backed by
 * an AgreementRepository taken from an injected Provider.
 */
package com.zenrelio.keyboard.app.main.splashscreen;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.zenrelio.keyboard.repository.AgreementRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class SplashViewModelFactory implements ViewModelAssistedFactory<SplashViewModel> {
   private final Provider<AgreementRepository> viewModelProvider;

   @Override
   public SplashViewModel create(SavedStateHandle modelClass) {
      return this.createViewModel(modelClass);
   }

   @Inject
   SplashViewModelFactory(Provider<AgreementRepository> viewModelProvider) {
      this.viewModelProvider = viewModelProvider;
   }

   /**
    * Ignores the SavedStateHandle; every call asks the provider for a repository and wraps it in a
    * new view model.
    */
   public SplashViewModel createViewModel(SavedStateHandle handle) {
      return new SplashViewModel(this.viewModelProvider.get());
   }
}
