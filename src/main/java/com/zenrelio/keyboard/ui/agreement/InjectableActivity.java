package com.zenrelio.keyboard.ui.agreement;

import android.os.Bundle;

import androidx.lifecycle.ai;

public abstract class InjectableActivity extends androidx.appcompat.app.c implements dagger.hilt.a.c {

    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;

    private final Object componentLock = new Object();

    InjectableActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inject();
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

    protected void inject() {
        ((AgreementInjector) b()).inject(
                (AgreementActivity) dagger.hilt.a.e.a(this));
    }

    @Override
    public ai.b getDefaultViewModelProviderFactory() {
        ai.b defaultFactory = dagger.hilt.android.internal.b.a_2.a(this);
        if (defaultFactory != null) {
            return defaultFactory;
        }
        return super.getDefaultViewModelProviderFactory();
    }

}
