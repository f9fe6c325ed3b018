/*
 * Returns the FirebaseDatabase from AppModule.provideFirebaseDatabase; the module method takes no
 * arguments, so the factory stores only the module reference, and create just calls the
 * constructor.
 */
package com.belrenor.fitness.findarun.di;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies FirebaseDatabase from AppModule.provideFirebaseDatabase; the component adds the caching.
 */
public final class AppModule_ProvideFirebaseDatabaseFactory implements Provider<FirebaseDatabase> {
  private final AppModule module;

  public AppModule_ProvideFirebaseDatabaseFactory(AppModule module) {
    this.module = module;
  }

  public static AppModule_ProvideFirebaseDatabaseFactory create(AppModule module) {
    return new AppModule_ProvideFirebaseDatabaseFactory(module);
  }

  @Override
  public FirebaseDatabase get() {
    // Non-null module results pass through; null ones throw here.
    return Preconditions.checkNotNull(module.provideFirebaseDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
