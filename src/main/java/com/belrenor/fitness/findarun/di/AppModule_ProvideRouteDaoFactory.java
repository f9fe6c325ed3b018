/*
 * Obtains a RouteDao by asking the AppDatabase provider for the database and passing it to
 * AppModule.provideRouteDao. The database provider is not queried at construction, only on each
 * get().
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.data.database.AppDatabase;
import com.belrenor.fitness.findarun.data.database.dao.RouteDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies RouteDao from AppModule.provideRouteDao; the component adds the caching.
 */
public final class AppModule_ProvideRouteDaoFactory implements Provider<RouteDao> {
  private final AppModule module;

  private final Provider<AppDatabase> appDatabase;

  public AppModule_ProvideRouteDaoFactory(AppModule module, Provider<AppDatabase> appDatabase) {
    this.module = module;
    this.appDatabase = appDatabase;
  }

  public static AppModule_ProvideRouteDaoFactory create(AppModule module, Provider<AppDatabase> appDatabase) {
    return new AppModule_ProvideRouteDaoFactory(module, appDatabase);
  }

  @Override
  public RouteDao get() {
    // A null DAO returned by the module is rejected with this message instead of being returned.
    return Preconditions.checkNotNull(module.provideRouteDao(appDatabase.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
