/*
 * Creates FirebaseAnalytics by passing the Context from its provider into
 * AppModule.provideFirebaseAnalytics. The context provider is held, not resolved, until get()
 * runs, and every get() repeats both the context lookup and the module call.
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies FirebaseAnalytics from AppModule.provideFirebaseAnalytics; the component adds the caching.
 */
public final class AppModule_ProvideFirebaseAnalyticsFactory implements Provider<FirebaseAnalytics> {
  private final AppModule module;

  private final Provider<Context> context;

  public AppModule_ProvideFirebaseAnalyticsFactory(AppModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  public static AppModule_ProvideFirebaseAnalyticsFactory create(AppModule module, Provider<Context> context) {
    return new AppModule_ProvideFirebaseAnalyticsFactory(module, context);
  }

  @Override
  public FirebaseAnalytics get() {
    // Throws a NullPointerException with the given message when the module yields null.
    return Preconditions.checkNotNull(module.provideFirebaseAnalytics(context.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
