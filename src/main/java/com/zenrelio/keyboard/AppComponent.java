package com.zenrelio.keyboard;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.lifecycle.af;
import androidx.lifecycle.ai;

import com.google.common.collect.s;
import com.google.common.collect.x;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersBottomSheetFragment;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersViewModelFactory;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersViewModelFactory_Factory;
import com.zenrelio.keyboard.app.main.splashscreen.SplashActivity;
import com.zenrelio.keyboard.app.main.splashscreen.SplashViewModelFactory;
import com.zenrelio.keyboard.app.main.splashscreen.SplashViewModelFactoryProvider_Factory;
import com.zenrelio.keyboard.data.remote.Api;
import com.zenrelio.keyboard.di.network.ApiFactory_ProvideApiFactory;
import com.zenrelio.keyboard.di.network.OkHttpClientFactory_ProvideOkHttpClientFactory;
import com.zenrelio.keyboard.di.network.RetrofitFactory_ProvideRetrofitFactory;
import com.zenrelio.keyboard.repository.AgreementRepository;
import com.zenrelio.keyboard.repository.CustomWallpaperRepository;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.ui.agreement.AgreementViewModelFactory;
import com.zenrelio.keyboard.ui.agreement.AgreementViewModelFactory_Factory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.z;

import retrofit2.Retrofit;

@SuppressWarnings("all")
public final class AppComponent extends HiltComponents.SingletonComponent {
  private final dagger.hilt.android.internal.c.a_2 applicationContextModule;

  private volatile Object okHttpClient = new dagger.internal.d();

  private volatile Object retrofit = new dagger.internal.d();

  private volatile Object api = new dagger.internal.d();

  private volatile Provider<Application> applicationProvider;

  private AppComponent(dagger.hilt.android.internal.c.a_2 applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  // Lazily creates the shared instance with double-checked locking.
  private z provideOkHttpClient() {
    Object local = okHttpClient;
    if (local instanceof dagger.internal.d) {
      synchronized (local) {
        local = okHttpClient;
        if (local instanceof dagger.internal.d) {
          local = OkHttpClientFactory_ProvideOkHttpClientFactory.newInstance();
          okHttpClient = dagger.internal.a_2.a(okHttpClient, local);
        }
      }
    }
    return (z) local;
  }

  private Retrofit provideRetrofit() {
    Object local = retrofit;
    if (local instanceof dagger.internal.d) {
      synchronized (local) {
        local = retrofit;
        if (local instanceof dagger.internal.d) {
          local = RetrofitFactory_ProvideRetrofitFactory.provideRetrofit(provideOkHttpClient());
          retrofit = dagger.internal.a_2.a(retrofit, local);
        }
      }
    }
    return (Retrofit) local;
  }

  private Api provideApi() {
    Object local = api;
    if (local instanceof dagger.internal.d) {
      synchronized (local) {
        local = api;
        if (local instanceof dagger.internal.d) {
          local = ApiFactory_ProvideApiFactory.provideApi(provideRetrofit());
          api = dagger.internal.a_2.a(api, local);
        }
      }
    }
    return (Api) local;
  }

  private Provider<Application> provideApplication() {
    if (applicationProvider == null) {
      applicationProvider = new SwitchingProvider<Application>(0);
    }
    return applicationProvider;
  }

  @Override
  public void inject(RedrawApplication redrawApplication) {
  }

  @Override
  public dagger.hilt.android.internal.a.b b() {
    return new ActivityRetainedComponentBuilder();
  }

  public static final class AppComponentBuilder {
    private dagger.hilt.android.internal.c.a_2 applicationContextModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationContextModule(
        dagger.hilt.android.internal.c.a_2 applicationContextModule) {
      this.applicationContextModule = dagger.internal.e.a(applicationContextModule);
      return this;
    }

    public HiltComponents.SingletonComponent build() {
      dagger.internal.e.a(applicationContextModule, dagger.hilt.android.internal.c.a_2.class);
      return new AppComponent(applicationContextModule);
    }
  }

  private final class SwitchingProvider<T> implements Provider<T> {
    private final int id;

    SwitchingProvider(int id) {
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0:
        return (T) dagger.hilt.android.internal.c.b.a(applicationContextModule);

        default: throw new AssertionError(id);
      }
    }
  }

  private final class ActivityRetainedComponentBuilder implements HiltComponents.ActivityRetainedComponent.ActivityRetainedComponentBuilder {
    @Override
    public dagger.hilt.android.a.b b() {
      return build();
    }

    public HiltComponents.ActivityRetainedComponent build() {
      return new ActivityRetainedComponentImpl();
    }
  }

  private final class ActivityRetainedComponentImpl extends HiltComponents.ActivityRetainedComponent {
    private volatile Object componentManager = new dagger.internal.d();

    @Override
    public dagger.hilt.android.internal.a.a_2 a() {
      return new ActivityComponentBuilder();
    }

    @Override
    public dagger.hilt.android.a_2 b() {
      return (dagger.hilt.android.a_2) getComponentManager();
    }

    private Object getComponentManager() {
      Object local = componentManager;
      if (local instanceof dagger.internal.d) {
        synchronized (local) {
          local = componentManager;
          if (local instanceof dagger.internal.d) {
            local = dagger.hilt.android.internal.managers.b.b();
            componentManager = dagger.internal.a_2.a(componentManager, local);
          }
        }
      }
      return (Object) local;
    }

    private final class ActivityComponentBuilder implements HiltComponents.ApplicationComponent.ApplicationComponentBuilder {
      private Activity activity;

      @Override
      public dagger.hilt.android.a.a_2 b() {
        return build();
      }

      @Override
      public dagger.hilt.android.internal.a.a_2 b(Activity activity) {
        return activity(activity);
      }

      public HiltComponents.ApplicationComponent build() {
        dagger.internal.e.a(activity, Activity.class);
        return new ActivityComponentImpl(activity);
      }

      public ActivityComponentBuilder activity(Activity activity) {
        this.activity = dagger.internal.e.a(activity);
        return this;
      }
    }

    private final class ActivityComponentImpl extends HiltComponents.ApplicationComponent {
      private final Activity activity;

      private volatile Provider<AgreementRepository> agreementRepositoryProvider;

      private volatile Provider<AgreementViewModelFactory> agreementViewModelFactoryProvider;

      private volatile Provider<CustomWallpaperRepository> customWallpaperRepositoryProvider;

      private volatile Provider<WallpapersViewModelFactory> wallpapersViewModelFactoryProvider;

      private volatile Provider<SplashViewModelFactory> splashViewModelFactoryProvider;

      private ActivityComponentImpl(Activity activityParam) {
        this.activity = activityParam;
      }

      @Override
      public Set<ai.b> a() {
        return x.a(getViewModelFactory());
      }

      @Override
      public dagger.hilt.android.internal.a.c b() {
        return new FragmentComponentBuilder();
      }

      @Override
      public dagger.hilt.android.internal.a.d c() {
        return new ViewComponentBuilder();
      }

      private AgreementRepository createAgreementRepository() {
        return new AgreementRepository(provideApi());
      }

      private Provider<AgreementRepository> agreementRepositoryProvider() {
        Object local = agreementRepositoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AgreementRepository>(1);
          agreementRepositoryProvider = (Provider<AgreementRepository>) local;
        }
        return (Provider<AgreementRepository>) local;
      }

      private AgreementViewModelFactory createAgreementViewModelFactory() {
        return AgreementViewModelFactory_Factory.newInstance(agreementRepositoryProvider());
      }

      private Provider<AgreementViewModelFactory> agreementViewModelFactoryProvider() {
        Object local = agreementViewModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AgreementViewModelFactory>(0);
          agreementViewModelFactoryProvider = (Provider<AgreementViewModelFactory>) local;
        }
        return (Provider<AgreementViewModelFactory>) local;
      }

      private Provider<CustomWallpaperRepository> customWallpaperRepositoryProvider() {
        Object local = customWallpaperRepositoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<CustomWallpaperRepository>(3);
          customWallpaperRepositoryProvider = (Provider<CustomWallpaperRepository>) local;
        }
        return (Provider<CustomWallpaperRepository>) local;
      }

      private WallpapersViewModelFactory createWallpapersViewModelFactory() {
        return WallpapersViewModelFactory_Factory.create(provideApplication(), customWallpaperRepositoryProvider());
      }

      private Provider<WallpapersViewModelFactory> wallpapersViewModelFactoryProvider() {
        Object local = wallpapersViewModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<WallpapersViewModelFactory>(2);
          wallpapersViewModelFactoryProvider = (Provider<WallpapersViewModelFactory>) local;
        }
        return (Provider<WallpapersViewModelFactory>) local;
      }

      private SplashViewModelFactory createSplashViewModelFactory() {
        return SplashViewModelFactoryProvider_Factory.newInstance(agreementRepositoryProvider());
      }

      private Provider<SplashViewModelFactory> splashViewModelFactoryProvider() {
        Object local = splashViewModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<SplashViewModelFactory>(4);
          splashViewModelFactoryProvider = (Provider<SplashViewModelFactory>) local;
        }
        return (Provider<SplashViewModelFactory>) local;
      }

      @Override
      public void injectCustomActivity(CustomActivity activity) {
      }

      @Override
      public void inject(SplashActivity activity) {
      }

      @Override
      public void inject(AgreementActivity activity) {
      }

      private ai.b getViewModelFactory() {
        return androidx.d.a.d.a(activity, dagger.hilt.android.internal.c.b.a(applicationContextModule), getViewModelTypesMap());
      }

      // Maps view model class names to the providers of their factories.
      private Map<String, Provider<androidx.d.a.b<? extends af>>> getViewModelTypesMap() {
        return s.a("com.zenrelio.keyboard.ui.agreement.AgreementViewModel", (Provider) agreementViewModelFactoryProvider(), "com.zenrelio.keyboard.app.customkeyboard.background.BottomSheetWallpapersViewModel", (Provider) wallpapersViewModelFactoryProvider(), "com.zenrelio.keyboard.app.main.splashscreen.SplashViewModel", (Provider) splashViewModelFactoryProvider());
      }

      private final class FragmentComponentBuilder implements HiltComponents.ActivityComponent.ActivityComponentBuilder {
        private androidx.fragment.app.e fragment;

        @Override
        public dagger.hilt.android.a.c b() {
          return build();
        }

        @Override
        public dagger.hilt.android.internal.a.c b(androidx.fragment.app.e fragment) {
          return fragment(fragment);
        }

        public HiltComponents.ActivityComponent build() {
          dagger.internal.e.a(fragment, androidx.fragment.app.e.class);
          return new FragmentComponentImpl(fragment);
        }

        public FragmentComponentBuilder fragment(androidx.fragment.app.e fragment) {
          this.fragment = dagger.internal.e.a(fragment);
          return this;
        }
      }

      private final class ViewComponentBuilder implements HiltComponents.ViewComponent.ViewComponentBuilder {
        private View view;

        @Override
        public dagger.hilt.android.a.d b() {
          return build();
        }

        @Override
        public dagger.hilt.android.internal.a.d b(View view) {
          return view(view);
        }

        public HiltComponents.ViewComponent build() {
          dagger.internal.e.a(view, View.class);
          return new ViewComponentImpl(view);
        }

        public ViewComponentBuilder view(View view) {
          this.view = dagger.internal.e.a(view);
          return this;
        }
      }

      // Dispatches on id to the matching factory method.
      private final class ActivitySwitchingProvider<T> implements Provider<T> {
        private final int id;

        ActivitySwitchingProvider(int id) {
          this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            case 0:
            return (T) createAgreementViewModelFactory();

            case 1:
            return (T) createAgreementRepository();

            case 2:
            return (T) createWallpapersViewModelFactory();

            case 3:
            return (T) new CustomWallpaperRepository();

            case 4:
            return (T) createSplashViewModelFactory();

            default: throw new AssertionError(id);
          }
        }
      }

      private final class FragmentComponentImpl extends HiltComponents.ActivityComponent {
        private final androidx.fragment.app.e fragment;

        private FragmentComponentImpl(androidx.fragment.app.e fragmentParam) {
          this.fragment = fragmentParam;
        }

        @Override
        public void onBackgroundSelected(WallpapersBottomSheetFragment fragment) {
        }

        @Override
        public Set<ai.b> a() {
          return x.a(getViewModelFactory());
        }

        @Override
        public dagger.hilt.android.internal.a.e b() {
          return new FragmentViewComponentBuilder();
        }

        private ai.b getViewModelFactory() {
          return androidx.d.a.e.a(fragment, dagger.hilt.android.internal.c.b.a(applicationContextModule), getViewModelTypesMap());
        }

        private final class FragmentViewComponentBuilder implements HiltComponents.ServiceComponent.ServiceComponentBuilder {
          private View view;

          @Override
          public dagger.hilt.android.a.e b() {
            return build();
          }

          @Override
          public dagger.hilt.android.internal.a.e b(View view) {
            return view(view);
          }

          public HiltComponents.ServiceComponent build() {
            dagger.internal.e.a(view, View.class);
            return new FragmentViewComponentImpl(view);
          }

          public FragmentViewComponentBuilder view(View view) {
            this.view = dagger.internal.e.a(view);
            return this;
          }
        }

        private final class FragmentViewComponentImpl extends HiltComponents.ServiceComponent {
          private FragmentViewComponentImpl(View viewParam) {
          }
        }
      }

      private final class ViewComponentImpl extends HiltComponents.ViewComponent {
        private ViewComponentImpl(View viewParam) {
        }
      }
    }
  }
}
