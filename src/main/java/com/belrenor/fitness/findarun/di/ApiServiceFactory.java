/*
 * Supplies a RouteService by passing the Retrofit instance from its provider to
 * NetworkModule.provideRemoteAPI and rejecting a null result. Any caching comes from the
 * DoubleCheck wrapper that the component puts around it.
 */
package com.belrenor.fitness.findarun.di;

import com.belrenor.fitness.findarun.network.api.RouteService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServiceFactory implements Provider<RouteService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofit;

  public ApiServiceFactory(NetworkModule module, Provider<Retrofit> retrofit) {
    this.module = module;
    this.retrofit = retrofit;
  }

  /**
   * This is the static entry the component uses. It does the same as the constructor and adds no
   * checks.
   */
  public static ApiServiceFactory create(NetworkModule module, Provider<Retrofit> retrofit) {
    return new ApiServiceFactory(module, retrofit);
  }

  @Override
  public RouteService get() {
    // Retrofit is resolved first, which may build the OkHttpClient and LoggingInterceptor on first use.
    RouteService provided = module.provideRemoteAPI(retrofit.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }
}
