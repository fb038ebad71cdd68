/*
 * Supplies AgreementViewModelFactory instances for dependency injection: get and createInstance
 * both go through newInstance, which wraps the stored repository provider.
 */
package com.zenrelio.keyboard.ui.agreement;

import com.zenrelio.keyboard.repository.AgreementRepository;

import javax.inject.Provider;

public final class AgreementViewModelFactory_Factory implements dagger.internal.Factory {
  private final Provider<AgreementRepository> repositoryProvider;

  public AgreementViewModelFactory_Factory(Provider<AgreementRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Object get() {
    return createInstance();
  }

  public AgreementViewModelFactory createInstance() {
    // The Provider itself is passed on unresolved, so no AgreementRepository is obtained here, and
    // each call builds a new factory.
    return newInstance(repositoryProvider);
  }

  public static AgreementViewModelFactory newInstance(Provider<AgreementRepository> repositoryProvider) {
    return new AgreementViewModelFactory(repositoryProvider);
  }
}
