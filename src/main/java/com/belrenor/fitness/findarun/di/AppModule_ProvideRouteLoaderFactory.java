/*
 * Creates a RouteLoader from AppModule.provideRouteLoader, supplying the RouteService from its
 * provider. The constructor and create keep the two references only, and every get() resolves the
 * service and calls the module again.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.network.api.RouteService;
import com.belrenor.fitness.findarun.presentation.routemaker.RouteLoader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies RouteLoader from AppModule.provideRouteLoader; the component adds the caching.
 */
public final class AppModule_ProvideRouteLoaderFactory implements Provider<RouteLoader> {
  private final AppModule module;

  private final Provider<RouteService> routeService;

  public AppModule_ProvideRouteLoaderFactory(AppModule module, Provider<RouteService> routeService) {
    this.module = module;
    this.routeService = routeService;
  }

  public static AppModule_ProvideRouteLoaderFactory create(AppModule module, Provider<RouteService> routeService) {
    return new AppModule_ProvideRouteLoaderFactory(module, routeService);
  }

  @Override
  public RouteLoader get() {
    // The service is resolved as the argument before the module runs; a null loader from the
    // module throws here.
    return Preconditions.checkNotNull(module.provideRouteLoader(routeService.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
