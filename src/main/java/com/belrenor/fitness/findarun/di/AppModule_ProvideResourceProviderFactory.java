/*
 * Builds a ResourceProvider by passing the Context from its provider to
 * AppModule.provideResourceProvider. The factory stores both references without calling them; the
 * context lookup and the module call happen together on every get().
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ResourceProvider from AppModule.provideResourceProvider; the component adds the caching.
 */
public final class AppModule_ProvideResourceProviderFactory implements Provider<ResourceProvider> {
  private final AppModule module;

  private final Provider<Context> context;

  public AppModule_ProvideResourceProviderFactory(AppModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  public static AppModule_ProvideResourceProviderFactory create(AppModule module, Provider<Context> context) {
    return new AppModule_ProvideResourceProviderFactory(module, context);
  }

  @Override
  public ResourceProvider get() {
    // Returns the module's result unchanged unless it is null, in which case checkNotNull throws.
    return Preconditions.checkNotNull(module.provideResourceProvider(context.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
