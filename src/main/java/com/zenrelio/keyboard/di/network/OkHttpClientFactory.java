/*
 * Supplies the OkHttpClient for Dagger with no inputs: get, provideOkHttpClient and
 * newOkHttpClient all end in NetworkModule, the first link of the client, Retrofit and Api chain.
 */
package com.zenrelio.keyboard.di.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory
{

  @Override
  public  Object get()
  {
    return provideOkHttpClient();
  }

  public  OkHttpClient provideOkHttpClient()
  {
    return newOkHttpClient();
  }

  public static OkHttpClient newOkHttpClient() 
  {
    // A null from the module fails fast with NullPointerException.
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
