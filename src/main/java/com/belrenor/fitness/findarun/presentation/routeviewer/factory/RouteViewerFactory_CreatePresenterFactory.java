package com.belrenor.fitness.findarun.presentation.routeviewer.factory;

import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.presentation.routemaker.SnappedRouteLoader;
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerPresenter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a RouteViewerPresenter through RouteViewerFactory.createPresenter on every get() call.
 * This class keeps no instance between calls.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RouteViewerFactory2 implements Provider<RouteViewerPresenter> {
  private final RouteViewerFactory injector;

  // Supplies the RoutesRepository. The following providers supply AppPreferences, ResourceProvider
  // and SnappedRouteLoader, in createPresenter's parameter order.
  private final Provider<RoutesRepository> routeDatabaseProvider;

  private final Provider<AppPreferences> routeRepositoryProvider;

  private final Provider<ResourceProvider> userStoreProvider;

  private final Provider<SnappedRouteLoader> presenterProvider;

  public RouteViewerFactory2(RouteViewerFactory injector,
      Provider<RoutesRepository> routeDatabaseProvider,
      Provider<AppPreferences> routeRepositoryProvider,
      Provider<ResourceProvider> userStoreProvider,
      Provider<SnappedRouteLoader> presenterProvider) {
    this.injector = injector;
    this.routeDatabaseProvider = routeDatabaseProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.userStoreProvider = userStoreProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public RouteViewerPresenter get() {
    // The four providers are resolved left to right on each call. A null presenter throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(injector.createPresenter(routeDatabaseProvider.get(), routeRepositoryProvider.get(), userStoreProvider.get(), presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RouteViewerFactory2 create(RouteViewerFactory injector,
      Provider<RoutesRepository> routeDatabaseProvider,
      Provider<AppPreferences> routeRepositoryProvider,
      Provider<ResourceProvider> userStoreProvider,
      Provider<SnappedRouteLoader> presenterProvider) {
    return new RouteViewerFactory2(injector, routeDatabaseProvider, routeRepositoryProvider, userStoreProvider, presenterProvider);
  }
}
