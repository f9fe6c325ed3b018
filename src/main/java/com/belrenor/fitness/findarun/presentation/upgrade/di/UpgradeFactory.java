/*
 * Builds an UpgradePresenter on each get() call by taking values from four providers, handing them
 * to the module's providePresenter and rejecting a null result. The constructor and create only
 * store their arguments, so no provider is asked for anything until get().
 */
package com.belrenor.fitness.findarun.presentation.upgrade.di;

import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradePresenter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpgradeFactory implements Provider<UpgradePresenter> {
  private final UpgradeModule injector;

  private final Provider<ResourceProvider> userStoreProvider;

  // Despite its name, this supplies AppPreferences, which goes in as the second argument to
  // providePresenter.
  private final Provider<AppPreferences> routeRepositoryProvider;

  private final Provider<RoutesRepository> routeDatabaseProvider;

  private final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public UpgradeFactory(UpgradeModule injector,
      Provider<ResourceProvider> userStoreProvider,
      Provider<AppPreferences> routeRepositoryProvider,
      Provider<RoutesRepository> routeDatabaseProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    this.injector = injector;
    this.userStoreProvider = userStoreProvider;
    this.routeRepositoryProvider = routeRepositoryProvider;
    this.routeDatabaseProvider = routeDatabaseProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public UpgradePresenter get() {
    // Java evaluates the arguments left to right, so the providers are called in order: resource
    // provider, preferences, repository, then remote config. A null presenter makes checkNotNull
    // throw NullPointerException with the message shown.
    return Preconditions.checkNotNull(
        injector.providePresenter(userStoreProvider.get(), routeRepositoryProvider.get(), routeDatabaseProvider.get(), remoteConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UpgradeFactory create(UpgradeModule injector,
      Provider<ResourceProvider> userStoreProvider,
      Provider<AppPreferences> routeRepositoryProvider,
      Provider<RoutesRepository> routeDatabaseProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    // Same as calling the constructor: the providers are stored, and none of them is called until
    // get().
    return new UpgradeFactory(injector, userStoreProvider, routeRepositoryProvider, routeDatabaseProvider, remoteConfigProvider);
  }
}
