package com.zenrelio.keyboard.app.customkeyboard;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.zenrelio.keyboard.api.a.ApiHost;

import dagger.hilt.a.c;

abstract class BaseHiltActivity extends ApiHost implements c {

    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        injectActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Object b() {
        return getComponentManager().b();
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void injectActivity() {
        ((CustomActivityInjector) b()).injectCustomActivity((CustomActivity) dagger.hilt.a.e.a(this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory =
                dagger.hilt.android.internal.b.a_2.a(this);
        return defaultFactory != null
                ? defaultFactory
                : super.getDefaultViewModelProviderFactory();
    }
}
