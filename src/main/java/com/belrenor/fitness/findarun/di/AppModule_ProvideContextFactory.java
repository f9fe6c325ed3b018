/*
 * Returns the Context from AppModule.provideContext. It has no provider dependencies, only the
 * module, and create does the same as the constructor.
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies Context from AppModule.provideContext; the component adds the caching.
 */
public final class AppModule_ProvideContextFactory implements Provider<Context> {
  private final AppModule module;

  public AppModule_ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  public static AppModule_ProvideContextFactory create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }

  @Override
  public Context get() {
    // A null context from the module throws here instead of being returned.
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
