/*
 * Produces an AddressResolver through AppModule.provideAddressResolver, giving it the Context
 * returned by the context provider. The constructor and create only store the module and the
 * provider; the provider is first queried inside get(), once per call.
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;
import com.belrenor.fitness.findarun.presentation.routemaker.AddressResolver;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AddressResolver from AppModule.provideAddressResolver; the component adds the caching.
 */
public final class AppModule_ProvideAddressResolverFactory implements Provider<AddressResolver> {
  private final AppModule module;

  private final Provider<Context> context;

  public AppModule_ProvideAddressResolverFactory(AppModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  public static AppModule_ProvideAddressResolverFactory create(AppModule module, Provider<Context> context) {
    return new AppModule_ProvideAddressResolverFactory(module, context);
  }

  @Override
  public AddressResolver get() {
    // A null from the module makes checkNotNull throw a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideAddressResolver(context.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
