package com.zenrelio.keyboard.app.main.splashscreen;

import androidx.lifecycle.ac;
import androidx.lifecycle.af;

import com.zenrelio.keyboard.repository.AgreementRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class SplashViewModelFactory implements androidx.d.a.b {
   private final Provider<AgreementRepository> viewModelProvider;

   @Override
   public af a(ac modelClass) {
      return this.createViewModel(modelClass);
   }

   @Inject
   SplashViewModelFactory(Provider<AgreementRepository> viewModelProvider) {
      this.viewModelProvider = viewModelProvider;
   }

   public SplashViewModel createViewModel(ac handle) {
      return new SplashViewModel(this.viewModelProvider.get());
   }
}
