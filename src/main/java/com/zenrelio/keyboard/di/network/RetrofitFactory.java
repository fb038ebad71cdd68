/*
 * Supplies a Retrofit by taking an OkHttpClient from the injected provider and passing it to
 * NetworkModule's provideRetrofit, failing with an exception on a null result.
 */
package com.zenrelio.keyboard.di.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory
{
  private final Provider<OkHttpClient> clientProvider;

  public RetrofitFactory(Provider<OkHttpClient> clientProvider)
  {
    this.clientProvider = clientProvider;
  }

  @Override
  public  Object get()
  {
    return provideRetrofit();
  }

  public  Retrofit provideRetrofit()
  {
    // Each call asks the provider again, so whether one client is shared across calls depends on
    // how that provider is scoped.
    return provideRetrofit(clientProvider.get());
  }

  public static Retrofit provideRetrofit(OkHttpClient client)
  {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideRetrofit(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
