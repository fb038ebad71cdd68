package com.zenrelio.keyboard;

import com.zenrelio.keyboard.app.customkeyboard.CustomActivityInjector;
import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundSelectionListener;
import com.zenrelio.keyboard.app.main.splashscreen.SplashInjector;
import com.zenrelio.keyboard.ui.agreement.AgreementInjector;

import dagger.hilt.android.internal.managers.g;
import dagger.hilt.android.internal.managers.h;

import javax.inject.Singleton;

public final class HiltComponents {
  @Singleton
  public abstract static class SingletonComponent implements ApplicationInjector, dagger.hilt.a.a_2,
      dagger.hilt.android.internal.managers.f {
  }

  public abstract static class ActivityRetainedComponent implements dagger.hilt.a.a_2, dagger.hilt.android.a.b,
      dagger.hilt.android.internal.managers.a_2.a_3, g {
    interface ActivityRetainedComponentBuilder extends dagger.hilt.android.internal.a.b { }
  }

  public abstract static class ActivityComponent implements BackgroundSelectionListener,
      dagger.hilt.a.a_2, dagger.hilt.android.a.c, dagger.hilt.android.internal.b.a_2.b, h.c {
    interface ActivityComponentBuilder extends dagger.hilt.android.internal.a.c { }
  }

  public abstract static class ViewComponent implements dagger.hilt.a.a_2, dagger.hilt.android.a.d {
    interface ViewComponentBuilder extends dagger.hilt.android.internal.a.d { }
  }

  public abstract static class ServiceComponent implements dagger.hilt.a.a_2, dagger.hilt.android.a.e {
    interface ServiceComponentBuilder extends dagger.hilt.android.internal.a.e { }
  }

  public abstract static class ApplicationComponent implements CustomActivityInjector,
      SplashInjector, AgreementInjector, dagger.hilt.a.a_2, dagger.hilt.android.a.a_2,
      dagger.hilt.android.internal.b.a_2.a_3, dagger.hilt.android.internal.managers.e.a_2,
      h.b {
    interface ApplicationComponentBuilder extends dagger.hilt.android.internal.a.a_2 { }
  }
}
