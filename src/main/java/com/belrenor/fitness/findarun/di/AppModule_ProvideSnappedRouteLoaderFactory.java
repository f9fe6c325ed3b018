/*
 * Creates a SnappedRouteLoader from AppModule.provideSnappedRouteLoader, using the RouteService
 * from its provider. It takes the same RouteService input as the RouteLoader factory but calls a
 * different module method. References are stored unresolved, and each get() resolves the service
 * afresh.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.network.api.RouteService;
import com.belrenor.fitness.findarun.presentation.routemaker.SnappedRouteLoader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SnappedRouteLoader from AppModule.provideSnappedRouteLoader; the component adds the caching.
 */
public final class AppModule_ProvideSnappedRouteLoaderFactory implements Provider<SnappedRouteLoader> {
  private final AppModule module;

  private final Provider<RouteService> routeService;

  public AppModule_ProvideSnappedRouteLoaderFactory(AppModule module, Provider<RouteService> routeService) {
    this.module = module;
    this.routeService = routeService;
  }

  public static AppModule_ProvideSnappedRouteLoaderFactory create(AppModule module, Provider<RouteService> routeService) {
    return new AppModule_ProvideSnappedRouteLoaderFactory(module, routeService);
  }

  @Override
  public SnappedRouteLoader get() {
    // checkNotNull passes a non-null loader through and throws on null.
    return Preconditions.checkNotNull(module.provideSnappedRouteLoader(routeService.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
