/*
 * Supplies an Api by taking a Retrofit from the injected provider and passing it to
 * NetworkModule's provideApi, with both get and provideApi following that path.
 */
package com.zenrelio.keyboard.di.network;

import com.zenrelio.keyboard.data.remote.Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiFactory implements Factory 
{
  private final Provider<Retrofit> retrofitProvider;

  public ApiFactory(Provider<Retrofit> retrofitProvider)
  {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public  Object get() 
  {
    return provideApi();
  }

  public  Api provideApi()
  {
    return provideApi(retrofitProvider.get());
  }

  public static Api provideApi(Retrofit retrofit) 
  {
    // Throws a NullPointerException with this message if the module returns null, so callers never
    // receive a null Api.
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
