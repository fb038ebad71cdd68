package com.zenrelio.keyboard.ui.agreement;

import androidx.lifecycle.ac;
import androidx.lifecycle.af;

import com.zenrelio.keyboard.repository.AgreementRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class AgreementViewModelFactory implements androidx.d.a.b {
  private final Provider<AgreementRepository> repositoryProvider;

  @Override
  public af a(ac handle) {
    return create(handle);
  }

  @Inject
  AgreementViewModelFactory(Provider<AgreementRepository> repositoryProvider) {this.repositoryProvider = repositoryProvider;}

  public AgreementViewModel create(ac handle) {
    return new AgreementViewModel(repositoryProvider.get());
  }
}
