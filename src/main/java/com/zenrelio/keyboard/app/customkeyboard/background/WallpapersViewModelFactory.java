/*
 * Hands out BottomSheetWallpapersViewModel instances for Hilt's view-model lookup. Each create
 * call builds a new model from whatever the two providers supply at that moment.
 */
package com.zenrelio.keyboard.app.customkeyboard.background;

import android.app.Application;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.zenrelio.keyboard.repository.CustomWallpaperRepository;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Holds providers rather than instances, so the application and repository are fetched only when a
 * model is created.
 */
public final class WallpapersViewModelFactory implements ViewModelAssistedFactory<BottomSheetWallpapersViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<CustomWallpaperRepository> repositoryProvider;

  @Inject
  WallpapersViewModelFactory(Provider<Application> applicationProvider,
      Provider<CustomWallpaperRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BottomSheetWallpapersViewModel create(SavedStateHandle handle) {
    // The SavedStateHandle is not passed on. The model gets only the application and the wallpaper
    // repository.
    return new BottomSheetWallpapersViewModel(applicationProvider.get(), repositoryProvider.get());
  }
}
