/*
 * Gives CustomActivity its Dagger Hilt injection. A lazily built activity component manager
 * supplies the generated component, which is cast to CustomActivityInjector and injects the
 * activity in onCreate before the superclass runs. When Hilt has a ViewModel factory for the
 * activity, that factory is handed out.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.zenrelio.keyboard.api.a.ApiHost;

import dagger.hilt.internal.GeneratedComponentManager;

abstract class BaseHiltActivity extends ApiHost implements GeneratedComponentManager<Object> {

    /**
     * Built once, on first use, by getComponentManager. It is volatile so the double-checked lock
     * sees a fully built instance.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so injected members are ready when the superclass
        // restores state.
        injectActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Assumes this object is a CustomActivity and that the generated component implements
     * CustomActivityInjector; otherwise the casts throw.
     */
    protected void injectActivity() {
        ((CustomActivityInjector) generatedComponent()).injectCustomActivity((CustomActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory =
                dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this);
        return defaultFactory != null
                ? defaultFactory
                : super.getDefaultViewModelProviderFactory();
    }
}
