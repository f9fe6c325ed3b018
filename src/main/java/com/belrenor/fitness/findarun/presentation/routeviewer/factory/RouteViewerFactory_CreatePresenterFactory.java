/*
 * Supplies RouteViewerPresenter instances for dependency injection by delegating to a
 * RouteViewerFactory module. It is built with the module plus providers for the routes repository,
 * app preferences, resource provider and snapped-route loader, either directly or through create.
 * Each get() asks every provider for a value and passes the four values, in that order, to
 * createPresenter, so the argument order here must match that method's parameters. No argument is
 * checked when the object is built; a null module or provider surfaces only on the first get().
 */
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
public final class RouteViewerFactory_CreatePresenterFactory implements Provider<RouteViewerPresenter> {
  private final RouteViewerFactory module;

  private final Provider<RoutesRepository> routesRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<ResourceProvider> resourceProviderProvider;

  // Unlike the routes-list presenter factory, this one also supplies a SnappedRouteLoader, and its
  // provider is asked for a value on every get().
  private final Provider<SnappedRouteLoader> snappedRouteLoaderProvider;

  public RouteViewerFactory_CreatePresenterFactory(RouteViewerFactory module,
      Provider<RoutesRepository> routesRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<SnappedRouteLoader> snappedRouteLoaderProvider) {
    this.module = module;
    this.routesRepositoryProvider = routesRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.resourceProviderProvider = resourceProviderProvider;
    this.snappedRouteLoaderProvider = snappedRouteLoaderProvider;
  }

  @Override
  public RouteViewerPresenter get() {
    // The four providers are resolved left to right on each call. A null presenter throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.createPresenter(routesRepositoryProvider.get(), appPreferencesProvider.get(), resourceProviderProvider.get(), snappedRouteLoaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  // Returns a new instance on every call, built from exactly the constructor's arguments.
  public static RouteViewerFactory_CreatePresenterFactory create(RouteViewerFactory module,
      Provider<RoutesRepository> routesRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<SnappedRouteLoader> snappedRouteLoaderProvider) {
    return new RouteViewerFactory_CreatePresenterFactory(module, routesRepositoryProvider, appPreferencesProvider, resourceProviderProvider, snappedRouteLoaderProvider);
  }
}
