/*
 * Combines the Room and Firestore route repositories with AppPreferences through
 * AppModule.provideRoutesRepository to produce the RoutesRepository. The factory holds the module
 * and three providers, which the constructor and create store unresolved. Each get() resolves all
 * three providers and then calls the module once.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.data.database.repository.FirestoreRouteRepository;
import com.belrenor.fitness.findarun.data.database.repository.RoomRouteRepository;
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository;
import com.belrenor.fitness.findarun.prefs.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies RoutesRepository from AppModule.provideRoutesRepository; the component adds the caching.
 */
public final class AppModule_ProvideRoutesRepositoryFactory implements Provider<RoutesRepository> {
  private final AppModule module;

  private final Provider<RoomRouteRepository> roomRouteRepository;

  private final Provider<FirestoreRouteRepository> firestoreRouteRepository;

  private final Provider<AppPreferences> preferences;

  public AppModule_ProvideRoutesRepositoryFactory(AppModule module, Provider<RoomRouteRepository> roomRouteRepository, Provider<FirestoreRouteRepository> firestoreRouteRepository, Provider<AppPreferences> preferences) {
    this.module = module;
    this.roomRouteRepository = roomRouteRepository;
    this.firestoreRouteRepository = firestoreRouteRepository;
    this.preferences = preferences;
  }

  public static AppModule_ProvideRoutesRepositoryFactory create(AppModule module, Provider<RoomRouteRepository> roomRouteRepository, Provider<FirestoreRouteRepository> firestoreRouteRepository, Provider<AppPreferences> preferences) {
    return new AppModule_ProvideRoutesRepositoryFactory(module, roomRouteRepository, firestoreRouteRepository, preferences);
  }

  @Override
  public RoutesRepository get() {
    // Arguments are evaluated left to right, so the Room repository is fetched first, then the
    // Firestore one, then the preferences; a provider that throws stops the rest, and a null
    // result throws in checkNotNull.
    return Preconditions.checkNotNull(module.provideRoutesRepository(roomRouteRepository.get(), firestoreRouteRepository.get(), preferences.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
