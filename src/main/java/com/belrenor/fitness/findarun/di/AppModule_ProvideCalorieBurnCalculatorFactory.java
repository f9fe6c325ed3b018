/*
 * Produces a CalorieBurnCalculator from AppModule.provideCalorieBurnCalculator, handing it
 * whatever AppPreferences the preferences provider returns. Construction and create only keep
 * references; the preferences provider is consulted once per get() call, right before the module
 * method runs.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.prefs.AppPreferences;
import com.belrenor.fitness.findarun.presentation.routemaker.CalorieBurnCalculator;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CalorieBurnCalculator from AppModule.provideCalorieBurnCalculator; the component adds the caching.
 */
public final class AppModule_ProvideCalorieBurnCalculatorFactory implements Provider<CalorieBurnCalculator> {
  private final AppModule module;

  private final Provider<AppPreferences> preferences;

  public AppModule_ProvideCalorieBurnCalculatorFactory(AppModule module, Provider<AppPreferences> preferences) {
    this.module = module;
    this.preferences = preferences;
  }

  public static AppModule_ProvideCalorieBurnCalculatorFactory create(AppModule module, Provider<AppPreferences> preferences) {
    return new AppModule_ProvideCalorieBurnCalculatorFactory(module, preferences);
  }

  @Override
  public CalorieBurnCalculator get() {
    // The preferences are resolved first as the argument, so a failure there stops the call before
    // the module is reached; a null result throws in checkNotNull.
    return Preconditions.checkNotNull(module.provideCalorieBurnCalculator(preferences.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
