/*
 * Builds AgreementViewModel instances for the view model framework, getting the
 * AgreementRepository from an injected provider at creation time.
 */
package com.zenrelio.keyboard.ui.agreement;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.zenrelio.keyboard.repository.AgreementRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class AgreementViewModelFactory implements ViewModelAssistedFactory<AgreementViewModel> {
  private final Provider<AgreementRepository> repositoryProvider;

  @Inject
  AgreementViewModelFactory(Provider<AgreementRepository> repositoryProvider) {this.repositoryProvider = repositoryProvider;}

  @Override
  public AgreementViewModel create(SavedStateHandle handle) {
    // The saved-state handle is not used, and each call asks the provider for the repository.
    return new AgreementViewModel(repositoryProvider.get());
  }
}
