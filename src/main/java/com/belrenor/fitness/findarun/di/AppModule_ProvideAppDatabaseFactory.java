/*
 * Produces an AppDatabase by fetching a Context from its provider and passing it to
 * AppModule.provideAppDatabase. Nothing is resolved at construction; each get() asks the context
 * provider again and calls the module again.
 */
package com.belrenor.fitness.findarun.di;

import android.content.Context;
import com.belrenor.fitness.findarun.data.database.AppDatabase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AppDatabase from AppModule.provideAppDatabase; the component adds the caching.
 */
public final class AppModule_ProvideAppDatabaseFactory implements Provider<AppDatabase> {
  private final AppModule module;

  private final Provider<Context> context;

  public AppModule_ProvideAppDatabaseFactory(AppModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  public static AppModule_ProvideAppDatabaseFactory create(AppModule module, Provider<Context> context) {
    return new AppModule_ProvideAppDatabaseFactory(module, context);
  }

  @Override
  public AppDatabase get() {
    // checkNotNull returns the database unchanged when it is present and throws when the module
    // returned null.
    return Preconditions.checkNotNull(module.provideAppDatabase(context.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
