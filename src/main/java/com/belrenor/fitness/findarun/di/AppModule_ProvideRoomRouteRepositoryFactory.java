/*
 * Wraps a RouteDao into a RoomRouteRepository through AppModule.provideRoomRouteRepository. The
 * DAO provider is stored by the constructor and create and is resolved only inside get(), once per
 * call, immediately before the module method receives it.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.data.database.dao.RouteDao;
import com.belrenor.fitness.findarun.data.database.repository.RoomRouteRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies RoomRouteRepository from AppModule.provideRoomRouteRepository; the component adds the caching.
 */
public final class AppModule_ProvideRoomRouteRepositoryFactory implements Provider<RoomRouteRepository> {
  private final AppModule module;

  private final Provider<RouteDao> routeDao;

  public AppModule_ProvideRoomRouteRepositoryFactory(AppModule module, Provider<RouteDao> routeDao) {
    this.module = module;
    this.routeDao = routeDao;
  }

  public static AppModule_ProvideRoomRouteRepositoryFactory create(AppModule module, Provider<RouteDao> routeDao) {
    return new AppModule_ProvideRoomRouteRepositoryFactory(module, routeDao);
  }

  @Override
  public RoomRouteRepository get() {
    // If resolving the DAO throws, the module is never called; a null repository throws in
    // checkNotNull.
    return Preconditions.checkNotNull(module.provideRoomRouteRepository(routeDao.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
