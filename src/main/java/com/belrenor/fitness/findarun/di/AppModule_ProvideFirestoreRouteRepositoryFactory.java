/*
 * Creates a FirestoreRouteRepository by taking a FirebaseDatabase from its provider and passing it
 * to AppModule.provideFirestoreRouteRepository. The database provider is stored untouched until
 * get(); each get() resolves it again, so whether repositories share one database depends on that
 * provider.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.data.database.repository.FirestoreRouteRepository;
import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies FirestoreRouteRepository from AppModule.provideFirestoreRouteRepository; the component adds the caching.
 */
public final class AppModule_ProvideFirestoreRouteRepositoryFactory implements Provider<FirestoreRouteRepository> {
  private final AppModule module;

  private final Provider<FirebaseDatabase> firebaseDatabase;

  public AppModule_ProvideFirestoreRouteRepositoryFactory(AppModule module, Provider<FirebaseDatabase> firebaseDatabase) {
    this.module = module;
    this.firebaseDatabase = firebaseDatabase;
  }

  public static AppModule_ProvideFirestoreRouteRepositoryFactory create(AppModule module, Provider<FirebaseDatabase> firebaseDatabase) {
    return new AppModule_ProvideFirestoreRouteRepositoryFactory(module, firebaseDatabase);
  }

  @Override
  public FirestoreRouteRepository get() {
    // The database is fetched before the module call, and a null repository from the module makes
    // checkNotNull throw.
    return Preconditions.checkNotNull(module.provideFirestoreRouteRepository(firebaseDatabase.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
