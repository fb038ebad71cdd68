/*
 * Hilt base class for the wallpaper bottom sheet. On attach it wraps the context with the fragment
 * component and injects the fragment once, through the component cast to
 * BackgroundSelectionListener. It then serves that wrapped context and inflater to the rest of the
 * fragment. The component manager is created lazily with double-checked locking.
 */
package com.zenrelio.keyboard.app.customkeyboard.background;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt's base of {@link WallpapersBottomSheetFragment}: it gives the fragment the fragment
 * component of its (Hilt) activity, injects it through {@link BackgroundSelectionListener} and
 * makes the component's view model factories the fragment's default.
 */
public abstract class WallpapersBottomSheet extends BottomSheetDialogFragment implements GeneratedComponentManager<Object> {

    /**
     * Null until the first attach; once it is set, injection has happened and is not repeated.
     */
    private ContextWrapper componentContext;

    /**
     * Volatile for the double-checked creation in componentManager.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    WallpapersBottomSheet() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
    }

    private void initializeComponentContext() {
        if (componentContext == null) {
            // super.getContext is used here because this class's getContext would call back into
            // this method.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    @Override
    public Context getContext() {
        // Before attach this returns null, as a plain fragment would, instead of building a
        // wrapper around no context.
        if (super.getContext() == null && componentContext == null) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated by this fragment receive the component-wrapped context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Relies on the component implementing BackgroundSelectionListener and on this object being a
     * WallpapersBottomSheetFragment.
     */
    protected void inject() {
        ((BackgroundSelectionListener) generatedComponent()).onBackgroundSelected(
                UnsafeCasts.<WallpapersBottomSheetFragment>unsafeCast(this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = DefaultViewModelFactories.getFragmentFactory(this);
        // Falls back to the standard factory when Hilt supplies none.
        return factory != null ? factory : super.getDefaultViewModelProviderFactory();
    }
}
