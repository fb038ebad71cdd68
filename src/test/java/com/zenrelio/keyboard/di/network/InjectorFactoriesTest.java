/*
 * Builds the network chain by hand, with the OkHttp client factory feeding the Retrofit factory
 * and that feeding the API factory. It then wraps the API in an AgreementRepository. Two
 * view-model factory providers must each create a non-null view model from that repository and an
 * empty SavedStateHandle.
 */
package com.zenrelio.keyboard.di.network;

import static org.junit.Assert.assertNotNull;

import androidx.lifecycle.SavedStateHandle;

import com.zenrelio.keyboard.app.main.splashscreen.SplashViewModelFactoryProvider;
import com.zenrelio.keyboard.repository.AgreementRepository;
import com.zenrelio.keyboard.ui.agreement.AgreementViewModelFactory_Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The injector's factories, each building from the provider that it is handed. */
@RunWith(RobolectricTestRunner.class)
public class InjectorFactoriesTest {

    @Test
    public void eachFactoryBuildsFromItsProvider() {
        // The call sets up the Robolectric application before any factory runs.
        RuntimeEnvironment.getApplication();
        // Each factory receives the previous one's provide method as a method reference, not a
        // built object.
        RetrofitFactory retrofit = new RetrofitFactory(new OkHttpClientFactory()::provideOkHttpClient);
        AgreementRepository repository = new AgreementRepository(new ApiFactory(retrofit::provideRetrofit).provideApi());
        // Both providers get the same repository through a lambda, and each creates from a fresh
        // SavedStateHandle.
        assertNotNull(new AgreementViewModelFactory_Factory(() -> repository).createInstance().create(new SavedStateHandle()));
        assertNotNull(new SplashViewModelFactoryProvider(() -> repository).createFactory().create(new SavedStateHandle()));
    }
}
