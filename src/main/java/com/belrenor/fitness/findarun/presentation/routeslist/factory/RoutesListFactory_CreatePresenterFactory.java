/*
 * Supplies RoutesListPresenter instances for dependency injection by delegating to a
 * RoutesListFactory module. The constructor, or the static create method, stores the module
 * together with providers for the routes repository, app preferences and resource provider. get()
 * then pulls one value from each provider and passes them to the module's createPresenter. Nothing
 * is checked until get() runs, so a null module or provider fails only there.
 */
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
public final class RoutesListFactory_CreatePresenterFactory implements Provider<RoutesListPresenter> {
  // Does the actual construction; this class only gathers its arguments and checks the result.
  private final RoutesListFactory module;

  private final Provider<RoutesRepository> routesRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<ResourceProvider> resourceProviderProvider;

  public RoutesListFactory_CreatePresenterFactory(RoutesListFactory module,
      Provider<RoutesRepository> routesRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    this.module = module;
    this.routesRepositoryProvider = routesRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public RoutesListPresenter get() {
    // The three providers are resolved left to right on each call. A null result throws
    // NullPointerException with this message instead of reaching the activity.
    return Preconditions.checkNotNull(
        module.createPresenter(routesRepositoryProvider.get(), appPreferencesProvider.get(), resourceProviderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  // Takes the same arguments as the constructor and returns a new instance on every call, so two
  // calls never share one.
  public static RoutesListFactory_CreatePresenterFactory create(RoutesListFactory module,
      Provider<RoutesRepository> routesRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    return new RoutesListFactory_CreatePresenterFactory(module, routesRepositoryProvider, appPreferencesProvider, resourceProviderProvider);
  }
}
