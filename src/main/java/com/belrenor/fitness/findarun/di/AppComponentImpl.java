/*
 * Wires the app's object graph by hand, in the shape Dagger generates. initialize(Builder) turns
 * AppModule and NetworkModule into providers, and most of them are wrapped in DoubleCheck, so each
 * object is created on its first get and then shared. initialize(App) gives the App a dispatching
 * injector whose map sends each of five activity classes to a provider of subcomponent builders.
 * Each subcomponent reads the enclosing component's provider fields. Every create call captures
 * the fields it is given at that moment, and that fixes the order of steps in initialize.
 */
package com.belrenor.fitness.findarun.di;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.belrenor.fitness.findarun.App;
import com.belrenor.fitness.findarun.AppInjector;
import com.belrenor.fitness.findarun.data.database.AppDatabase;
import com.belrenor.fitness.findarun.data.database.dao.RouteDao;
import com.belrenor.fitness.findarun.data.database.repository.FirestoreRouteRepository;
import com.belrenor.fitness.findarun.data.database.repository.RoomRouteRepository;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.di.activity.AccountActivitySubcomponent;
import com.belrenor.fitness.findarun.di.activity.RouteMakerActivitySubcomponent;
import com.belrenor.fitness.findarun.di.activity.RouteViewerActivitySubcomponent;
import com.belrenor.fitness.findarun.di.activity.RoutesListActivitySubcomponent;
import com.belrenor.fitness.findarun.di.activity.UpgradeActivitySubcomponent;
import com.belrenor.fitness.findarun.presentation.account.AccountActivity;
import com.belrenor.fitness.findarun.presentation.account.AccountActivityInjector;
import com.belrenor.fitness.findarun.presentation.account.AccountPresenter;
import com.belrenor.fitness.findarun.presentation.account.factory.AccountPresenterFactory;
import com.belrenor.fitness.findarun.presentation.account.factory.AccountPresenterProvider;
import com.belrenor.fitness.findarun.presentation.routemaker.AddressResolver;
import com.belrenor.fitness.findarun.presentation.routemaker.CalorieBurnCalculator;
import com.belrenor.fitness.findarun.presentation.routemaker.RouteLoader;
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivity;
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivityInjector;
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerViewModel;
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerViewModelProvider;
import com.belrenor.fitness.findarun.presentation.routemaker.SnappedRouteLoader;
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListActivity;
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListInjector;
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListPresenter;
import com.belrenor.fitness.findarun.presentation.routeslist.factory.RoutesListFactory;
import com.belrenor.fitness.findarun.presentation.routeslist.factory.RoutesListFactory_CreatePresenterFactory;
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerActivity;
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerInjector;
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerPresenter;
import com.belrenor.fitness.findarun.presentation.routeviewer.factory.RouteViewerFactory;
import com.belrenor.fitness.findarun.presentation.routeviewer.factory.RouteViewerFactory_CreatePresenterFactory;
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity;
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeInjector;
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradePresenter;
import com.belrenor.fitness.findarun.presentation.upgrade.di.UpgradeFactory;
import com.belrenor.fitness.findarun.presentation.upgrade.di.UpgradeModule;
import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.belrenor.fitness.findarun.network.api.RouteService;
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.viewmodel.MapViewModelFactory;
import com.belrenor.fitness.findarun.viewmodel.ViewModelFactoryProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.ihsanbal.logging.LoggingInterceptor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.Map;

/**
 * Instances come only from Builder.build, because the constructor is private.
 */
public final class AppComponentImpl implements AppInitializer {
  /**
   * Each provider field is assigned once in initialize(Builder). Later factories capture these
   * fields at creation time, so a field must be assigned before any factory that takes it is
   * created.
   */
  private Provider<Context> context;

  private Provider<AppPreferences> preferences;

  private Provider<FirebaseAnalytics> firebaseAnalytics;

  private Provider<ResourceProvider> resourceProvider;

  private Provider<AppDatabase> appDatabase;

  private Provider<RouteDao> routeDao;

  private Provider<RoomRouteRepository> roomRouteRepository;

  private Provider<FirebaseDatabase> firebaseDatabase;

  private Provider<FirestoreRouteRepository> firestoreRouteRepository;

  private Provider<RoutesRepository> routesRepository;

  private Provider<LoggingInterceptor> loggingInterceptor;

  private Provider<OkHttpClient> okHttpClient;

  private Provider<Retrofit> retrofit;

  private Provider<RouteService> apiService;

  private Provider<SnappedRouteLoader> snappedRouteLoader;

  private Provider<RouteLoader> routeLoader;

  private Provider<CalorieBurnCalculator> calorieBurnCalculator;

  private Provider<AddressResolver> addressResolver;

  /**
   * This is kept as the concrete provider type and is not wrapped in DoubleCheck, so this
   * component adds no caching. Each get for RouteMakerViewModel goes straight to
   * RouteMakerViewModelProvider.
   */
  private RouteMakerViewModelProvider routeMakerViewModel;

  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactories;

  private Provider<MapViewModelFactory> viewModelFactory;

  private Provider<FirebaseRemoteConfig> remoteConfig;

  /**
   * Each of these five providers returns a new subcomponent builder on every get, so no builder
   * state carries over from one activity injection to the next.
   */
  private Provider<RouteMakerActivitySubcomponent.Builder> routeMakerInjectorFactory;

  private Provider<RoutesListActivitySubcomponent.Builder> routesListInjectorFactory;

  private Provider<RouteViewerActivitySubcomponent.Builder> routeViewerInjectorFactory;

  private Provider<UpgradeActivitySubcomponent.Builder> upgradeInjectorFactory;

  private Provider<AccountActivitySubcomponent.Builder> accountInjectorFactory;

  /**
   * This is the only way to get a Builder from outside. appModule must be set on the Builder
   * before build is called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new dispatcher over a fresh map on each call. injectApp calls it once per
   * initialize(App).
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        activityInjectorFactories());
  }

  /**
   * The map is presized for five entries, one per activity class. The raw Provider casts are
   * needed because Java generics are invariant: a Provider of a subcomponent Builder is not a
   * Provider<AndroidInjector.Factory<? extends Activity>>, even though each builder is such a
   * factory.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      activityInjectorFactories() {
    // Example: for a RouteViewerActivity, the dispatcher looks up routeViewerInjectorFactory and
    // calls get, which returns a new RouteViewerSubcomponentBuilder. The builder is seeded with
    // the activity and builds a RouteViewerSubcomponentImpl, and that object's inject fills the
    // activity's fields.
    return MapBuilder
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(5)
        .put(RouteMakerActivity.class, (Provider) routeMakerInjectorFactory)
        .put(RoutesListActivity.class, (Provider) routesListInjectorFactory)
        .put(RouteViewerActivity.class, (Provider) routeViewerInjectorFactory)
        .put(UpgradeActivity.class, (Provider) upgradeInjectorFactory)
        .put(AccountActivity.class, (Provider) accountInjectorFactory)
        .build();
  }

  /**
   * Order matters because each create call stores the field values it receives. A factory created
   * before one of its input fields is assigned would hold null and fail only later, at get. For
   * example, routesRepository needs roomRouteRepository, firestoreRouteRepository and preferences,
   * and all three are assigned above it.
   */
  private void initialize(final Builder builder) {
    // The five builder providers are plain anonymous classes with no caching. They read no
    // component fields until a builder is built, so they can come first.
    this.routeMakerInjectorFactory = new Provider<RouteMakerActivitySubcomponent.Builder>() {
      @Override
      public RouteMakerActivitySubcomponent.Builder get() {
        return new RouteMakerSubcomponentBuilder();
      }
    };
    this.routesListInjectorFactory = new Provider<RoutesListActivitySubcomponent.Builder>() {
      @Override
      public RoutesListActivitySubcomponent.Builder get() {
        return new RoutesListSubcomponentBuilder();
      }
    };
    this.routeViewerInjectorFactory = new Provider<RouteViewerActivitySubcomponent.Builder>() {
      @Override
      public RouteViewerActivitySubcomponent.Builder get() {
        return new RouteViewerSubcomponentBuilder();
      }
    };
    this.upgradeInjectorFactory = new Provider<UpgradeActivitySubcomponent.Builder>() {
      @Override
      public UpgradeActivitySubcomponent.Builder get() {
        return new UpgradeSubcomponentBuilder();
      }
    };
    this.accountInjectorFactory = new Provider<AccountActivitySubcomponent.Builder>() {
      @Override
      public AccountActivitySubcomponent.Builder get() {
        return new AccountSubcomponentBuilder();
      }
    };
    // context is the root of the graph. Preferences, analytics, resources, the database, the HTTP
    // client and the address resolver all take it, so it must be assigned first.
    this.context = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.preferences = DoubleCheck.provider(AppModule_ProvidePreferencesStoreFactory.create(builder.appModule, context));
    this.firebaseAnalytics = DoubleCheck.provider(AppModule_ProvideFirebaseAnalyticsFactory.create(builder.appModule, context));
    this.resourceProvider = DoubleCheck.provider(AppModule_ProvideResourceProviderFactory.create(builder.appModule, context));
    this.appDatabase = DoubleCheck.provider(AppModule_ProvideAppDatabaseFactory.create(builder.appModule, context));
    this.routeDao = DoubleCheck.provider(AppModule_ProvideRouteDaoFactory.create(builder.appModule, appDatabase));
    this.roomRouteRepository = DoubleCheck.provider(AppModule_ProvideRoomRouteRepositoryFactory.create(builder.appModule, routeDao));
    // This needs only the module, so it just has to precede firestoreRouteRepository.
    this.firebaseDatabase = DoubleCheck.provider(AppModule_ProvideFirebaseDatabaseFactory.create(builder.appModule));
    this.firestoreRouteRepository = DoubleCheck.provider(AppModule_ProvideFirestoreRouteRepositoryFactory.create(builder.appModule, firebaseDatabase));
    // The two repositories and preferences are passed in together. How they are combined is
    // decided in AppModule, not here.
    this.routesRepository = DoubleCheck.provider(AppModule_ProvideRoutesRepositoryFactory.create(builder.appModule, roomRouteRepository, firestoreRouteRepository, preferences));
    // The network chain must be built in this order: LoggingInterceptor, OkHttpClient, Retrofit, RouteService.
    // Each step feeds the next.
    this.loggingInterceptor = DoubleCheck.provider(LoggingInterceptorFactory.create(builder.networkModule));
    // The client also takes context, besides the interceptor, so it relies on context having been
    // assigned at the top.
    this.okHttpClient = DoubleCheck.provider(HttpClientFactory.create(builder.networkModule, loggingInterceptor, context));
    this.retrofit = DoubleCheck.provider(RetrofitFactory.create(builder.networkModule, okHttpClient));
    this.apiService = DoubleCheck.provider(ApiServiceFactory.create(builder.networkModule, retrofit));
    // Both loaders share the same cached RouteService, so the network objects are built only once,
    // whichever loader is used first.
    this.snappedRouteLoader = DoubleCheck.provider(AppModule_ProvideSnappedRouteLoaderFactory.create(builder.appModule, apiService));
    this.routeLoader = DoubleCheck.provider(AppModule_ProvideRouteLoaderFactory.create(builder.appModule, apiService));
    // This depends only on preferences and does not touch the network providers.
    this.calorieBurnCalculator = DoubleCheck.provider(AppModule_ProvideCalorieBurnCalculatorFactory.create(builder.appModule, preferences));
    this.addressResolver = DoubleCheck.provider(AppModule_ProvideAddressResolverFactory.create(builder.appModule, context));
    this.routeMakerViewModel = RouteMakerViewModelProvider.create(routesRepository, preferences, resourceProvider, snappedRouteLoader, routeLoader, calorieBurnCalculator, addressResolver);
    // Maps each ViewModel class to the provider that creates it
    this.viewModelFactories = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(RouteMakerViewModel.class, (Provider) routeMakerViewModel).build();
    // Wrapped in DoubleCheck, so every RouteMakerActivity injection receives the same factory
    // instance over this map.
    this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryProvider.create(viewModelFactories));
    // This comes last because nothing else inside initialize takes it. Only the RoutesList
    // injection and the Upgrade presenter read it.
    this.remoteConfig = DoubleCheck.provider(AppModule_ProvideRemoteConfigFactory.create(builder.appModule));
  }

  /**
   * Gives the App its activity dispatcher and the preferences instance. Calling preferences.get()
   * here creates context and preferences during app start rather than at the first activity.
   */
  private App injectApp(App app) {
    AppInjector.injectAndroidInjector(app, activityInjector());
    AppInjector.injectAppPrefs(app, preferences.get());
    return app;
  }

  /**
   * This is the public entry from AppInitializer. Each call builds a new dispatcher but hands over
   * the same cached preferences.
   */
  @Override
  public void initialize(App app) {
    injectApp(app);
  }

  /**
   * Reached only from Builder.build, which has already checked appModule.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  /**
   * RouteMaker has no module of its own, so build only checks that seedInstance has run.
   */
  private final class RouteMakerSubcomponentBuilder extends RouteMakerActivitySubcomponent.Builder {
    private RouteMakerActivity routeMakerActivity;

    @Override
    public RouteMakerActivitySubcomponent build() {
      // seedInstance must be called before build. If it was not, build throws
      // IllegalStateException naming the activity class.
      if (routeMakerActivity == null) {
        throw new IllegalStateException(RouteMakerActivity.class.getCanonicalName() + " must be set");
      }
      return new RouteMakerSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RouteMakerActivity activity) {
      // A null activity fails here with NullPointerException, before build is ever reached.
      routeMakerActivity = Preconditions.checkNotNull(activity);
    }
  }

  private final class RoutesListSubcomponentBuilder extends RoutesListActivitySubcomponent.Builder {
    private RoutesListFactory routesListFactory;

    private RoutesListActivity routesListActivity;

    @Override
    public RoutesListActivitySubcomponent build() {
      // A missing factory is created with its no-arg constructor. Only the activity is mandatory.
      if (routesListFactory == null) {
        this.routesListFactory = new RoutesListFactory();
      }
      if (routesListActivity == null) {
        throw new IllegalStateException(RoutesListActivity.class.getCanonicalName() + " must be set");
      }
      return new RoutesListSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RoutesListActivity activity) {
      routesListActivity = Preconditions.checkNotNull(activity);
    }
  }

  private final class RouteViewerSubcomponentBuilder extends RouteViewerActivitySubcomponent.Builder {
    private RouteViewerFactory routeViewerFactory;

    private RouteViewerActivity routeViewerActivity;

    @Override
    public RouteViewerActivitySubcomponent build() {
      // Same defaulting as for the RoutesList factory: only a missing activity makes build fail.
      if (routeViewerFactory == null) {
        this.routeViewerFactory = new RouteViewerFactory();
      }
      if (routeViewerActivity == null) {
        throw new IllegalStateException(RouteViewerActivity.class.getCanonicalName() + " must be set");
      }
      return new RouteViewerSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RouteViewerActivity activity) {
      routeViewerActivity = Preconditions.checkNotNull(activity);
    }
  }

  private final class UpgradeSubcomponentBuilder extends UpgradeActivitySubcomponent.Builder {
    private UpgradeModule upgradeModule;

    private UpgradeActivity upgradeActivity;

    @Override
    public UpgradeActivitySubcomponent build() {
      // UpgradeModule is filled in the same way when unset.
      if (upgradeModule == null) {
        this.upgradeModule = new UpgradeModule();
      }
      if (upgradeActivity == null) {
        throw new IllegalStateException(UpgradeActivity.class.getCanonicalName() + " must be set");
      }
      return new UpgradeSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(UpgradeActivity activity) {
      upgradeActivity = Preconditions.checkNotNull(activity);
    }
  }

  private final class AccountSubcomponentBuilder extends AccountActivitySubcomponent.Builder {
    private AccountPresenterFactory accountPresenterFactory;

    private AccountActivity accountActivity;

    @Override
    public AccountActivitySubcomponent build() {
      // The presenter factory is defaulted, and the null check on the activity follows.
      if (accountPresenterFactory == null) {
        this.accountPresenterFactory = new AccountPresenterFactory();
      }
      if (accountActivity == null) {
        throw new IllegalStateException(AccountActivity.class.getCanonicalName() + " must be set");
      }
      return new AccountSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AccountActivity activity) {
      accountActivity = Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Collects the modules for the component. This class has no setter for networkModule, so build
   * fills it with a new NetworkModule when it is unset.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    public Builder appModule(AppModule appModule) {
      // A null argument is rejected at once with NullPointerException, so build's null check fires
      // only when this method was never called.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppInitializer build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new AppComponentImpl(this);
    }

    private Builder() {
    }
  }

  /**
   * Holds no state. Injection pulls every value straight from the enclosing component's providers.
   */
  private final class RouteMakerSubcomponentImpl implements RouteMakerActivitySubcomponent {
    private RouteMakerSubcomponentImpl(RouteMakerSubcomponentBuilder builder) {
    }

    /**
     * All four values come from DoubleCheck providers, so every RouteMakerActivity gets the same
     * analytics, preferences, resource provider and ViewModel factory instances.
     */
    private RouteMakerActivity injectRouteMakerActivity(RouteMakerActivity instance) {
      RouteMakerActivityInjector.setAnalytics(instance, AppComponentImpl.this.firebaseAnalytics.get());
      RouteMakerActivityInjector.setAppPrefStore(instance, AppComponentImpl.this.preferences.get());
      RouteMakerActivityInjector.setResourceProvider(instance, AppComponentImpl.this.resourceProvider.get());
      RouteMakerActivityInjector.setViewModelFactory(instance, AppComponentImpl.this.viewModelFactory.get());
      return instance;
    }

    @Override
    public void inject(RouteMakerActivity activity) {
      injectRouteMakerActivity(activity);
    }
  }

  private final class RoutesListSubcomponentImpl implements RoutesListActivitySubcomponent {
    /**
     * Cached per subcomponent. Because the dispatcher's provider makes a new builder, and so a new
     * subcomponent, for each injection, each RoutesListActivity instance gets its own presenter.
     */
    private Provider<RoutesListPresenter> routesListPresenter;

    private RoutesListSubcomponentImpl(RoutesListSubcomponentBuilder builder) {
      initialize(builder);
    }

    private void initialize(final RoutesListSubcomponentBuilder builder) {
      // Reads routesRepository, preferences and resourceProvider from the enclosing component.
      // Those fields are already set, because the component finished initialize before any
      // subcomponent can exist.
      this.routesListPresenter = DoubleCheck.provider(RoutesListFactory_CreatePresenterFactory.create(builder.routesListFactory, routesRepository, preferences, resourceProvider));
    }

    private RoutesListActivity injectRoutesListActivity(RoutesListActivity instance) {
      // The presenter is resolved first. On first use its get may build the repository chain,
      // including the Room and Firebase databases.
      RoutesListInjector.injectPresenter(instance, routesListPresenter.get());
      RoutesListInjector.injectAnalytics(instance, firebaseAnalytics.get());
      RoutesListInjector.injectRemoteConfig(instance, remoteConfig.get());
      return instance;
    }

    @Override
    public void inject(RoutesListActivity activity) {
      injectRoutesListActivity(activity);
    }
  }

  private final class RouteViewerSubcomponentImpl implements RouteViewerActivitySubcomponent {
    /**
     * Like the RoutesList presenter, this is cached only within one subcomponent, so each injected
     * viewer gets a new presenter over the shared singletons.
     */
    private Provider<RouteViewerPresenter> routeViewerPresenter;

    private RouteViewerSubcomponentImpl(RouteViewerSubcomponentBuilder builder) {
      initialize(builder);
    }

    private void initialize(final RouteViewerSubcomponentBuilder builder) {
      // Also takes snappedRouteLoader, so the first viewer injection may create the network chain.
      this.routeViewerPresenter = DoubleCheck.provider(RouteViewerFactory_CreatePresenterFactory.create(builder.routeViewerFactory, routesRepository, preferences, resourceProvider, snappedRouteLoader));
    }

    private RouteViewerActivity injectRouteViewerActivity(RouteViewerActivity instance) {
      RouteViewerInjector.injectPresenter(instance, routeViewerPresenter.get());
      RouteViewerInjector.injectResourceProvider(instance, resourceProvider.get());
      RouteViewerInjector.injectAppPrefStore(instance, preferences.get());
      RouteViewerInjector.injectAnalytics(instance, firebaseAnalytics.get());
      return instance;
    }

    @Override
    public void inject(RouteViewerActivity activity) {
      injectRouteViewerActivity(activity);
    }
  }

  private final class UpgradeSubcomponentImpl implements UpgradeActivitySubcomponent {
    /**
     * Cached per subcomponent, as with the other presenters.
     */
    private Provider<UpgradePresenter> upgradePresenter;

    private UpgradeSubcomponentImpl(UpgradeSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Unlike the other presenters here, this one also receives remoteConfig.
     */
    private void initialize(final UpgradeSubcomponentBuilder builder) {
      this.upgradePresenter = DoubleCheck.provider(UpgradeFactory.create(builder.upgradeModule, resourceProvider, preferences, routesRepository, remoteConfig));
    }

    private UpgradeActivity injectUpgradeActivity(UpgradeActivity instance) {
      UpgradeInjector.injectPresenter(instance, upgradePresenter.get());
      UpgradeInjector.injectAnalytics(instance, firebaseAnalytics.get());
      UpgradeInjector.injectUserStore(instance, resourceProvider.get());
      return instance;
    }

    @Override
    public void inject(UpgradeActivity activity) {
      injectUpgradeActivity(activity);
    }
  }

  private final class AccountSubcomponentImpl implements AccountActivitySubcomponent {
    /**
     * Cached per subcomponent, so each AccountActivity injection gets its own presenter.
     */
    private Provider<AccountPresenter> accountPresenter;

    private AccountSubcomponentImpl(AccountSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * The presenter takes only the repository and preferences. None of the inputs reach the
     * network providers, so account injection does not build the HTTP client.
     */
    private void initialize(final AccountSubcomponentBuilder builder) {
      this.accountPresenter = DoubleCheck.provider(AccountPresenterProvider.create(builder.accountPresenterFactory, routesRepository, preferences));
    }

    private AccountActivity injectAccountActivity(AccountActivity instance) {
      AccountActivityInjector.setPresenter(instance, accountPresenter.get());
      AccountActivityInjector.setResourceProvider(instance, resourceProvider.get());
      AccountActivityInjector.setAnalytics(instance, firebaseAnalytics.get());
      return instance;
    }

    @Override
    public void inject(AccountActivity activity) {
      injectAccountActivity(activity);
    }
  }
}
