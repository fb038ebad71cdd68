/*
 * Dagger factory that builds WallpapersViewModelFactory. Both the instance get and the static
 * create construct a new factory from the same two providers, so every get returns a fresh object.
 */
package com.zenrelio.keyboard.app.customkeyboard.background;

import android.app.Application;

import com.zenrelio.keyboard.repository.CustomWallpaperRepository;

import javax.inject.Provider;

public final class WallpapersViewModelFactory_Factory implements dagger.internal.Factory<WallpapersViewModelFactory> {
  private final Provider<Application> applicationProvider;

  private final Provider<CustomWallpaperRepository> repositoryProvider;

  public WallpapersViewModelFactory_Factory(Provider<Application> applicationProvider,
      Provider<CustomWallpaperRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WallpapersViewModelFactory get() {
    // A new factory on each call; the providers are shared, the factory is not.
    return create(applicationProvider, repositoryProvider);
  }

  /**
   * Lets a caller build the factory from two providers directly, without creating an instance of
   * this class first.
   */
  public static WallpapersViewModelFactory create(Provider<Application> applicationProvider,
      Provider<CustomWallpaperRepository> repositoryProvider) {
    return new WallpapersViewModelFactory(applicationProvider, repositoryProvider);
  }
}
