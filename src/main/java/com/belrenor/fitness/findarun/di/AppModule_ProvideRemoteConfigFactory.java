/*
 * Returns FirebaseRemoteConfig from AppModule.provideRemoteConfig with no other inputs; the
 * factory holds only the module, and get() delegates to it each time it is called.
 */
package com.belrenor.fitness.findarun.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies FirebaseRemoteConfig from AppModule.provideRemoteConfig; the component adds the caching.
 */
public final class AppModule_ProvideRemoteConfigFactory implements Provider<FirebaseRemoteConfig> {
  private final AppModule module;

  public AppModule_ProvideRemoteConfigFactory(AppModule module) {
    this.module = module;
  }

  public static AppModule_ProvideRemoteConfigFactory create(AppModule module) {
    return new AppModule_ProvideRemoteConfigFactory(module);
  }

  @Override
  public FirebaseRemoteConfig get() {
    // A null from the module is turned into a thrown NullPointerException.
    return Preconditions.checkNotNull(module.provideRemoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
