package com.belrenor.fitness.findarun.presentation.routeslist.factory;

import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListPresenter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Calls the module's createPresenter on every get(). This class keeps nothing between calls.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RoutesListFactory2 implements Provider<RoutesListPresenter> {
  private final RoutesListFactory injector;

  // Supplies the RoutesRepository. The next two supply AppPreferences and ResourceProvider, in the
  // order createPresenter takes them.
  private final Provider<RoutesRepository> routeDatabaseProvider;

  private final Provider<AppPreferences> routeRepositoryProvider;

  private final Provider<ResourceProvider> userStoreProvider;

  public RoutesListFactory2(RoutesListFactory injector,
      Provider<RoutesRepository> routeDatabaseProvider,
      Provider<AppPreferences> routeRepositoryProvider,
      Provider<ResourceProvider> userStoreProvider) {
    this.injector = injector;
    this.routeDatabaseProvider = routeDatabaseProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.userStoreProvider = userStoreProvider;
  }

  @Override
  public RoutesListPresenter get() {
    // The three providers are resolved left to right on each call. A null result throws
    // NullPointerException with this message instead of reaching the activity.
    return Preconditions.checkNotNull(
        injector.createPresenter(routeDatabaseProvider.get(), routeRepositoryProvider.get(), userStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RoutesListFactory2 create(RoutesListFactory injector,
      Provider<RoutesRepository> routeDatabaseProvider,
      Provider<AppPreferences> routeRepositoryProvider,
      Provider<ResourceProvider> userStoreProvider) {
    return new RoutesListFactory2(injector, routeDatabaseProvider, routeRepositoryProvider, userStoreProvider);
  }
}
