/*
 * Creates the AppPreferences object through AppModule.providePreferencesStore, which receives the
 * Context from the context provider. The constructor and create simply keep both references, and
 * each get() resolves the context and calls the module anew.
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AppPreferences from AppModule.providePreferencesStore; the component adds the caching.
 */
public final class AppModule_ProvidePreferencesStoreFactory implements Provider<AppPreferences> {
  private final AppModule module;

  private final Provider<Context> context;

  public AppModule_ProvidePreferencesStoreFactory(AppModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  public static AppModule_ProvidePreferencesStoreFactory create(AppModule module, Provider<Context> context) {
    return new AppModule_ProvidePreferencesStoreFactory(module, context);
  }

  @Override
  public AppPreferences get() {
    // checkNotNull rejects a null AppPreferences with this message.
    return Preconditions.checkNotNull(module.providePreferencesStore(context.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
