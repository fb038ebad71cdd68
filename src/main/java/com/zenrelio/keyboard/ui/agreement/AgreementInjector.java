/*
 * Declares the call InjectableActivity makes to fill an AgreementActivity's injected members.
 */
package com.zenrelio.keyboard.ui.agreement;

public interface AgreementInjector {
  void inject(AgreementActivity agreementActivity);
}
