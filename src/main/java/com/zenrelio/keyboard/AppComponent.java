/*
 * Builds and holds the object graph for the application. The root component caches one HTTP
 * client, one Retrofit instance and one Api, and hands out nested components for retained activity
 * state, activities, fragments and views. An activity component reaches up to the root for the Api
 * when it builds an agreement repository, and fragments reuse their activity's provider objects.
 * Root objects and the retained lifecycle are created on first use under per-field locks.
 * Activity-level providers are cached, but each of them builds a fresh object on every get(). A
 * root instance is obtained only through builder() with an ApplicationContextModule set.
 */
package com.zenrelio.keyboard;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersBottomSheetFragment;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersViewModelFactory;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersViewModelFactory_Factory;
import com.zenrelio.keyboard.app.main.splashscreen.SplashActivity;
import com.zenrelio.keyboard.app.main.splashscreen.SplashViewModelFactory;
import com.zenrelio.keyboard.app.main.splashscreen.SplashViewModelFactoryProvider;
import com.zenrelio.keyboard.data.remote.Api;
import com.zenrelio.keyboard.di.network.ApiFactory;
import com.zenrelio.keyboard.di.network.OkHttpClientFactory;
import com.zenrelio.keyboard.di.network.RetrofitFactory;
import com.zenrelio.keyboard.repository.AgreementRepository;
import com.zenrelio.keyboard.repository.CustomWallpaperRepository;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.ui.agreement.AgreementViewModelFactory;
import com.zenrelio.keyboard.ui.agreement.AgreementViewModelFactory_Factory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings("all")
public final class AppComponent extends HiltComponents.SingletonComponent {
  /**
   * Source of the Application object; set once by the builder, then read by the switching provider
   * and by every view model factory lookup.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Holds a MemoizedSentinel until the first provideOkHttpClient call replaces it with the client;
   * volatile so a thread that sees the client also sees it fully built.
   */
  private volatile Object okHttpClient = new MemoizedSentinel();

  /**
   * Same sentinel scheme as okHttpClient; each sentinel object also serves as the lock, so every
   * cached field has its own lock.
   */
  private volatile Object retrofit = new MemoizedSentinel();

  /**
   * Cached Api; it is built from the cached Retrofit, so the first call for it also creates the
   * Retrofit and the HTTP client if they are missing.
   */
  private volatile Object api = new MemoizedSentinel();

  /**
   * Null until provideApplication first runs; from then on the same provider is returned.
   */
  private volatile Provider<Application> applicationProvider;

  /**
   * Private, so instances come only from AppComponentBuilder.build, which checks that the module
   * is set.
   */
  private AppComponent(ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  // Lazily creates the shared instance with double-checked locking.
  private OkHttpClient provideOkHttpClient() {
    // Read the volatile field once; once the client exists, this fast path returns without taking
    // the lock.
    Object local = okHttpClient;
    if (local instanceof MemoizedSentinel) {
      // Lock on the sentinel itself, then re-read, because another thread may have stored the
      // client while this one waited.
      synchronized (local) {
        local = okHttpClient;
        if (local instanceof MemoizedSentinel) {
          local = OkHttpClientFactory.newOkHttpClient();
          // reentrantCheck stores the new client, but it throws if creating it already stored a
          // different instance through a recursive call.
          okHttpClient = DoubleCheck.reentrantCheck(okHttpClient, local);
        }
      }
    }
    return (OkHttpClient) local;
  }

  /**
   * Needs the shared HTTP client, so the first call also creates that client if it is absent;
   * later calls return the same Retrofit.
   */
  private Retrofit provideRetrofit() {
    Object local = retrofit;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = retrofit;
        if (local instanceof MemoizedSentinel) {
          local = RetrofitFactory.provideRetrofit(provideOkHttpClient());
          retrofit = DoubleCheck.reentrantCheck(retrofit, local);
        }
      }
    }
    return (Retrofit) local;
  }

  /**
   * The chain Api, then Retrofit, then OkHttpClient is created at most once per AppComponent,
   * whichever of the three is requested first.
   */
  private Api provideApi() {
    Object local = api;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = api;
        if (local instanceof MemoizedSentinel) {
          local = ApiFactory.provideApi(provideRetrofit());
          api = DoubleCheck.reentrantCheck(api, local);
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

  /**
   * Each call returns a new builder, and each build() gives a separate retained component with its
   * own lifecycle object.
   */
  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder();
  }

  /**
   * Collects the one required module; the setter rejects null, and build() throws
   * IllegalStateException if applicationContextModule was never called.
   */
  public static final class AppComponentBuilder {
    private ApplicationContextModule applicationContextModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationContextModule(
        ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public HiltComponents.SingletonComponent build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new AppComponent(applicationContextModule);
    }
  }

  /**
   * Maps a fixed id to a binding: id 0 is the Application, and any other id throws AssertionError,
   * so the ids passed in must stay in step with the switch.
   */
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
        return (T) ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule);

        default: throw new AssertionError(id);
      }
    }
  }

  private final class ActivityRetainedComponentBuilder implements HiltComponents.ActivityRetainedComponent.ActivityRetainedComponentBuilder {
    @Override
    public HiltComponents.ActivityRetainedComponent build() {
      return new ActivityRetainedComponentImpl();
    }
  }

  private final class ActivityRetainedComponentImpl extends HiltComponents.ActivityRetainedComponent {
    /**
     * Sentinel until getComponentManager first runs; there is one per retained component, not one
     * per activity.
     */
    private volatile Object componentManager = new MemoizedSentinel();

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder();
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Casts the lazily created manager; the same instance is returned for the life of this
      // retained component.
      return (ActivityRetainedLifecycle) getComponentManager();
    }

    /**
     * Same double-checked locking as the root's cached fields, but the result is typed Object and
     * cast by the caller.
     */
    private Object getComponentManager() {
      Object local = componentManager;
      if (local instanceof MemoizedSentinel) {
        synchronized (local) {
          local = componentManager;
          if (local instanceof MemoizedSentinel) {
            local = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            componentManager = DoubleCheck.reentrantCheck(componentManager, local);
          }
        }
      }
      return (Object) local;
    }

    /**
     * Needs an Activity before build(): activity(null) throws, and build() without an activity
     * fails the builder requirement check.
     */
    private final class ActivityComponentBuilder implements HiltComponents.ApplicationComponent.ApplicationComponentBuilder {
      private Activity activity;

      @Override
      public HiltComponents.ApplicationComponent build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityComponentImpl(activity);
      }

      @Override
      public ActivityComponentBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }
    }

    /**
     * One per activity; it caches providers for repositories and view model factories and takes
     * the Api from the enclosing root component.
     */
    private final class ActivityComponentImpl extends HiltComponents.ApplicationComponent {
      private final Activity activity;

      /**
       * Provider fields start null and are filled by the matching accessor; the provider object is
       * reused, but what it returns is new on each get().
       */
      private volatile Provider<AgreementRepository> agreementRepositoryProvider;

      private volatile Provider<AgreementViewModelFactory> agreementViewModelFactoryProvider;

      private volatile Provider<CustomWallpaperRepository> customWallpaperRepositoryProvider;

      private volatile Provider<WallpapersViewModelFactory> wallpapersViewModelFactoryProvider;

      private volatile Provider<SplashViewModelFactory> splashViewModelFactoryProvider;

      private ActivityComponentImpl(Activity activityParam) {
        this.activity = activityParam;
      }

      @Override
      public Set<ViewModelProvider.Factory> getActivityViewModelFactory() {
        // Wraps the single factory in an immutable one-element set; a new factory is built on each
        // call.
        return ImmutableSet.of(getViewModelFactory());
      }

      @Override
      public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentBuilder();
      }

      @Override
      public dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder() {
        return new ViewComponentBuilder();
      }

      /**
       * Uses the root's cached Api, so every repository shares one Api instance.
       */
      private AgreementRepository createAgreementRepository() {
        return new AgreementRepository(provideApi());
      }

      /**
       * Id 1 selects createAgreementRepository in ActivitySwitchingProvider; the id here must
       * match that switch.
       */
      private Provider<AgreementRepository> agreementRepositoryProvider() {
        Object local = agreementRepositoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AgreementRepository>(1);
          agreementRepositoryProvider = (Provider<AgreementRepository>) local;
        }
        return (Provider<AgreementRepository>) local;
      }

      private AgreementViewModelFactory createAgreementViewModelFactory() {
        // Hands over the cached id 1 provider rather than a repository; each get() on that
        // provider builds a new AgreementRepository.
        return AgreementViewModelFactory_Factory.newInstance(agreementRepositoryProvider());
      }

      /**
       * Id 0 pairs with case 0 in ActivitySwitchingProvider, which calls
       * createAgreementViewModelFactory.
       */
      private Provider<AgreementViewModelFactory> agreementViewModelFactoryProvider() {
        Object local = agreementViewModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AgreementViewModelFactory>(0);
          agreementViewModelFactoryProvider = (Provider<AgreementViewModelFactory>) local;
        }
        return (Provider<AgreementViewModelFactory>) local;
      }

      /**
       * Id 3: the switch builds a CustomWallpaperRepository with its no-argument constructor, a
       * new one per get().
       */
      private Provider<CustomWallpaperRepository> customWallpaperRepositoryProvider() {
        Object local = customWallpaperRepositoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<CustomWallpaperRepository>(3);
          customWallpaperRepositoryProvider = (Provider<CustomWallpaperRepository>) local;
        }
        return (Provider<CustomWallpaperRepository>) local;
      }

      private WallpapersViewModelFactory createWallpapersViewModelFactory() {
        // Passes providers rather than instances: the root's Application provider and the cached
        // id 3 wallpaper repository provider.
        return WallpapersViewModelFactory_Factory.create(provideApplication(), customWallpaperRepositoryProvider());
      }

      /**
       * Id 2 pairs with createWallpapersViewModelFactory in the switch.
       */
      private Provider<WallpapersViewModelFactory> wallpapersViewModelFactoryProvider() {
        Object local = wallpapersViewModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<WallpapersViewModelFactory>(2);
          wallpapersViewModelFactoryProvider = (Provider<WallpapersViewModelFactory>) local;
        }
        return (Provider<WallpapersViewModelFactory>) local;
      }

      /**
       * Shares the id 1 repository provider with the agreement factory, so both factories draw
       * from the same provider object.
       */
      private SplashViewModelFactory createSplashViewModelFactory() {
        return SplashViewModelFactoryProvider.newInstance(agreementRepositoryProvider());
      }

      /**
       * Id 4 pairs with createSplashViewModelFactory in the switch.
       */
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

      /**
       * Combines the activity, the Application and the class-name map; it runs again on each
       * request, so the map and factory are rebuilt while the providers inside them stay cached.
       */
      private ViewModelProvider.Factory getViewModelFactory() {
        return ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory.provideFactory(activity, ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule), getViewModelTypesMap());
      }

      // Maps view model class names to the providers of their factories.
      private Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> getViewModelTypesMap() {
        // Keys are plain string class names, so moving or renaming those view model classes does
        // not update them; ImmutableMap.of rejects duplicate keys with IllegalArgumentException.
        return ImmutableMap.<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>>of("com.zenrelio.keyboard.ui.agreement.AgreementViewModel", (Provider) agreementViewModelFactoryProvider(), "com.zenrelio.keyboard.app.customkeyboard.background.BottomSheetWallpapersViewModel", (Provider) wallpapersViewModelFactoryProvider(), "com.zenrelio.keyboard.app.main.splashscreen.SplashViewModel", (Provider) splashViewModelFactoryProvider());
      }

      /**
       * Requires a non-null Fragment; build() gives a component bound to that fragment inside this
       * activity component.
       */
      private final class FragmentComponentBuilder implements HiltComponents.ActivityComponent.ActivityComponentBuilder {
        private Fragment fragment;

        @Override
        public HiltComponents.ActivityComponent build() {
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentComponentImpl(fragment);
        }

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }
      }

      /**
       * Requires a non-null View; the component it builds accepts the view but does not store it.
       */
      private final class ViewComponentBuilder implements HiltComponents.ViewComponent.ViewComponentBuilder {
        private View view;

        @Override
        public HiltComponents.ViewComponent build() {
          Preconditions.checkBuilderRequirement(view, View.class);
          return new ViewComponentImpl(view);
        }

        @Override
        public ViewComponentBuilder view(View view) {
          this.view = Preconditions.checkNotNull(view);
          return this;
        }
      }

      // Dispatches on id to the matching factory method.
      private final class ActivitySwitchingProvider<T> implements Provider<T> {
        /**
         * Cases 0 to 4 line up with the ids used by the provider accessors above; an unknown id
         * throws AssertionError at get() time, not at construction.
         */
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

      /**
       * Per-fragment child of the activity component; through getViewModelTypesMap it reuses the
       * activity's cached providers, so the fragment and the activity share the same provider
       * objects.
       */
      private final class FragmentComponentImpl extends HiltComponents.ActivityComponent {
        private final Fragment fragment;

        private FragmentComponentImpl(Fragment fragmentParam) {
          this.fragment = fragmentParam;
        }

        @Override
        public void onBackgroundSelected(WallpapersBottomSheetFragment fragment) {
        }

        @Override
        public Set<ViewModelProvider.Factory> getFragmentViewModelFactory() {
          return ImmutableSet.of(getViewModelFactory());
        }

        @Override
        public dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
          return new FragmentViewComponentBuilder();
        }

        /**
         * Same class-name map as the activity, but built through the fragment module's factory
         * with the fragment as its owner.
         */
        private ViewModelProvider.Factory getViewModelFactory() {
          return ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory.provideFactory(fragment, ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule), getViewModelTypesMap());
        }

        /**
         * Requires a non-null View before build(); the resulting component holds no state.
         */
        private final class FragmentViewComponentBuilder implements HiltComponents.ServiceComponent.ServiceComponentBuilder {
          private View view;

          @Override
          public HiltComponents.ServiceComponent build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new FragmentViewComponentImpl(view);
          }

          @Override
          public FragmentViewComponentBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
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
