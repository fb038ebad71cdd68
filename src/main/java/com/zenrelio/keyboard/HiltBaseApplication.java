package com.zenrelio.keyboard;

import androidx.h.b;

import dagger.hilt.a.c;
import dagger.hilt.a.e;
import dagger.hilt.android.internal.managers.d;

abstract class HiltBaseApplication extends b implements c {
  private final dagger.hilt.android.internal.managers.c componentManager =
        new dagger.hilt.android.internal.managers.c(new d()
        {
        @Override
        public Object a() {
          return AppComponent.builder()
            .applicationContextModule(new dagger.hilt.android.internal.c.a_2(HiltBaseApplication.this)).build();
        }
      });

  public final dagger.hilt.android.internal.managers.c getComponentManager() {
    return componentManager;
  }

  @Override
  public final Object b() {
    return getComponentManager().b();
  }

  @Override
  public void onCreate() {
    ((ApplicationInjector) b()).inject(
          (RedrawApplication) e.a(this));
    super.onCreate();
  }
}
